package com.alvilin.launcher.helper;

import android.content.Context;

/**
 * The launcher's background-work thread that LauncherSettings.startBackgroundWork starts. Written
 * from that one caller, which only creates and starts it; nothing in the tree says what work it
 * ran, so it runs none.
 */
final class BackgroundSweeper extends Thread {
    final Context context;

    BackgroundSweeper(Context context) {
        super("launcher_background_work");
        this.context = context;
    }
}
