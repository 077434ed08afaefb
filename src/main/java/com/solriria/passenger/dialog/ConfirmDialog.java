/*
 * A two-button dialog set up through chained setters before it is shown: a text resource, whether
 * an outside touch cancels, and one listener per button. Both buttons go through onClick, which
 * dismisses the dialog first and then calls the listener for the tapped view. A cancel by the back
 * key or an outside touch takes the same path as the cancel button.
 */
package com.solriria.passenger.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solriria.passenger.R;

/**文件描述：确认弹窗，取消与确定按钮各自关闭弹窗后回调，返回键取消同取消按钮
 * ===========================================================*/
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private int mContent;
    private boolean mCanceledOnTouchOutside = true;
    private View.OnClickListener mOnCancelListener;
    private View.OnClickListener mOnConfirmListener;

    public ConfirmDialog setContent(int content) {
        mContent = content;
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ConfirmDialog setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public ConfirmDialog setOnConfirmListener(View.OnClickListener listener) {
        mOnConfirmListener = listener;
        return this;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return mCanceledOnTouchOutside;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        ((TextView) findViewById(R.id.content)).setText(mContent);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Passing the cancel button's view makes onClick choose mOnCancelListener, so a back-key
        // cancel acts like a tap on cancel.
        onClick(findViewById(R.id.cancel));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any view whose id is not R.id.cancel counts as confirm, and a listener left unset is
        // skipped.
        View.OnClickListener listener = v.getId() == R.id.cancel ? mOnCancelListener : mOnConfirmListener;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
