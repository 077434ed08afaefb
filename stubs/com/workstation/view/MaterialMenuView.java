// Stand-in for the framework's material menu button (com.workstation): a view drawing a back arrow or
// an X in white lines (meant for a coloured or dark bar).
package com.workstation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState mState = MaterialMenuDrawable.IconState.ARROW;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float h = Math.min(getWidth(), getHeight()) * 0.2f;
        if (mState == MaterialMenuDrawable.IconState.X) {
            canvas.drawLine(cx - h, cy - h, cx + h, cy + h, mPaint);
            canvas.drawLine(cx - h, cy + h, cx + h, cy - h, mPaint);
        } else {
            canvas.drawLine(cx - h, cy, cx + h, cy, mPaint);
            canvas.drawLine(cx - h, cy, cx, cy - h, mPaint);
            canvas.drawLine(cx - h, cy, cx, cy + h, mPaint);
        }
    }
}
