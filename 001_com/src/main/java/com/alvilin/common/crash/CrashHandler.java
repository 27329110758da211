/*
 * Provides one process-wide uncaught-exception handler. getInstance remembers whichever default
 * handler existed at that moment, and registerHandler installs the singleton. On a crash it may
 * clean up, prints the trace, hands the exception to the remembered handler, and then ends the
 * process.
 */
package com.alvilin.common.crash;

import android.os.Process;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.newui.NewUiMainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    /**
     * Lazily creates the singleton; synchronized so that concurrent first calls still build only
     * one instance.
     */
    public static synchronized CrashHandler getInstance(){
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Runs on the first getInstance call, so only a default handler installed before that call is
     * chained; one installed later is replaced by registerHandler and never sees crashes.
     */
    private CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private Thread.UncaughtExceptionHandler previousHandler;

    public final void registerHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Also sets the calling thread's own handler, which takes precedence over the default for
        // that thread.
        Thread.currentThread().setUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.d("CrashHandler", "uncaughtException: " + ApplicationInfo.getProcessName());
        // The cleanup and flag apply only to a main-process crash before the home screen finished
        // onCreate.
        if (ApplicationInfo.isMainProcess() && !NewUiMainActivity.isOnCreateFinished()) {
            LogUtil.d("CrashHandler", "uncaughtException in main process, do clear ");
            SystemUtil.clearCacheFiles();
            SerializeUtils.getDefaultInstance().writeBoolean("dangbei_splash_error", true);
        }
        if (ex != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
        }
        // Delegation happens before the kill, so the earlier handler gets the exception first.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
        // With a null exception the process is not killed here and keeps running unless the
        // earlier handler ends it.
        if (ex != null) {
            Process.killProcess(Process.myPid());
        }
    }
}
