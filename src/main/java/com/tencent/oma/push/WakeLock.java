/*
 * Manages two process-wide partial wake locks, one for service work and one for network work, kept
 * as static state behind class-level synchronization. initWakeLock must run first; it creates
 * whichever lock is missing and makes it non-reference-counted. The acquire methods throw if their
 * lock was never created, acquire only when the lock is not already held, and always pass a 2000
 * ms timeout. The release methods return quietly if their lock is missing, and otherwise log how
 * long it was held.
 */
package com.tencent.oma.push;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.oma.log.util.Log;

public class WakeLock {
    /**
     * Timeout in milliseconds passed to acquire; the system drops the lock after this even if
     * release is never called.
     */
    private static final long MAX_HOLD_WAKE_LOCK_TIME = 2000;
    /**
     * Time of the last service acquire, used only for the hold-period log on release.
     */
    private static long serviceStart = 0;
    private static long netWorkStart = 0;
    private static PowerManager.WakeLock serviceLock = null;
    private static PowerManager.WakeLock networkLock = null;

    public synchronized static void initWakeLock(Context context) {
        if (serviceLock == null || networkLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Log.e("Can't get power manager");
            } else {
                if (serviceLock == null) {
                    serviceLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLock.class.getSimpleName() + ".service.lock");
                    // Non-reference-counted, so repeated acquires don't stack and a single release
                    // frees the lock.
                    serviceLock.setReferenceCounted(false);
                    Log.i("Create service lock");
                }
                if (networkLock == null) {
                    networkLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLock.class.getSimpleName() + ".network.lock");
                    networkLock.setReferenceCounted(false);
                    Log.i("Create network wake lock");
                }
            }
        }
    }

    public static synchronized void acquireServiceWakeLock() {
        if (serviceLock == null) {
            throw new RuntimeException("lock isn't created");
        }
        // Skipping an already held lock means a second acquire doesn't extend the timeout:
        // acquiring at t=0 and again at t=1500 still lets the lock go at t=2000.
        if (!serviceLock.isHeld()) {
            serviceStart = System.currentTimeMillis();
            serviceLock.acquire(MAX_HOLD_WAKE_LOCK_TIME);
            Log.i("acquire service wake lock for " + MAX_HOLD_WAKE_LOCK_TIME);
        }
    }

    public static synchronized void releaseServiceWakeLock() {
        // Releasing before init does nothing, whereas acquiring before init throws.
        if (serviceLock == null) {
            return;
        }
        if (serviceLock.isHeld()) {
            serviceLock.release();
            Log.d("release service wake lock, lock hold period : " + (System.currentTimeMillis() - serviceStart));
        }
    }

    public static synchronized void acquireNetWakeLock() {
        if (networkLock == null) {
            throw new RuntimeException("lock isn't created");
        }
        if (!networkLock.isHeld()) {
            netWorkStart = System.currentTimeMillis();
            networkLock.acquire(MAX_HOLD_WAKE_LOCK_TIME);
            Log.i("acquire service wake lock for " + MAX_HOLD_WAKE_LOCK_TIME);
        }
    }

    public static synchronized void releaseNetWakeLock() {
        if (networkLock == null) {
            return;
        }
        if (networkLock.isHeld()) {
            networkLock.release();
            Log.i("release network wake lock, lock hold period : " + (System.currentTimeMillis() - netWorkStart));
        }
    }
}
