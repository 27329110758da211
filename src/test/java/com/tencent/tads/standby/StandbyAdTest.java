package com.tencent.tads.standby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.StandbyAdLoader;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.ITadView;
import com.tencent.tads.main.ITadWrapper;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.splash.AdLandingPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.AppServer;

/** The standby ad: its location loaded from the ad stand-in, the view rotating the orders' images, the menu key and an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class StandbyAdTest {
    private final AppServer server = new AppServer();
    private boolean ended;
    private boolean jumped;

    private final IAdUtil.ITadRequestListener listener = new IAdUtil.ITadRequestListener() {
        public boolean onTadReceived(ITadWrapper wrapper) {
            return true;
        }

        public String retrieveOid() {
            return null;
        }

        public int retrieveLoid() {
            return 19;
        }

        public Bitmap retrieveSplashLogo() {
            return null;
        }

        public void onTadStart(ITadView view) {
        }

        public void onTadEnd(boolean success) {
            ended = true;
        }

        public void onTadJump() {
            jumped = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start(18940);
        Application app = RuntimeEnvironment.getApplication();
        // the ad SDK's start on a fresh process; its stored configuration names the ad server's load URL
        Utils.CONTEXT = null;
        Utils.initParams(app);
        Utils.CONTEXT.getSharedPreferences("ads.service.AdConfiguration", 0).edit()
                .putString("lviewUrl", server.getBaseUrl() + "/tads/lview?").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Schedules a standby request as the SDK does and waits for the load to install a new loader. */
    private static StandbyAdLoader requestStandby() throws InterruptedException {
        StandbyAdLoader before = AdManager2.getStandbyAdLoader();
        AdManager2.scheduleStandbyRequest(0);
        shadowOf(Looper.getMainLooper()).idle();
        return awaitLoaderAfter(before);
    }

    private static StandbyAdLoader awaitLoaderAfter(StandbyAdLoader before) throws InterruptedException {
        for (int i = 0; i < 200 && AdManager2.getStandbyAdLoader() == before; i++) {
            Thread.sleep(25);
        }
        assertNotSame(before, AdManager2.getStandbyAdLoader());
        return AdManager2.getStandbyAdLoader();
    }

    @Test
    public void standbyAdShowsTheServersOrderSkipsTheEmptySlotAndOpensTheLandingPage() throws Exception {
        StandbyAdLoader loader = requestStandby();
        assertEquals(2, loader.getSize());
        // the splash manager moves to the first order before it builds the view
        Drawable first = loader.moveToNextandGetImgResource(false);
        assertNotNull(first);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandbyView view = new StandbyView(activity, loader, listener);
        activity.setContentView(view);

        assertSame(first, ((ImageView) view.imageSwitcher.getCurrentView()).getDrawable());
        assertEquals(3, view.getChildCount()); // the image, the menu hint, the ad tip
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        assertEquals("standby-1", loader.getOid());

        // the rotation step skips the empty slot and keeps showing the only order with an image
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertSame(first, view.currentDrawable);
        assertEquals("standby-1", loader.getOid());
        assertFalse(ended);

        // the menu key opens the order's landing page in the SDK's page
        assertTrue(view.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(jumped);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdLandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/page/shopping", landing.getStringExtra("AD_LANDING_PAGE_URL"));
        assertEquals("standby-1", landing.getStringExtra("AD_LANDING_PAGE_OERDER"));
        assertNotNull(activity.getPackageManager().resolveActivity(landing, 0));

        // closing the ad releases the loader and schedules the next standby request
        activity.setContentView(new View(activity));
        assertEquals("", loader.getOid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNotSame(loader, awaitLoaderAfter(loader));
    }

    @Test
    public void emptyStandbyAnswerShowsNothingAndEndsTheAd() throws Exception {
        server.catalogue().getAsJsonObject("ads").add("standby", JsonParser.parseString("[{\"oid\": \"standby-2\"}]"));
        StandbyAdLoader loader = requestStandby();
        assertEquals(1, loader.getSize());
        assertNull(loader.moveToNextandGetImgResource(false));
        assertTrue(loader.isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandbyView view = new StandbyView(activity, loader, listener);
        assertTrue(ended);
        assertEquals(0, view.getChildCount());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // the menu key is taken and opens nothing
        assertTrue(view.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(jumped);
    }
}
