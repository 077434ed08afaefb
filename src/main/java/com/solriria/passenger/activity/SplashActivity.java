/*
 * Shows the app's version on a screen without a title bar, then after one second opens the web
 * screen with a fade and closes itself.
 */
package com.solriria.passenger.activity;

import android.os.Handler;
import android.widget.TextView;

import com.solriria.passenger.R;
import com.work.util.AppUtils;

public class SplashActivity extends BaseActivity {
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        TextView tv = findViewById(R.id.version);
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(this);
        // If no app info is returned, the version label keeps its layout text.
        if (appInfo != null) {
            tv.setText(getString(R.string.text_version, appInfo.getVersionName()));
        }
    }

    /**
     * The web page opens on the main thread after 1000 ms.
     */
    @Override
    public void onInitValue() {
        //1s后启动到h5页面
        new Handler(getMainLooper()).postDelayed(() -> {
            WebHighActivity.startWebView(SplashActivity.this, "https://psg.example/#/");
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing the splash removes it from the back stack, so Back from the web screen
            // does not return here.
            finish();
        }, 1000);
    }
}
