package com.solriria.passenger.activity;

import android.text.TextUtils;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;
import com.workstation.android.TakePhotoActivity;

/**文件描述：Activity基础类
 * ===========================================================*/
public abstract class BaseActivity extends TakePhotoActivity implements OnResultDataListener {

    /**
     * Each screen opens its own layout: SplashActivity -> activity_splash, WebHighActivity ->
     * activity_web_high.
     */
    @Override
    public int onCustomContentId() {
        return getResources().getIdentifier("activity_" + layoutName(getClass().getSimpleName(), "Activity"), "layout", getPackageName());
    }

    /** The class name without its suffix, in lower case with "_" between words: "WebHigh" -> "web_high". */
    public static String layoutName(String simpleName, String suffix) {
        String name = simpleName.endsWith(suffix) ? simpleName.substring(0, simpleName.length() - suffix.length()) : simpleName;
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    /** Dismisses the progress a screen showed before its request. */
    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        dismissProgress();
    }

    /** LoginActivity saves the token under its simple name. */
    public boolean isLogin() {
        return !TextUtils.isEmpty(SharedUtils.getString("LoginActivity"));
    }

    public void showPermissionDeniedCamera(int message) {
        ToastUtil.warning(this, message);
    }
}
