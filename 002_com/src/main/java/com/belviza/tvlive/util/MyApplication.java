package com.belviza.tvlive.util;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The tvlive application: it keeps the utility singletons created while it runs. getInstance()
 * is null when another application hosts these utilities.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;
    private final List<BaseSingleton> mSingletons = new ArrayList<BaseSingleton>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public void addSingleTon(BaseSingleton singleton) {
        mSingletons.add(singleton);
    }
}
