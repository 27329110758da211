package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.AdapterView;

import com.alvilin.backend.NotificationCallback;
import com.alvilin.backend.manager.NotificationManager;
import com.alvilin.base.setting.ApplicationInfo;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat photos: a photo a phone sends is stored, announced and shown; leaving the screen clears the notice. */
public class WeixinPhotosTest extends StartApp {
    static final String NOTICE = "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
    private Context firstContext;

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

        // the push a phone's photo arrives in, as the push connection hands it on
        String push = "{\"type\":\"msg\",\"msg\":\"media\",\"data\":{\"type\":\"image\",\"id\":\"box\",\"openid\":\"u1\","
                + "\"mediaid\":\"m1\",\"CreateTime\":1781000000,\"PicUrl\":\"" + server.getBaseUrl()
                + "/img/photo-m1.png?w=320&h=240\",\"MsgId\":\"1\",\"expire\":0}}";
        photos.sendBroadcast(new Intent("intent.action.OPERATE_WEIXIN").putExtra("weixinMsg", push));
        for (int i = 0; i < 100 && row.getAdapter().getCount() == before; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(before + 1, row.getAdapter().getCount());
        assertTrue(posted.toString(), posted.contains(NOTICE));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
        assertTrue(cancelled.contains(NOTICE));
    }
}

