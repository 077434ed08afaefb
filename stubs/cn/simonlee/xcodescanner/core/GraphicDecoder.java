// Stand-in for the XCodeScanner decoder base (cn.simonlee.xcodescanner.core): decodes a camera frame
// (decode(Bitmap), request code 0) or a picture from the content resolver (decodeForResult) and
// reports the text (null when none) to the DecodeListener on the main thread.
package cn.simonlee.xcodescanner.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.Result;

import java.io.InputStream;

public abstract class GraphicDecoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DecodeListener mListener;
    private boolean mDetached;

    public interface DecodeListener {
        /** format: ZXing BarcodeFormat ordinal (-1 when nothing was read); quality: 1 read, 0 not. */
        void decodeComplete(String result, int format, int quality, int requestCode);
    }

    public GraphicDecoder(DecodeListener listener) {
        mListener = listener;
    }

    public void setDecodeListener(DecodeListener listener) {
        mListener = listener;
    }

    /** No further results are reported. */
    public void detach() {
        mDetached = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** One camera preview frame; reported with request code 0. */
    public void decode(Bitmap frame) {
        report(decodeBitmap(frame), 0);
    }

    /** The picture behind uri; an unreadable picture reports a null result. */
    public void decodeForResult(Context context, Uri uri, int requestCode) {
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // unreadable: reported as no result
        }
        report(bitmap == null ? null : decodeBitmap(bitmap), requestCode);
    }

    /** The code found in the bitmap, or null. */
    protected abstract Result decodeBitmap(Bitmap bitmap);

    private void report(final Result result, final int requestCode) {
        mHandler.post(() -> {
            DecodeListener listener = mListener;
            if (!mDetached && listener != null) {
                listener.decodeComplete(result == null ? null : result.getText(),
                        result == null ? -1 : result.getBarcodeFormat().ordinal(), result == null ? 0 : 1, requestCode);
            }
        });
    }
}
