package com.alvilin.livetv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.launcher.SplashActivity;
import com.alvilin.livetv.service.ILiveService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The boot broadcast and the live service, as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    /** The activities the boot broadcast starts, by class name and intent. */
    private static Map<String, Intent> boot(Application app, int autoBoot) {
        AppSetting.setAutoBoot(app, autoBoot);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Intent> started = new HashMap<String, Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getClassName(), i);
        }
        return started;
    }

    @Test
    public void bootStartsLiveTvOnlyWhenTheSettingSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tv = boot(app, 1).get(TvUiActivity.class.getName());
        assertTrue(tv.getBooleanExtra("auto_boot", false));
        assertEquals("tv", tv.getStringExtra("boot_start_type"));
        assertEquals("com.alvilin.backend.BackendService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // video auto start opens the splash, no auto start opens nothing
        assertEquals(Collections.singleton(SplashActivity.class.getName()), boot(app, 2).keySet());
        assertTrue(boot(app, 0).isEmpty());
    }

    @Test
    public void liveServiceIsBoundByItsActionAndAnswersThroughTheTvParsers() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            Application app = RuntimeEnvironment.getApplication();
            final ILiveService[] bound = new ILiveService[1];
            app.bindService(new Intent("alvilin.intent.action.LIVESERVICE").setPackage(app.getPackageName()),
                    new ServiceConnection() {
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            bound[0] = ILiveService.Stub.asInterface(service);
                        }

                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(bound[0]);
            Bundle task = new Bundle();
            task.putString("command", "parse_tv");
            task.putString("url", "letv://live/1");
            // the TV parser plug-in of the source's tag answers; no play bill knows this channel
            Bundle answer = bound[0].execteTask(task);
            assertEquals("error", answer.getString("playUrl"));
            assertEquals("letv://live/1", answer.getString("url"));
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
