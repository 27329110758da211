package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvilin.backend.NotificationCallback;
import com.alvilin.backend.manager.NotificationManager;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.AccountApi;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.WeixinShareActivity;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;

import androidx.test.platform.app.InstrumentationRegistry;

import app.weixin.db.WeixinDao;
import app.weixin.db.WeixinDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat photos: the WeChat server's pushes reach the box through its push connection; a binding
 * marks the box bound, a photo a phone sends is stored, announced and shown; leaving the screen
 * clears the notice.
 */
public class WeixinPhotosTest extends StartApp {
    static final String NOTICE = "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
    private Context firstContext;

    /** Waits up to 10 s for the condition, the app's clock moving on by the step (ms) each tenth of a second. */
    static boolean waitFor(long step, BooleanSupplier condition) throws IOException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** As in a new process (tests share one JVM): the app's context, photo folder and photo store are this test's. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        firstContext = ApplicationInfo.sContext;
        ApplicationInfo.sContext = RuntimeEnvironment.getApplication();
        for (Field field : new Field[] {WeixinShareController.class.getDeclaredField("dcimPath"),
                WeixinDao.class.getDeclaredField("instance"), WeixinDbHelper.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The tests after this one see the app's first context, as before it. */
    @After
    public void restoreContext() {
        ApplicationInfo.sContext = firstContext;
    }

    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), 10000000, 5000000, 5000000);
        final List<String> posted = new ArrayList<>();
        final List<String> cancelled = new ArrayList<>();
        NotificationManager.getInstance().registerListener(new NotificationCallback.Stub() {
            @Override
            public void onNotificationPosted(String tag, Bundle extras) {
                posted.add(tag);
            }

            @Override
            public void onNotificationCancelled(String tag) {
                cancelled.add(tag);
            }
        });
        Activity photos = ShopAppsTest.startTile(ShopAppsTest.tile(5));
        assertEquals(WeixinShareActivity.class, photos.getClass());
        AdapterView<?> row = photos.findViewById(R.id.scrollview);
        int before = row.getAdapter().getCount();

        // a phone binds a WeChat user to the box, and the WeChat server tells the box through its
        // push connection: the box is bound and shows the user at once (its own bind check, 10 s
        // on, does not come round while the clock stands)
        String[] scan = new String[1];
        assertTrue(waitFor(0, () -> (scan[0] = AccountApi.getWeixinQrcode(photos)) != null));
        try (InputStream phone = new URL(scan[0] + "&openid=viewer-1").openStream()) {
            assertTrue(new String(phone.readAllBytes(), StandardCharsets.UTF_8).contains("bound"));
        }
        long bind = PushMessagesTest.push("wxpush", "{\"type\":\"evt\",\"evt\":\"bind\"}");
        ViewGroup users = photos.findViewById(R.id.weixin_users);
        assertTrue(waitFor(0, () -> users.getChildCount() == 1));
        assertEquals("Ada Viewer", SettingsJobsTest.text(users.getChildAt(0), R.id.user_name));
        assertEquals("hello", server.push().reply("wxpush", bind));

        // the photo a phone sends, as the WeChat server pushes it
        String push = "{\"type\":\"msg\",\"msg\":\"media\",\"data\":{\"type\":\"image\",\"id\":\"box\",\"openid\":\"viewer-1\","
                + "\"mediaid\":\"m1\",\"CreateTime\":1781000000,\"PicUrl\":\"" + server.getBaseUrl()
                + "/img/photo-m1.png?w=320&h=240\",\"MsgId\":\"1\",\"expire\":0}}";
        long photo = PushMessagesTest.push("wxpush", push);
        assertTrue(waitFor(100, () -> row.getAdapter().getCount() > before));
        assertEquals(before + 1, row.getAdapter().getCount());
        assertEquals("hello", server.push().reply("wxpush", photo));
        assertTrue(posted.toString(), posted.contains(NOTICE));
        // the pushes above reach the screen and the backend from this app; other apps reach neither
        int ownOnly = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("intent.action.INSERT_WEIXIN_MEDIA")
                    || w.getIntentFilter().hasAction("intent.action.BIND_WEIXIN_TRANSFORM")
                    || w.getIntentFilter().hasAction("intent.action.OPERATE_WEIXIN")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                ownOnly++;
            }
        }
        assertEquals(3, ownOnly);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
        assertTrue(cancelled.contains(NOTICE));
    }
}

