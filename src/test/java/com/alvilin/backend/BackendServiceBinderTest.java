package com.alvilin.backend;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The running service's binder hands a client's callbacks to the manager that serves them. */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceBinderTest {

    static final class Recorder extends NotificationCallback.Stub {
        final List<String> seen = new ArrayList<String>();
        public void onNotificationPosted(String tag, Bundle extras) { seen.add(tag + "=" + extras.getString("v")); }
        public void onNotificationCancelled(String tag) { seen.add("-" + tag); }
    }

    private static Bundle value(String v) {
        Bundle b = new Bundle();
        b.putString("v", v);
        return b;
    }

    @Test
    public void notificationCallbacksAreServedByTheNotificationManager() throws Exception {
        BackendService service = Robolectric.buildService(BackendService.class).create().get();
        IBackendService client = IBackendService.Stub.asInterface(new IBackendServiceTest.Remote(service.binder));
        // a client whose process has died, registered before the others: they are told all the same
        NotificationCallback dead = new NotificationCallback.Stub() {
            public void onNotificationPosted(String tag, Bundle extras) throws RemoteException { throw new DeadObjectException(); }
            public void onNotificationCancelled(String tag) throws RemoteException { throw new DeadObjectException(); }
        };
        client.registerNotifyStub(dead);
        Recorder first = new Recorder();
        client.registerNotifyStub(first);
        client.sendAction("upgrade", value("1"));
        client.sendAction("upgrade", value("2"));
        client.sendAction("vip", value("3"));
        // a later client is handed the newest notification of each tag still posted
        client.removeNotification("vip");
        Recorder second = new Recorder();
        client.registerNotifyStub(second);
        client.unregisterListener(first);
        client.unregisterListener(dead);
        client.sendAction("news", value("4"));

        assertEquals(Arrays.asList("upgrade=1", "upgrade=2", "vip=3", "-vip"), first.seen);
        assertEquals(Arrays.asList("upgrade=2", "news=4"), second.seen);
    }

    /** In one process the binder is handed the caller's own map: the statistics thread gets it as it was at the call. */
    @Test
    public void sessionEventReachesTheAgentAsItWasAtTheCall() throws Exception {
        BackendService service = Robolectric.buildService(BackendService.class).create().get();
        List<Object> seen = new CopyOnWriteArrayList<Object>();
        ReflectionHelpers.setField(service.sessionManager, "statisticAgent", new AbsStatisticAgent(service) {
            public Map<String, List<String>> getPathEvents() { return null; }
            public List<String> getPathNames() { return null; }
            public void onSessionEvent(Map<String, Object> arguments) { seen.add(arguments.get("event_type")); }
            public void flush() {}
            public void exit() {}
        });
        CountDownLatch busy = new CountDownLatch(1);
        Handler statistics = ReflectionHelpers.getField(service.sessionManager, "handler");
        statistics.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("event_type", "play");
        service.binder.onSessionEvent(record);
        // the player goes on with its record while the statistics thread is busy
        record.put("event_type", "pause");
        busy.countDown();
        for (int i = 0; i < 100 && seen.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("play"), seen);
    }
}
