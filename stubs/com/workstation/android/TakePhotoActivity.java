// Stand-in for the framework base activity (com.workstation): a FragmentActivity with a code-built
// title bar, the onInitView/onInitValue template, permission requests, a progress dialog and a picker.
package com.workstation.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.work.util.UriUtils;
import com.workstation.model.DialogModel;
import com.workstation.permission.PermissionsResultAction;

import java.io.File;

public class TakePhotoActivity extends FragmentActivity {
    protected static final int TITLE_BAR_COLOR = 0xFF2DA0F0;
    private static final int PERMISSION_REQUEST = 0x2F1;

    private Dialog mProgress;
    private PermissionsResultAction mPermissionAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (isShowTitleBar()) {
            root.addView(buildTitleBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        int layoutId = onCustomContentId();
        if (layoutId != 0) {
            View content = LayoutInflater.from(this).inflate(layoutId, root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);
        try {
            onInitView();
            onInitValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setStatusBar();
    }

    private View buildTitleBar() {
        FrameLayout bar = new FrameLayout(this);
        bar.setBackgroundColor(TITLE_BAR_COLOR);
        TextView back = barText("\u2190", 22);
        back.setOnClickListener(v -> finish());
        bar.addView(back, new FrameLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        TextView title = barText(getTitle(), 18);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleLp.leftMargin = titleLp.rightMargin = dp(64);
        bar.addView(title, titleLp);
        TextView right = barText(null, 15);
        right.setPadding(dp(12), 0, dp(12), 0);
        View custom = onCustomTitleRight(right);
        if (custom != null) {
            custom.setOnClickListener(this::onRightClickListener);
            bar.addView(custom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
        return bar;
    }

    private TextView barText(CharSequence text, int sp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The layout placed under the title bar; 0 = none. */
    public int onCustomContentId() {
        return 0;
    }

    public boolean isShowTitleBar() {
        return true;
    }

    /** Returns the view shown at the right of the title bar (may be the given one), or null for none. */
    public View onCustomTitleRight(TextView view) {
        return null;
    }

    public void onRightClickListener(View view) {
    }

    public void onInitView() throws Exception {
    }

    public void onInitValue() throws Exception {
    }

    /** A colour resource id for the status bar; 0 leaves it as it is. */
    public int getInsetsStatusColor() {
        return 0;
    }

    public void setStatusBar() {
        int color = getInsetsStatusColor();
        if (color != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }

    public boolean hasPermission(String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions; the action (may be null) hears the answer, at once when all are granted. */
    public void onPermissionChecker(String[] permissions, PermissionsResultAction action) {
        if (hasPermission(permissions)) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        mPermissionAction = action;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        PermissionsResultAction action = mPermissionAction;
        mPermissionAction = null;
        if (action == null) {
            return;
        }
        // No answer (the request was interrupted) counts as a denial of the first permission.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                action.onDenied(permissions[i]);
                return;
            }
        }
        action.onGranted();
    }

    /** A progress dialog (the callers pass no message). */
    public void showProgressLoading(boolean cancelable, String message, int messageId, boolean canceledOnTouchOutside) {
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        mProgress = new Dialog(this);
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setContentView(new ProgressBar(this));
        mProgress.setCancelable(cancelable);
        mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mProgress.show();
    }

    public void showProgressLoading(boolean cancelable, boolean canceledOnTouchOutside) {
        showProgressLoading(cancelable, null, 0, canceledOnTouchOutside);
    }

    public void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    /** A list of the model's items; a tap hands the position to the listener, "取消" calls the model's cancel. */
    public void showPickerPopup(final DialogModel model, final AdapterView.OnItemClickListener listener) {
        String[] items = model.getItems() == null ? new String[0] : model.getItems();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        listener.onItemClick(null, null, which, which);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(model.isCanceledOnTouchOutside());
        // The cancel button, back key and (if allowed) an outside touch all count as cancel.
        dialog.setOnCancelListener(d -> {
            if (model.getOnCancelClick() != null) {
                model.getOnCancelClick().onClick(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (d, which) -> dialog.cancel());
        dialog.show();
    }

    /** For a file:// Uri the FileProvider content Uri another app may write to; any other Uri as it is. */
    public static Uri getIntentUri(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            return UriUtils.file2Uri(context, new File(uri.getPath()));
        }
        return uri;
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
