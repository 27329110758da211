/*
 * Keeps asking AccountApi to check the uuid on a background HandlerThread until the check returns
 * something other than -1. It waits longer between tries each time.
 */
package app.uuid;

import app.account.AccountApi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;

public class UuidRequester {
    private static UuidRequester instance = null;
    
    private int retryCount = 1;
    private int delayTime  = 10 * 1000;
    
    private HandlerThread workerThread;
    private Handler workerHandler;
    
    public static UuidRequester getInstance() {
        if (instance == null) {
            instance = new UuidRequester();
        }
        return instance;
    }
    
    public void requestUuid() {
        if (workerThread == null) {
            workerThread = new HandlerThread("WorkerThread");
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new RetryHandler(workerThread.getLooper());
        }
        // Starting again resets the backoff. Removing pending message 1 first keeps a second call
        // from running two retry chains at once. The delay is read from an online parameter and
        // raised to at least one second.
        retryCount = 1;
        delayTime = OnlineParamsLoader.getInt("get_uuid_delay_time", delayTime);
        delayTime = delayTime < 1000 ? 1000 : delayTime;
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }
    
    private class RetryHandler extends Handler {
        public RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // back off faster after 60 attempts, capped at 180
                    retryCount = retryCount > 60 ? retryCount + 2 : retryCount + 1;
                    retryCount = retryCount > 180 ? 180 : retryCount;
                    if (AccountApi.checkUuid(ApplicationInfo.getContext()) == -1) {
                        sendEmptyMessageDelayed(1, retryCount * delayTime);
                    }
                    break;
            }
        }
    }
}
