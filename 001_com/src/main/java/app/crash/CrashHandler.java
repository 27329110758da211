/*
 * Process-wide handler for uncaught exceptions, kept as a lazily created singleton that chains to
 * the handler that was default when it was created. install must be called to register it for all
 * threads and for the calling thread. On a crash it may run early-crash cleanup, prints the trace
 * and hands off to the saved handler.
 */
package app.crash;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.media.tencent.TencentMedia;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler
    implements java.lang.Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 建构式
     */
    private CrashHandler() {
    	// Read before install replaces the default, so the earlier handler can still be chained.
    	defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 取得单例模式
     * 
     * @return {@link CrashHandler}
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void install() {
    	Thread.setDefaultUncaughtExceptionHandler(this);  
  	    Thread.currentThread().setUncaughtExceptionHandler(this); 
    }


    public void uncaughtException(Thread thread, Throwable ex) {
    	LogUtil.d("CrashHandler", "uncaughtException: " + ApplicationInfo.getProcessName());

		// Cleanup runs only in the main process before the main activity finishes onCreate. It
		// clears cache files, writes a boolean flag and starts asynchronous media initialisation.
		if(ApplicationInfo.isMainProcess()) {
			if(!NewUiMainActivity.isOnCreateFinished()){
				LogUtil.d("CrashHandler", "uncaughtException in main process, do clear ");
				SystemUtil.clearCacheFiles();

				SerializeUtils.getDefaultInstance().writeBoolean("dangbei_splash_error",true);

				TencentMedia.asyncInitMedia(new CrashMediaReadyListener(this));
			}
		}
        if (ex != null) {
            StringWriter sw = new StringWriter();

            ex.printStackTrace(new PrintWriter(sw));
            ex.printStackTrace();
        }

        if (defaultHandler != null) {
        	defaultHandler.uncaughtException(thread, ex);
        }
        // The chained default handler runs first; then, for a non-null ex, the process is killed.
        if (ex != null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
