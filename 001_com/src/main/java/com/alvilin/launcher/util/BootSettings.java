package com.alvilin.launcher.util;

import android.content.Context;

import com.alvilin.base.util.FileUtil;
import com.alvilin.launcher.model.Splash;

import java.io.ObjectInputStream;

/**
 * What the older home (view.MainTopView) keeps between starts.
 */
public final class BootSettings {

    private BootSettings() {
    }

    /** The splash that MainTopView.onRefreshSplash saved in the private file "splash"; null when there is none. */
    public static Splash getSplash(Context context) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(context.openFileInput("splash"));
            return (Splash) ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.closeIO(ois);
        }
    }
}
