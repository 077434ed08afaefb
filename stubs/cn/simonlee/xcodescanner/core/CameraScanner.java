// Stand-in for the XCodeScanner camera interface (cn.simonlee.xcodescanner.core): what a scanner camera
// offers and the listener it reports to.
package cn.simonlee.xcodescanner.core;

import android.content.Context;
import android.graphics.SurfaceTexture;

public interface CameraScanner {
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void setPreviewSize(int width, int height);

    void openCamera(Context context);

    void closeCamera();

    void openFlash();

    void closeFlash();

    void setFrameRect(int left, int top, int right, int bottom);

    void setGraphicDecoder(GraphicDecoder graphicDecoder);

    void detach();

    interface CameraListener {
        void openCameraSuccess(int width, int height, int orientation);

        void openCameraError();

        void noCameraPermission();

        void cameraDisconnected();

        void cameraBrightnessChanged(int brightness);
    }
}
