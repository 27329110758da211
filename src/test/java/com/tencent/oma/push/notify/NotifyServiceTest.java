package com.tencent.oma.push.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    private static List<String> pushed(Application app) {
        List<String> out = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.oma.push.ACTION_PUSH_MSG_RECEIVE".equals(i.getAction())) {
                out.add(i.getStringExtra("push_data"));
            }
        }
        return out;
    }

    private static void send(Messenger messenger, String... msgs) throws Exception {
        Message m = Message.obtain();
        m.what = NotifyService.MSG_GOT;
        Bundle data = new Bundle();
        data.putStringArrayList("msgs", new ArrayList<String>(Arrays.asList(msgs)));
        m.setData(data);
        messenger.send(m);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pushedMessagesAreBroadcastOnceEachAndKeptAcrossRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NotifyService> controller = Robolectric.buildService(NotifyService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        Messenger messenger = new Messenger(controller.get().onBind(new Intent()));

        // empty texts are dropped; each message is broadcast to this app's package
        send(messenger, "hello", "", "world");
        assertEquals(Arrays.asList("hello", "world"), pushed(app));
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), i.getPackage());
        }

        // a message already shown is not shown again; a new one is
        send(messenger, "hello", "again");
        assertEquals(Arrays.asList("hello", "world", "again"), pushed(app));

        // the store is written to the app's files: a fresh load sees every message as notified
        controller.destroy();
        MessageStore store = MessageStore.getInstance();
        assertEquals(3, store.grossMessageCount());
        assertEquals(0, store.figureOutUnNotifyMessageCount());
        Object saved = FileUtils.readObjectFromFile(app.getFilesDir() + "/messagehhhistorys.d");
        assertEquals(3, ((java.util.Set<?>) saved).size());
    }
}
