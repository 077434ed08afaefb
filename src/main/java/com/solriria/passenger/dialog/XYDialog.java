/*
 * Shows a consent dialog with cancel and confirm buttons, whose text contains two tappable phrases
 * that open web pages. onInitView turns the phrases into coloured click spans, and onInitValue
 * attaches the buttons. Tapping outside does not close the dialog. setActivity and
 * setOkClickListener are chained before showing: the activity opens the pages, and the listener
 * runs after confirm.
 */
package com.solriria.passenger.dialog;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solriria.passenger.R;
import com.solriria.passenger.activity.BaseActivity;
import com.solriria.passenger.activity.WebHighActivity;
import com.work.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** 文件描述：协议弹窗
 *============================================================*/
public class XYDialog extends BaseDialog implements View.OnClickListener{

    private View.OnClickListener mOkClickListener;

    private BaseActivity mActivity;

    @Override
    public void onInitView() {
        super.onInitView();
        String content=getDialogContext().getString(R.string.text_xy_dialog);
        List<String> targets=new ArrayList<>();
        targets.add(getDialogContext().getString(R.string.text_agreement));
        targets.add(getDialogContext().getString(R.string.text_conceal));
        TextView contentView=(TextView) findViewById(R.id.content);

        // Each span's tag holds the phrase it was made from. The agreement phrase opens the
        // user_agreement page, and any other tag opens the user_conceal page.
        contentView.setText(StringUtils.getClickSpan(content, targets, view -> {
                String action=(String)view.getTag();
                if(getDialogContext().getString(R.string.text_agreement).equals(action)) {
                    // mActivity comes only from setActivity, so it must be set before a phrase is
                    // tapped.
                    WebHighActivity.startWebView(mActivity,getString(R.string.user_agreement));
                }else {
                    WebHighActivity.startWebView(mActivity,getString(R.string.user_conceal));
                }
        },ContextCompat.getColor(getDialogContext(),R.color.color_2da0f0)));
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // tap background.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(ContextCompat.getColor(getDialogContext(),R.color.transparent));
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    public XYDialog setActivity(BaseActivity activity) {
        this.mActivity = activity;
        return this;
    }

    public XYDialog setOkClickListener(View.OnClickListener listener) {
        this.mOkClickListener=listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Confirm dismisses first and then notifies; cancel only dismisses and never calls
                // the listener.
                dismiss();
                if(mOkClickListener!=null) {
                    mOkClickListener.onClick(v);
                }
                break;
        }
    }
}
