package com.networkbench.agent.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.data.page.PageData;
import com.networkbench.agent.impl.data.page.PageManager;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.alvilin.start.StartApp;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The speed-test screen (an instrumented screen of the TV SDK) measures against the stand-in server (StartApp's). */
@RunWith(RobolectricTestRunner.class)
public class ApmAgentTest extends StartApp {

    /** The page events of the harvest's page batch, in order. */
    private static JsonObject pageEvent(PageData pages, int index) {
        JsonArray page = pages.asJsonObject().getAsJsonArray("pages").get(index).getAsJsonArray();
        return JsonParser.parseString(page.get(5).getAsString()).getAsJsonObject();
    }

    @Test
    @Override
    public void start() {
        // groups of pages count as finished as soon as none is loading
        PageManager.timeoutMs = 0;
        PageData pages = TransactionReporter.getInstance().getPageData();
        String name = NetworkSpeedActivity.class.getName();

        ActivityController<NetworkSpeedActivity> screen = Robolectric.buildActivity(NetworkSpeedActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), name)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.eventCount());
        JsonObject first = pageEvent(pages, 0);
        assertEquals("app_start", first.get("function").getAsString());
        assertEquals(name, first.get("firstVc").getAsString());

        // a key press, and the next page that loads belongs to it
        screen.get().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Robolectric.buildActivity(NetworkSpeedActivity.class, screen.getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages.asJsonObject().toString(), 2, pages.eventCount());
        JsonObject back = pageEvent(pages, 1);
        assertEquals("onKeyDown", back.get("function").getAsString());
        assertEquals(String.valueOf(KeyEvent.KEYCODE_DPAD_DOWN), back.get("id").getAsString());
        assertEquals(name, back.get("firstVc").getAsString());
        assertTrue(pages.asJsonObject().get("type").getAsString().equals("pageMetrics"));
    }
}
