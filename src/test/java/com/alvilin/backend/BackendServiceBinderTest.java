package com.alvilin.backend;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        client.sendAction("news", value("4"));

        assertEquals(Arrays.asList("upgrade=1", "upgrade=2", "vip=3", "-vip"), first.seen);
        assertEquals(Arrays.asList("upgrade=2", "news=4"), second.seen);
    }
}
