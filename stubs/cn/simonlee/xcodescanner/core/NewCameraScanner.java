// Stand-in for the XCodeScanner camera (cn.simonlee.xcodescanner.core): the camera is a device, so this
// plain stand-in "opens" at once and, while open with a decoder set, feeds the decoder one preview
// frame every 100 ms on the main looper, read from the image file named by the system property
// "solriria.camera.image" (no property or unreadable file: no frames).
package cn.simonlee.xcodescanner.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

public class NewCameraScanner implements CameraScanner {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraListener mListener;
    private GraphicDecoder mDecoder;
    private Bitmap mFrame;
    private int mWidth;
    private int mHeight;
    private boolean mOpen;
    private boolean mFlashOpen;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            mDecoder.decode(mFrame);
            scheduleFrame();
        }
    };

    public NewCameraScanner(CameraListener listener) {
        mListener = listener;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Nothing is drawn: the frames only go to the decoder.
    }

    @Override
    public void setPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void openCamera(Context context) {
        closeCamera();
        String path = System.getProperty("solriria.camera.image");
        mFrame = path == null ? null : BitmapFactory.decodeFile(path);
        mOpen = true;
        mHandler.post(() -> mListener.openCameraSuccess(mWidth, mHeight, 0));
        scheduleFrame();
    }

    @Override
    public void closeCamera() {
        mOpen = false;
        mFlashOpen = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void openFlash() {
        mFlashOpen = true;
    }

    @Override
    public void closeFlash() {
        mFlashOpen = false;
    }

    @Override
    public void setFrameRect(int left, int top, int right, int bottom) {
        // The whole frame is decoded.
    }

    @Override
    public void setGraphicDecoder(GraphicDecoder graphicDecoder) {
        mDecoder = graphicDecoder;
        scheduleFrame();
    }

    @Override
    public void detach() {
        closeCamera();
    }

    private void scheduleFrame() {
        mHandler.removeCallbacks(mFrameTask);
        if (mOpen && mDecoder != null && mFrame != null) {
            mHandler.postDelayed(mFrameTask, 100);
        }
    }
}
