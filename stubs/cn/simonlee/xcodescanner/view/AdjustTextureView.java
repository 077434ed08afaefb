// Stand-in for the XCodeScanner preview view (cn.simonlee.xcodescanner.view): a TextureView; the
// stand-in camera draws no preview, so there is no frame to scale.
package cn.simonlee.xcodescanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdjustTextureView extends TextureView {

    public AdjustTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFrameMatrix(int width, int height, int orientation) {
    }
}
