/*
 * Hosts a WebViewHighProgress page inside a fragment. loadWebUrl builds the address from the
 * fragment arguments, the stored token, an isCarOA flag and a source marker. The view reports
 * load, title, error and file-chooser events back through the OnWebLoadListener callbacks, and
 * these drive the error overlay, the back arrow and the title. A file request is served by the
 * camera, the gallery library or a system content picker, and its routes end in
 * mWeb.fileValueCallbackResult, called from a callback, from onResume or from onActivityResult.
 * The page can also ask the fragment to go back, scan a QR code, log in again or show a dialog.
 */
package com.solriria.passenger.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solriria.passenger.SolririaApplication;
import com.solriria.passenger.R;
import com.solriria.passenger.activity.BaseActivity;
import com.solriria.passenger.activity.LoginActivity;
import com.solriria.passenger.activity.ScanQRCodeActivity;
import com.solriria.passenger.dialog.ConfirmDialog;
import com.solriria.passenger.dialog.XYDialog;
import com.solriria.passenger.utils.Constants;
import com.solriria.passenger.view.WebViewHighProgress;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;
import com.workstation.android.TakePhotoActivity;
import com.workstation.model.DialogModel;
import com.workstation.permission.PermissionsResultAction;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment implements WebViewHighProgress.OnWebLoadListener, View.OnClickListener {

    /**
     * One shared instance is used both for the fullscreen holder inside the decor view and for the
     * custom view inside the holder, so the video fills the whole window.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    protected View mErrorLayout;
    protected TextView mErrorText;

    protected MaterialMenuView mBack;
    protected TextView mBackTitle;
    protected TextView mWebTitle;
    protected MaterialMenuView mClose;
    protected WebViewHighProgress mWeb;

    /**
     * The fullscreen state is set together in showCustomView and cleared in hideCustomView; a
     * non-null mCustomView marks that fullscreen is showing.
     */
    private FrameLayout mFullscreenContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Requested when the arguments set CheckLocation, and once more the first time a page whose
     * url contains /map-point reports its title.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    // 文件选择是否接受视频
    private boolean isAcceptVideo;

    // 拍照文件
    private Uri mOutputFileUri;
    /**
     * Set to true right after the gallery is opened and cleared by both gallery callbacks; while
     * it stays true, each onResume sends an empty result to the page.
     */
    private boolean isOpenGallery;
    /**
     * Time of the last back press that could not go back in history; a second such press within
     * 2000 ms finishes the activity.
     */
    private long mExitTime;
    /**
     * Created lazily on the first userXy call and reused after that.
     */
    private XYDialog mXyDialog;

    @Override
    public int onCustomContentId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mErrorLayout = findViewById(R.id.error_layout);
        mErrorText = findViewById(R.id.error_text);

        mBack = findViewById(R.id.web_back);
        mBackTitle = findViewById(R.id.web_back_title);
        mWebTitle = findViewById(R.id.web_title);
        mClose = findViewById(R.id.web_close);
        mWeb = findViewById(R.id.webview);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mWeb.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWeb.setOnWebLoadListener(this);

        mBack.setOnClickListener(this);
        mBack.setState(MaterialMenuDrawable.IconState.ARROW);

        mBackTitle.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);

        mClose.setOnClickListener(this);
        mClose.setState(MaterialMenuDrawable.IconState.X);

        // Runs last, after the load listener is set, so events from the first load reach this
        // fragment.
        loadWebUrl();
    }

    protected void loadWebUrl() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The location request does not hold up loading; its result is only logged.
        if (bundle.getBoolean("CheckLocation") && getActivity() != null
                && getActivity() instanceof BaseActivity) {
            if (!((BaseActivity) getActivity()).hasPermission(PERMISSIONS)) {
                ((BaseActivity) getActivity()).onPermissionChecker(PERMISSIONS, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        SLog.e("定位权限成功...");
                    }

                    @Override
                    public void onDenied(String permission) {
                        SLog.e("定位权限失败：" + permission);
                    }
                });
            }
        }

        String url = bundle.getString("WebHighActivity");
        // Without a url nothing is loaded, and the activity stays open.
        if (url == null) {
            return;
        }

        // 加载指定的UA
        String userAgent = bundle.getString("UA");
        if (!TextUtils.isEmpty(userAgent)) {
            mWeb.setUserAgentString(userAgent);
        }

        // 读取已存的token
        String token = SharedUtils.getString("LoginActivity");
        if (!TextUtils.isEmpty(token)) {
            // The token becomes the first query parameter when the url has no '?', and is appended
            // with '&' otherwise.
            if (!url.contains("?")) {
                url += "?token=" + token;
            } else {
                url += "&token=" + token;
            }
        }

        // isCarOA标识
        if (!url.contains("?")) {
            url += "?isCarOA=" + SolririaApplication.isCarOA();
        } else {
            url += "&isCarOA=" + SolririaApplication.isCarOA();
        }

        // The previous step has always put a '?' in the url, so '&' is correct here.
        url = url + "&source=app-h5";

        mWeb.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the back title share onBack, close finishes the activity, and a tap
        // on the error overlay reloads.
        switch (v.getId()) {
            case R.id.web_back:
            case R.id.web_back_title:
                onBack();
                break;
            case R.id.web_close:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.error_layout:
                reload();
                break;
        }
    }

    /**
     * While the page is in error, its history is ignored. Presses at 10000 and then 11500 ms
     * finish the activity (a gap of 1500); a second press at 12500 ms is 2500 ms later, so it only
     * records the new time.
     */
    public void onBack() {
        if (!mWeb.isWebError() && mWeb != null && mWeb.canGoBack()) {
            mWeb.goBack();
            return;
        }

        long time = System.currentTimeMillis();
        if (time - mExitTime < 2000) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            mExitTime = time;
        }
    }

    @Override
    public void onLoadFinal() {
        if (mWeb.isWebError()) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.text_discover_error);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWebTitleChange(String title, String url) {
        if (!TextUtils.isEmpty(title)) {
            // An empty title falls back to the app name.
            mWebTitle.setText(title);
        } else {
            mWebTitle.setText(R.string.app_name);
        }

        // 如果访问的是定位，则主动问是否允许打开定位权限
        if (!mFirstLocation && !TextUtils.isEmpty(url) && url.contains("/map-point")
                && getActivity() != null && getActivity() instanceof BaseActivity) {
            // The flag is set before the permission check, so the prompt is tried at most once per
            // fragment instance, even when permission is already granted.
            mFirstLocation = true;
            if (!((BaseActivity) getActivity()).hasPermission(PERMISSIONS)) {
                ((BaseActivity) getActivity()).onPermissionChecker(PERMISSIONS, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        SLog.e("定位权限成功...");
                    }

                    @Override
                    public void onDenied(String permission) {
                        SLog.e("定位权限失败：" + permission);
                    }
                });
            }
        }

        // The back arrow shows only while there is history to go back to.
        mBack.setVisibility(mWeb.canGoBack() ? View.VISIBLE : View.GONE);
    }

    private boolean mFirstLocation;

    @Override
    public void onLoadResource(String url) {
        // A resource load can change the history, so the visibility of the back arrow is refreshed
        // here as well.
        mBack.setVisibility(mWeb.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedError() {
        // Only the text changes here; onLoadFinal decides whether the overlay is shown.
        mErrorText.setText(R.string.text_discover_error);
    }

    @Override
    public void onShowFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        // 构建选择弹框
        DialogModel dialogModel = new DialogModel();
        dialogModel.setItems(getResources().getStringArray(R.array.select_web_file_type));
        dialogModel.setCanceledOnTouchOutside(false);

        isAcceptVideo = Arrays.asList(fileChooserParams.getAcceptTypes()).contains("video/*");
        // 监听选择弹框的取消事件
        dialogModel.setOnCancelClick(view -> mWeb.fileValueCallbackResult(Activity.RESULT_CANCELED
                , null, isAcceptVideo));

        mActivity.showPickerPopup(dialogModel, (parent, view, position, id) -> {
            // 三种情况，一种拍照，一种图库，一种文件
            if (position == 0) {
                // RECORD_AUDIO is asked for with CAMERA because the same camera route records
                // video when isAcceptVideo is set.
                String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                if (hasPermission(cameraPermissions)) {
                    intentCamera();
                } else {
                    // If the rationale is declined or permission is denied, the chooser is
                    // completed with RESULT_OK and no data.
                    ConfirmDialog dialog = new ConfirmDialog()
                            .setContent(R.string.permissions_camera_tips_gallery)
                            .setCanceledOnTouchOutside(false)
                            .setOnCancelListener(v -> mWeb.post(()
                                    -> mWeb.fileValueCallbackResult(Activity.RESULT_OK, null, isAcceptVideo)))
                            .setOnConfirmListener(v -> activity.onPermissionChecker(cameraPermissions, new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    intentCamera();
                                }

                                @Override
                                public void onDenied(String permission) {
                                    ToastUtil.warning(activity, R.string.permissions_denied_camera_tips);
                                    mWeb.post(() -> mWeb.fileValueCallbackResult(Activity.RESULT_OK, null, isAcceptVideo));
                                }
                            }));

                    dialog.show(activity.getSupportFragmentManager(), "camera_location_content");
                }
            } else if (position == 1) {
                // The gallery library is initialised lazily when it has no core config yet.
                if (GalleryFinal.getCoreConfig() == null) {
                    ((SolririaApplication) mActivity.getApplication()).initGallery();
                }
                // In video mode one item can be chosen, otherwise up to 99; the library's own
                // camera and preview are turned off.
                GalleryFinal.openGalleryMuti(0, new FunctionConfig.Builder()
                        .setEnableCamera(false).setEnablePreview(false)
                        .setVideo(isAcceptVideo).setMutiSelectMaxSize(isAcceptVideo ? 1 : 99)
                        .build(), new GalleryFinal.OnHandlerResultCallback() {
                    @Override
                    public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
                        isOpenGallery = false;

                        Intent data = new Intent();
                        // The list goes in as a Serializable extra under GALLERY_KEY, and
                        // GALLERY_CODE is passed as the result code so the view can tell it apart
                        // from an activity result.
                        data.putExtra(WebViewHighProgress.GALLERY_KEY, (Serializable) resultList);

                        mWeb.fileValueCallbackResult(WebViewHighProgress.GALLERY_CODE, data, isAcceptVideo);
                    }

                    @Override
                    public void onHandlerFailure(int requestCode, String errorMsg) {
                        isOpenGallery = false;
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.warning(mActivity, errorMsg);
                        }
                        mWeb.fileValueCallbackResult(Activity.RESULT_OK, null, isAcceptVideo);
                    }
                });

                // This is set after openGalleryMuti returns, so a callback that ran already clears
                // it first and then has it set back to true.
                isOpenGallery = true;
            } else {
                // Accepts any MIME type, only openable content; request code 0, and the result
                // arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This sends an empty RESULT_OK after the user leaves the gallery without a callback.
        if (!isOpenGallery) {
            return;
        }
        mWeb.post(() -> mWeb.fileValueCallbackResult(Activity.RESULT_OK, null, isAcceptVideo));
    }

    private void intentCamera() {
        // The capture action follows isAcceptVideo. An output uri already chosen is reused, and it
        // stays null when there is no external cache directory.
        Intent intent = new Intent(isAcceptVideo ? MediaStore.ACTION_VIDEO_CAPTURE
                : MediaStore.ACTION_IMAGE_CAPTURE);

        if (mOutputFileUri == null) {
            mOutputFileUri = getCaptureImageOutputUri();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, TakePhotoActivity.getIntentUri(mActivity, mOutputFileUri));

        startActivityForResult(intent, 0);
    }

    /**
     * create a file Uri for saving an image or video
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File cacheDir = mActivity.getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), System.currentTimeMillis() + (isAcceptVideo ? ".mp4" : ".jpeg")));
        }
        return outputFileUri;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(activity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        mCustomViewCallback = callback;
    }

    @Override
    public void hideCustomView() {
        // Nothing to undo when no custom view is showing.
        if (mCustomView == null) {
            return;
        }

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // The WebChromeClient callback runs only after the holder has left the decor view and the
        // fields are cleared.
        mCustomViewCallback.onCustomViewHidden();
        mWeb.setVisibility(View.VISIBLE);
    }

    /**
     * Consumes every touch so that nothing beneath the fullscreen video reacts.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    @Override
    public void chooseLocation(String success, String failure) {
    }

    @Override
    public void navigateBack(String url) {
        // Posted to the view's message queue so that onBack runs on the UI thread.
        mWeb.post(this::onBack);
    }

    @Override
    public void sessionExpired() {
        // 监听h5登录过期
    }

    @Override
    public void clickView(String url) {

    }

    @Override
    public void mobileAppLogin() {
        // Clears the stored token, so later loads no longer append it.
        SharedUtils.removeData("LoginActivity");

        startActivity(new Intent(mActivity, LoginActivity.class));
        mActivity.overridePendingTransition(android.R.anim.fade_in
                , android.R.anim.fade_out);
    }

    @Override
    public void scanCode(String callback) {
        // The JavaScript callback name is kept in the view's tag until onActivityResult reads it
        // back.
        mWeb.setTag(callback);
        ScanQRCodeActivity.start(this, Constants.SCAN_CODE);
    }

    @Override
    public void userXy() {
        // The showXy flag is stored before the dialog is shown.
        SharedUtils.putData("showXy", true);
        if (mXyDialog == null) {
            mXyDialog = new XYDialog().setActivity(mActivity);
            mXyDialog.setOkClickListener(view -> checkPermission());
        }

        mXyDialog.show(getChildFragmentManager(), "xy_show");
    }

    private void checkPermission() {

    }

    @Override
    public void signature(String pic) {

    }

    /**
     * The overlay shows the loading text until onLoadFinal hides it or turns it into the error
     * text.
     */
    public void reload() {
        if (mWeb != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.text_loading);
            mWeb.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SCAN_CODE && data != null) {
            Object tag = mWeb.getTag();
            if (tag != null) {
                String callback = (String) tag;
                if (!TextUtils.isEmpty(callback)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", data.getStringExtra("ScanQRCodeActivity"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    mWeb.loadUrl("javascript:" + callback + "(" + json + ")");
                }
            }
        }

        // After a camera capture the returned data is replaced by the output uri; for the other
        // requests data is passed on unchanged.
        if (mOutputFileUri != null) {
            data = new Intent();
            data.setData(mOutputFileUri);
        }
        // Cleared so that a later picker result is not taken for a camera file.
        mOutputFileUri = null;

        // The result is forwarded to the view for every request code, scan requests included.
        mWeb.fileValueCallbackResult(resultCode, data, isAcceptVideo);
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed together with the fragment.
        super.onDestroy();
        if (mWeb != null) {
            mWeb.destroy();
        }
    }
}
