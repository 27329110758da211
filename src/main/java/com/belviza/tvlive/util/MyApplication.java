package com.belviza.tvlive.util;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.mcxiaoke.packer.helper.PackerNg;

import java.util.ArrayList;
import java.util.List;

/**
 * The tvlive application: it keeps the utility singletons created while it runs. getInstance()
 * is null when another application hosts these utilities.
 */
public class MyApplication extends Application {
    public static String versionCode = "";
    public static String versionName = "";
    public static String marketChannelName = "";
    private static MyApplication sInstance;
    private final List<BaseSingleton> mSingletons = new ArrayList<BaseSingleton>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
            versionName = info.versionName;
            marketChannelName = PackerNg.getMarket(this, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSingleTon(BaseSingleton singleton) {
        mSingletons.add(singleton);
    }
}
