// Stand-in for PhotoDraweeView (me.relex): a Fresco drawee view that fits the photo and reports taps;
// it does no zooming.
package me.relex.photodraweeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;

public class PhotoDraweeView extends GenericDraweeView {
    private float mTapX = -1;
    private float mTapY = -1;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    /** Takes the decoded image's size (zoom bounds in the library; nothing to do here). */
    public void update(int imageWidth, int imageHeight) {
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
        setClickable(true);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTapX = event.getX();
        mTapY = event.getY();
        return super.onTouchEvent(event);
    }

    /** A tap reports its place as a fraction (0..1) of the view's width and height. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mPhotoTapListener != null) {
            mPhotoTapListener.onPhotoTap(this, mTapX / getWidth(), mTapY / getHeight());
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
