/*
 * Sets up process-wide services when the app starts. onCreate records the package name in a static
 * field and initialises SharedUtils and ImageHelper. It then configures ApiClient with the host
 * from BuildConfig and a UserApi parameter object carrying the store channel and package name.
 * GalleryFinal is not set up at startup; initGallery must be called before the gallery is used. A
 * plain isAppHome flag is kept for other code to set and read.
 */
package com.solriria.passenger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.solriria.passenger.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.util.SharedUtils;
import com.workstation.factory.ImageHelper;

public class SolririaApplication extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate. isCarOA compares against it, so it returns false before
     * onCreate has run.
     */
    public static String PACKAGE_NAME;
    private boolean isAppHome = false;

    @Override
    public void onCreate() {
        // Recorded first because onChannel, called at the end, puts this value into the API
        // parameters.
        PACKAGE_NAME = getPackageName();
        MultiDex.install(this);
        super.onCreate();
        SharedUtils.init(this);
        ImageHelper.getInstance().initialize(this);
        onChannel();
    }

    public static boolean isCarOA() {
        return "com.caroa.passenger".equals(PACKAGE_NAME);
    }

    /**
     * Reads the UMENG_CHANNEL meta-data from the manifest and installs an ApiClient config whose
     * host is BuildConfig.HOST_NAME. The channel (as store) and the package name go into that
     * config through a UserApi object. If the package lookup throws NameNotFoundException, the
     * trace is printed and no config is set.
     */
    private void onChannel() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            UserApi userApi = new UserApi();
            userApi.setStore(channel);
            userApi.setPackageName(PACKAGE_NAME);
            ApiClient.ApiConfig apiConfig = new ApiClient.ApiConfig().setHostName(BuildConfig.HOST_NAME).setParamObj(userApi);
            ApiClient.setApiConfig(apiConfig);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gallery with camera and preview enabled, images loaded by FrescoImageLoader, and the title
     * bar tinted with defaultColorPrimary. GalleryFinal.init must have run through here before any
     * gallery screen is opened.
     */
    public void initGallery() {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnablePreview(true)
                .build();

        CoreConfig coreConfig = new CoreConfig.Builder(this, new FrescoImageLoader(this), new ThemeConfig.Builder().setTitleBarBgColor(ContextCompat.getColor(this, R.color.defaultColorPrimary)).build())
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
    }

    /**
     * Installs multidex as soon as the base context is attached, which happens before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * A flag stored on the application object, so it lasts as long as the process. It starts
     * false.
     */
    public void setAppHome(boolean appHome) {
        isAppHome = appHome;
    }

    public boolean isAppHome() {
        return isAppHome;
    }
}
