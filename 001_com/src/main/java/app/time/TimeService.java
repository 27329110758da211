/*
 * Supplies a clock corrected by a server time offset and chooses a source in order. In the main
 * process, init creates a TimeSyncer, and getTime returns the system time plus the synced offset.
 * Other processes can get the time through a RemoteTime set by setRemoteTime. The system clock is
 * the last fallback. While no server time is known, getCurrentTime keeps asking the syncer's
 * handler for a fetch, and a failed fetch retries with growing delays.
 */
package app.time;

import android.os.DeadObjectException;
import android.os.Handler;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;

import shared.util.text.helper.LogHelper;

public final class TimeService {
    private static final String TAG = "TimeService";
    private static RemoteTime remoteTime;
    static TimeSyncer syncer;

    /**
     * serverTime, offset and retryCount are static, so they are shared by every TimeSyncer in the
     * process. The handler's thread writes them, and getCurrentTime reads them from any thread.
     */
    static class TimeSyncer {
        private static int retryCount;
        static long serverTime;
        /**
         * This is the same ServerTimeHandler that later schedules retries through this field, so
         * fetches and retries share one queue on the "TimeThread" looper.
         */
        Handler handler = new ServerTimeHandler(this, LogHelper.newHandlerThread("TimeThread").getLooper());
        static long offset;

        TimeSyncer(LocalTimeService localTimeService) {
        }

        // Growing delay for the first retries, then the online-configured interval
        final long nextRetryDelay() {
            // Because the increment comes first, the delays are 30000, 90000 and 270000 ms for the
            // first three calls. From the fourth call on, the delay is the online parameter, which
            // defaults to 1800000 ms.
            if (retryCount++ < 3) {
                LogUtil.v("TimeService", "retry get server time " + retryCount + " times");
                return (long) (Math.pow(3.0d, (double) retryCount) * 10000.0d);
            }
            return OnlineParamsLoader.getLong("sync_server_time_interval", 1800000);
        }

        public long getCurrentTime() {
            // The offset stays 0 until a sync succeeds, so this returns the plain system time
            // until then.
            long currentTimeMillis = System.currentTimeMillis() + offset;
            // Request a server sync while no server time is known
            if (serverTime <= 0 && SystemUtil.isNetworkConnected(ApplicationInfo.getContext())) {
                this.handler.removeMessages(0);
                // The fetch runs asynchronously, so this call still returns the value computed
                // above.
                this.handler.sendEmptyMessageDelayed(0, 0);
            }
            return currentTimeMillis;
        }
    }

    public static long getTime() {
        if (syncer != null) {
            long currentTime = syncer.getCurrentTime();
            LogUtil.d(TAG, "app use time from TimeTick: " + currentTime);
            return currentTime;
        }
        if (remoteTime != null) {
            try {
                long currentTimeMillis = remoteTime.currentTimeMillis();
                LogUtil.d(TAG, "app use time from ITime: " + currentTimeMillis);
                return currentTimeMillis;
            } catch (DeadObjectException e) {
                e.printStackTrace();
                // A dead remote is dropped, so later calls go straight to the system clock until
                // setRemoteTime is called again. Other exceptions keep the reference for the next
                // call.
                remoteTime = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil.d(TAG, "app use time from System: " + currentTimeMillis);
        return currentTimeMillis;
    }

    /**
     * Returns a new Binder object only where a syncer exists, so that process can serve its clock
     * to others.
     */
    public static RemoteTime getTimeService() {
        if (syncer != null) {
            return new LocalTimeService();
        }
        return null;
    }

    public static void init() {
        // The lock and the null check together allow only one syncer to be created, and only in
        // the main process.
        synchronized (TAG) {
            if (ApplicationInfo.isMainProcess() && syncer == null) {
                syncer = new TimeSyncer(null);
            }
        }
    }

    public static void setRemoteTime(RemoteTime time) {
        remoteTime = time;
    }
}
