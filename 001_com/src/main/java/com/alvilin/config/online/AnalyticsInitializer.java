package com.alvilin.config.online;

import android.content.Context;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.critical.params.OnlineParamsManager;

/**
 * The app's own online parameters for the older home (online mode 1): init loads the bundled
 * ones, start asks the server, and the listener hears when the server's parameters are in.
 */
public final class AnalyticsInitializer {

    public interface InitListener {
        void onInitialized();

        void onFailed();
    }

    private static volatile InitListener listener;
    private static boolean watching;

    private AnalyticsInitializer() {
    }

    public static void init(Context context) {
        OnlineParamsManager.initLocalParams();
    }

    public static void start(Context context) {
        OnlineParamsManager.getOnlineParamsFromServer();
    }

    public static synchronized void setListener(InitListener l) {
        listener = l;
        if (!watching) {
            watching = true;
            OnlineParamsLoader.readParamConfig(new ParamParser("", true) {
                @Override
                public void parse(String result) {
                }

                @Override
                public void notifyUpdate() {
                    InitListener current = listener;
                    if (current != null) {
                        current.onInitialized();
                    }
                }
            });
        }
    }
}
