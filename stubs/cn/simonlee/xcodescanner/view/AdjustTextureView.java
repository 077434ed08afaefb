// Stand-in for the XCodeScanner preview view (cn.simonlee.xcodescanner.view): a TextureView that scales
// the camera frame to fill itself (centre crop).
package cn.simonlee.xcodescanner.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdjustTextureView extends TextureView {

    public AdjustTextureView(Context context) {
        super(context);
    }

    public AdjustTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Frame size as the camera delivers it; orientation 90/270 swaps width and height. */
    public void setImageFrameMatrix(int width, int height, int orientation) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        boolean swap = orientation % 180 != 0;
        float frameWidth = swap ? height : width;
        float frameHeight = swap ? width : height;
        float scale = Math.max(viewWidth / frameWidth, viewHeight / frameHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale * frameWidth / viewWidth, scale * frameHeight / viewHeight, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
