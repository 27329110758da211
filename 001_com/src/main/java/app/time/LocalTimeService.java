/*
 * Serves the time over Binder: the synced clock when TimeService has a syncer, otherwise the
 * system clock.
 */
package app.time;

import android.os.RemoteException;

final class LocalTimeService extends RemoteTime.RemoteTimeStub {
    LocalTimeService() {
    }

    public final long currentTimeMillis() throws RemoteException {
        return TimeService.syncer != null ? TimeService.syncer.getCurrentTime() : System.currentTimeMillis();
    }
}
