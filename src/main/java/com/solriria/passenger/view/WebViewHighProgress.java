/*
 * Extends WebView to add a thin progress bar over pages, send navigation, chrome and bridge events
 * to a single OnWebLoadListener, and expose a JavaScript object named "solriria". Every link click
 * goes through shouldOverrideUrlLoading. It hands two app schemes and tel: links to other apps. It
 * reloads everything else itself, adding a page-supplied header when the target host equals
 * homeHost. homeHost is fixed by the first loadUrl(String) call and also decides geolocation
 * prompts. File picking takes two calls: onShowFileChooser stores the WebView callback and asks
 * the listener, and the host screen must later call fileValueCallbackResult to answer it.
 */
package com.solriria.passenger.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solriria.passenger.R;
import com.solriria.passenger.activity.BaseActivity;
import com.solriria.passenger.activity.ImageActivity;
import com.solriria.passenger.factory.OSSHelper;
import com.work.api.open.Cheoa;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.DownFileResp;
import com.work.util.PhoneUtils;
import com.work.util.SLog;
import com.work.util.SizeUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.work.util.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHighProgress extends WebView {
    /**
     * Compared with the resultCode given to fileValueCallbackResult to pick the gallery branch,
     * whose Intent carries a List of PhotoInfo under GALLERY_KEY.
     */
    public static final int GALLERY_CODE = 1652;
    public static final String GALLERY_KEY = "GalleryPhoto";
    /**
     * Added as a child view in init and driven only by onWebProgressChanged: hidden at 100, shown
     * and updated below that.
     */
    private ProgressBar progressbar;
    private OnWebLoadListener onWebLoadListener;
    /**
     * Set by onReceivedError and cleared by reload and by each navigation in the last branch of
     * shouldOverrideUrlLoading; while set, every title sent to the listener is replaced by the app
     * name.
     */
    private boolean isWebError;
    /**
     * One-shot flag: setNeedClearHistory raises it, and the next doUpdateVisitedHistory clears the
     * back/forward list and lowers it again.
     */
    private boolean needClearHistory;
    // 本界面首个加载地址的域名：只有它收到额外Header、可用定位
    private String homeHost;

    public WebViewHighProgress(Context context) {
        // Each constructor gives super the context from getFixedContext but passes the caller's
        // own context to init, so the progress bar and its drawable are built from the caller's
        // context.
        super(getFixedContext(context));
        init(context);
    }

    public WebViewHighProgress(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        init(context);
    }

    public WebViewHighProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rect_complete);
        progressbar.setProgressDrawable(drawable);
        int height = SizeUtils.dp2px(context, 3.f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        progressbar.setLayoutParams(layoutParams);
        addView(progressbar);
        // thirdWebJs is created before the WebViewClient below because that client reads its
        // header key and value on every navigation.
        setJavaScript();

        ThirdWebJs thirdWebJs = new ThirdWebJs();
        addJavascriptInterface(thirdWebJs, "solriria");

        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link by itself: the
                // URL either goes to another app or is passed to loadUrl here.
                if (url.startsWith("weixin://")
                        || url.contains("alipays://platformapi")) {
                    // The page steps back one history entry before the external app is started,
                    // and this happens even if no app can take the URL.
                    goBack();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // Any exception from startActivity, such as no app handling the scheme,
                        // becomes a warning toast, and the URL still counts as handled.
                        ToastUtil.warning(getContext(), R.string.toast_no_app);
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    String tel = StringUtils.subStr(url, "tel:", "", 0);
                    PhoneUtils.dial(getContext(), tel);
                    return true;
                } else {
                    isWebError = false;
                    // The header is added only when setExtraInfoHead has stored a non-null key and
                    // the target host equals homeHost exactly; a link to any other host, even a
                    // subdomain, loads without it.
                    if (thirdWebJs.getKey() != null && TextUtils.equals(homeHost, Uri.parse(url).getHost())) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        // 添加额外的Header参数
                        extraHeaders.put(thirdWebJs.getKey(), thirdWebJs.getValue());
                        // 带Header重新加载URL
                        view.loadUrl(url, extraHeaders);
                    } else {
                        // This goes through the loadUrl override below, which changes homeHost
                        // only while it is still null.
                        view.loadUrl(url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (onWebLoadListener != null) {
                    String shownTitle = isWebError ? getContext().getString(R.string.app_name) : title;
                    // The URL is passed here, while onReceivedTitle passes an empty string, so the
                    // listener can tell which of the two events produced the title.
                    onWebLoadListener.onWebTitleChange(shownTitle, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (onWebLoadListener != null) {
                    onWebLoadListener.onLoadResource(url);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is raised before the listener is told, so a title reported afterwards
                // already shows the app name.
                isWebError = true;
                if (onWebLoadListener != null) {
                    onWebLoadListener.onReceivedError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient());
        // Downloads are not handled inside the view: the URL is opened with a browsable VIEW
        // intent.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        });
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress goes to the outer view first, which drives the bar and onLoadFinal.
            WebViewHighProgress.this.onWebProgressChanged(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (onWebLoadListener != null) {
                String shownTitle = isWebError ? getContext().getString(R.string.app_name) : title;
                onWebLoadListener.onWebTitleChange(shownTitle, "");
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            SLog.e("onShowFileChooser...");
            // Only one chooser callback is kept, so a second chooser replaces an earlier one that
            // has not been answered. Returning true tells the WebView the app will answer it
            // through fileValueCallbackResult.
            fileValueCallback = filePathCallback;
            if (onWebLoadListener != null) {
                onWebLoadListener.onShowFileChooser(fileChooserParams);
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 只允许本页面域名使用定位，且不记住
            callback.invoke(origin, TextUtils.equals(homeHost, Uri.parse(origin).getHost()), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (onWebLoadListener != null) {
                onWebLoadListener.showCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (onWebLoadListener != null) {
                onWebLoadListener.hideCustomView();
            }
        }
    }

    private class ThirdWebJs {
        private String key;
        private String value;

        @JavascriptInterface
        public void setExtraInfoHead(String k, String v) {
            key = k;
            value = v;
        }

        String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        // 选择地址
        @JavascriptInterface
        public void chooseLocation(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString yields an empty string for a missing key, so the listener gets ""
                // rather than null.
                String keyword = jsonObject.optString("keyword");
                String callback = jsonObject.optString("callback");
                if (onWebLoadListener != null) {
                    onWebLoadListener.chooseLocation(keyword, callback);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // 下载图片
        @JavascriptInterface
        public void downloadImage(String url) {
            // With a null type, a URL counts as an image only if OSSHelper recognises it;
            // otherwise it is downloaded and opened in another app.
            downloadFile(url, null);
        }

        //  打开文件
        @JavascriptInterface
        public void openFile(final String url) {
            openFile(url, null);
        }

        @JavascriptInterface
        public void openFile(final String url, String type) {
            downloadFile(url, type);
        }

        /**
         * The checks run in order: an image URL or type "image" (any case) opens the image viewer,
         * "video" opens it in video mode, and anything else is downloaded. For example, type
         * "VIDEO" on a URL that OSSHelper takes for an image still opens as an image, because the
         * image check comes first.
         */
        private void downloadFile(final String url, String type) {
            if (OSSHelper.isImageFile(url)
                    || "image".equalsIgnoreCase(type)) {
                ImageActivity.launcherImageActivity(getContext(), url);
            } else if ("video".equalsIgnoreCase(type)) {
                ImageActivity.launcherImageActivity(getContext(), url, true);
            } else {
                // The loading indicator is shown and later dismissed only when getContext() is a
                // BaseActivity; otherwise the download runs with no indicator.
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).showProgressLoading(false, false);
                }
                DownFileReq req = new DownFileReq();
                req.setDownloadUrl(url);
                // The file goes into the app's cache directory, named from the part of the URL
                // returned by subStr.
                req.setDirFile(getContext().getCacheDir().getAbsolutePath());
                String fileName = StringUtils.subStr(url, "", "/", 1);
                req.setFileName(fileName);
                Cheoa.getSession().downFile(req, (request, response) -> {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).dismissProgress();
                    }
                    // A successful response that is not a DownFileResp opens nothing and shows no
                    // toast.
                    if (response.isSuccess()) {
                        if (response instanceof DownFileResp) {
                            String saveFilePath = ((DownFileResp) response).getSaveFilePath();
                            if (TextUtils.isEmpty(saveFilePath)) {
                                ToastUtil.warning(getContext(), R.string.toast_image_download_error);
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The read grant lets the receiving app open the URI built by
                                    // file2Uri, and NEW_TASK allows starting from a context that
                                    // is not an activity.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(UriUtils.file2Uri(getContext(), new File(saveFilePath)));
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.warning(getContext(), R.string.toast_no_app);
                                }
                            }
                        }
                    } else {
                        ToastUtil.warning(getContext(), R.string.toast_image_download_error);
                    }
                });
            }
        }

        @JavascriptInterface
        public void navigateBack(String result) {
            // This method and the ones below only forward to the listener; with no listener set,
            // the call does nothing.
            if (onWebLoadListener != null) {
                onWebLoadListener.navigateBack(result);
            }
        }

        @JavascriptInterface
        public void clickView(String text) {
            if (onWebLoadListener != null) {
                onWebLoadListener.clickView(text);
            }
        }

        @JavascriptInterface
        public void sessionExpired() {
            if (onWebLoadListener != null) {
                onWebLoadListener.sessionExpired();
            }
        }

        @JavascriptInterface
        public void mobileAppLogin() {
            if (onWebLoadListener != null) {
                onWebLoadListener.mobileAppLogin();
            }
        }

        @JavascriptInterface
        public void signature(String callback) {
            if (onWebLoadListener != null) {
                onWebLoadListener.signature(callback);
            }
        }

        @JavascriptInterface
        public void scanCode(String callback) {
            if (onWebLoadListener != null) {
                onWebLoadListener.scanCode(callback);
            }
        }

        @JavascriptInterface
        public void userXy() {
            if (onWebLoadListener != null) {
                onWebLoadListener.userXy();
            }
        }
    }

    public void onWebProgressChanged(int progress) {
        // For example, 40 shows the bar at 40, and 100 hides it and fires onLoadFinal.
        if (progress == 100) {
            progressbar.setVisibility(GONE);
            if (onWebLoadListener != null) {
                onWebLoadListener.onLoadFinal();
            }
        } else {
            if (progressbar.getVisibility() == GONE) {
                progressbar.setVisibility(VISIBLE);
            }
            progressbar.setProgress(progress);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only the first URL loaded through this override sets homeHost. If the first page is on
        // host H and a later one is on host K, homeHost stays H, so header and geolocation checks
        // keep comparing against H.
        if (homeHost == null) {
            homeHost = Uri.parse(url).getHost();
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        // Clearing the flag first lets titles from the reloaded page be shown instead of the app
        // name.
        isWebError = false;
        super.reload();
    }

    public boolean isWebError() {
        return isWebError;
    }

    /**
     * 设置WebVie使用Javascript代码
     */
    public void setJavaScript() {
        WebSettings settings = getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A fixed 100 percent text zoom keeps page font sizes independent of the system font
        // scale.
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("utf-8");

        clearCache(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // These three interface names are removed so they do not stay registered on the page's
        // window object.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        settings.setLoadWithOverviewMode(true);
    }

    /**
     * 修改UA
     *
     * @param userAgent 目标UA
     */
    public void setUserAgentString(String userAgent) {
        WebSettings settings = getSettings();
        settings.setUserAgentString(userAgent);
    }

    /**
     * Call this before loading the page that should start a new history; the flag is cleared on
     * the next history update.
     */
    public void setNeedClearHistory() {
        this.needClearHistory = true;
    }

    /**
     * Only one listener is kept; setting another replaces it, and null turns off every callback.
     */
    public void setOnWebLoadListener(OnWebLoadListener onWebLoadListener) {
        this.onWebLoadListener = onWebLoadListener;
    }

    /**
     * Callbacks that come from the JavaScript bridge (navigateBack through userXy, and
     * chooseLocation) run on a background thread; the rest come from the WebView clients.
     */
    public interface OnWebLoadListener {

        void onReceivedError();

        void onLoadResource(String url);

        void onLoadFinal();

        void onWebTitleChange(String title, String url);

        void onShowFileChooser(android.webkit.WebChromeClient.FileChooserParams fileChooserParams);

        void hideCustomView();

        void showCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback);

        void navigateBack(String result);

        void clickView(String text);

        void chooseLocation(String keyword, String callback);

        void mobileAppLogin();

        void signature(String callback);

        void sessionExpired();

        void scanCode(String callback);

        void userXy();
    }

    /**
     * Set by onShowFileChooser and cleared at the end of fileValueCallbackResult; null means no
     * chooser is waiting.
     */
    private ValueCallback<Uri[]> fileValueCallback;

    /**
     * Answers the pending chooser and then drops it. The gallery code builds one content URI per
     * picked item by adding its photo id to the video or image collection. For example, id 57 with
     * isOnlyVideo false gives the external images URI followed by "/57". RESULT_OK with data sends
     * that Intent's single URI, and a cancel or null data sends null. Any other code with data
     * sends nothing but still clears the callback.
     */
    public void fileValueCallbackResult(int resultCode, Intent data, boolean isOnlyVideo) {
        if (fileValueCallback == null) {
            return;
        }
        try {
            if (resultCode == GALLERY_CODE) {
                List<PhotoInfo> photoPaths = (List<PhotoInfo>) data.getSerializableExtra(GALLERY_KEY);
                if (photoPaths == null) {
                    ToastUtil.error(getContext(), R.string.toast_add_calendar_fail);
                    fileValueCallback.onReceiveValue(null);
                    fileValueCallback = null;
                    return;
                }
                // The array has one slot per picked item, so an empty list sends an empty array
                // rather than null.
                Uri[] results = new Uri[photoPaths.size()];
                for (int i = 0; i < photoPaths.size(); i++) {
                    PhotoInfo photoInfo = photoPaths.get(i);
                    if (isOnlyVideo) {
                        results[i] = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoInfo.getPhotoId()));
                    } else {
                        results[i] = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoInfo.getPhotoId()));
                    }
                }
                fileValueCallback.onReceiveValue(results);
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                Uri result = data.getData();
                fileValueCallback.onReceiveValue(new Uri[]{result});
            } else if (resultCode == Activity.RESULT_CANCELED || data == null) {
                fileValueCallback.onReceiveValue(null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fileValueCallback = null;
    }

    public static Context getFixedContext(Context context) {
        // On API 23 and above the caller's context is returned unchanged. Below that, a new
        // context built from an empty Configuration is returned, and getContext() then returns
        // that context instead of the activity, so BaseActivity checks fail there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context : context.createConfigurationContext(new Configuration());
    }
}
