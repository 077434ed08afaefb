// Stand-in for the GalleryFinal picker library (cn.finalteam.galleryfinal): holds the core config and
// opens PhotoSelectActivity, a small picker over the device's media store, handing the choice back.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static CoreConfig sCoreConfig;
    // The open picker's request code and callback (one picker at a time).
    static int sRequestCode;
    static OnHandlerResultCallback sCallback;

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static CoreConfig getCoreConfig() {
        return sCoreConfig;
    }

    /** Images only; one tap picks and returns. */
    public static void openGallerySingle(int requestCode, OnHandlerResultCallback callback) {
        open(requestCode, false, 1, true, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        if (config == null) {
            config = new FunctionConfig.Builder().build();
        }
        open(requestCode, config.isVideo(), config.getMutiSelectMaxSize(), false, callback);
    }

    private static void open(int requestCode, boolean video, int max, boolean single, OnHandlerResultCallback callback) {
        if (sCoreConfig == null) {
            if (callback != null) {
                callback.onHandlerFailure(requestCode, "GalleryFinal 未初始化");
            }
            return;
        }
        sRequestCode = requestCode;
        sCallback = callback;
        Context context = sCoreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class)
                .putExtra(PhotoSelectActivity.EXTRA_VIDEO, video)
                .putExtra(PhotoSelectActivity.EXTRA_MAX, Math.max(1, max))
                .putExtra(PhotoSelectActivity.EXTRA_SINGLE, single)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
