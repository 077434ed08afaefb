// Stand-in for com.work.util.AppUtils (the company's util library): the app's version from PackageManager.
package com.work.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    public static AppInfo getAppInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(pi.versionName);
        } catch (Exception e) {
            return null;
        }
    }

    public static class AppInfo {
        private final String versionName;

        AppInfo(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
