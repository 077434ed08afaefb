// Stand-in for GalleryFinal's GFImageView (cn.finalteam.galleryfinal.widget): an ImageView that hands
// its attach, detach, verifyDrawable and draw calls to the image loader's listener.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GFImageView extends ImageView {
    private OnImageViewListener mListener;

    public interface OnImageViewListener {
        void onDetach();

        void onAttach();

        boolean verifyDrawable(Drawable dr);

        void onDraw(Canvas canvas);
    }

    public GFImageView(Context context) {
        super(context);
    }

    /** On a reused, attached cell the old listener is detached and the new one attached. */
    public void setOnImageViewListener(OnImageViewListener listener) {
        boolean attached = isAttachedToWindow();
        if (mListener != null && attached) {
            mListener.onDetach();
        }
        mListener = listener;
        if (listener != null && attached) {
            listener.onAttach();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            mListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mListener != null) {
            mListener.onDetach();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr) || (mListener != null && mListener.verifyDrawable(dr));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mListener != null) {
            mListener.onDraw(canvas);
        }
        super.onDraw(canvas);
    }
}
