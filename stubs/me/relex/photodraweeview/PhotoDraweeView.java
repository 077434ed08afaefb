// Stand-in for PhotoDraweeView (me.relex): a Fresco drawee view that fits the photo and reports taps;
// it keeps the image size but does no zooming.
package me.relex.photodraweeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;

public class PhotoDraweeView extends GenericDraweeView {
    private int mImageWidth;
    private int mImageHeight;
    private float mTapX;
    private float mTapY;
    private OnPhotoTapListener mPhotoTapListener;
    private OnScaleChangeListener mScaleChangeListener;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        setClickable(true);
    }

    /** The decoded image's size (kept for zoom bounds). */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleChangeListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mTapX = event.getX();
            mTapY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** A tap reports its place as a fraction (0..1) of the view's width and height. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mPhotoTapListener != null) {
            float x = getWidth() > 0 ? mTapX / getWidth() : 0.5f;
            float y = getHeight() > 0 ? mTapY / getHeight() : 0.5f;
            mPhotoTapListener.onPhotoTap(this, x, y);
            return true;
        }
        return handled;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }
}
