package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV from its intent: the channel update fills the channels, the panel shows them by
 * category with the playing channel's guide, keys change channel, a favourite lands in the
 * favourites category and a channel list file on a mounted storage adds custom channels.
 */
public class LiveTvTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        // a channel list file on a mounted storage adds custom channels
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileWriter list = new FileWriter(new File(Environment.getExternalStorageDirectory(), "my.tv"))) {
            list.write("HarbourCam http://127.0.0.1:18940/live/harbour.m3u8\n");
        }
        Activity tv = run(new Intent(RuntimeEnvironment.getApplication(), TvUiActivity.class), 8).get(0);
        // the first start plays the first channel once the channel update lands, with its guide
        for (long end = System.currentTimeMillis() + 15000; text(tv, R.id.ch_name).isEmpty()
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("News One", text(tv, R.id.ch_name));
        // the channel's carousel source plays: the carousel parser plug-ins turn it into the local
        // playlist of its play bill
        waitLoaded(tv);
        assertEquals("carousel://live/news-1", playing(tv).url);
        assertTrue(text(tv, R.id.view_ch_eit1), text(tv, R.id.view_ch_eit1).matches("Now: \\d\\d:\\d\\d .+"));
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        report(tv, new File("target/screens/livetv_channels.png"));
        assertEquals("News", text(tv, R.id.category_title));
        List<String> texts = texts(tv);
        assertTrue(texts.toString(), texts.contains("News Two"));
        // left and right step through the categories
        key(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sport", text(tv, R.id.category_title));
        assertTrue(texts(tv).toString(), texts(tv).contains("Sport One"));
        key(tv, KeyEvent.KEYCODE_BACK);

        // up goes to the next channel of the category played (News: 1, 4)
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("News Two", text(tv, R.id.ch_name));
        waitLoaded(tv);
        // a number with no channel says so, a channel's number plays it
        key(tv, KeyEvent.KEYCODE_9);
        assertEquals(tv.getString(R.string.no_program), text(tv, R.id.ch_name));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        key(tv, KeyEvent.KEYCODE_3);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Kids Corner", text(tv, R.id.ch_name));

        // the menu's favourite button puts the playing channel in Favourites
        key(tv, KeyEvent.KEYCODE_MENU);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.favorite_img).performClick();
        key(tv, KeyEvent.KEYCODE_BACK);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        category(tv, "Favourites");
        List<String> favourites = new ArrayList<>();
        StartTest.collect(tv.findViewById(R.id.channel_list), favourites);
        assertTrue(favourites.toString(), favourites.contains("Kids Corner"));
        // the custom channels have a category of their own, last
        category(tv, tv.getString(R.string.category_customize));
        assertTrue(texts(tv).toString(), texts(tv).contains("HarbourCam"));
    }

    /** Steps left through the channel panel's categories to the one of that title. */
    static void category(Activity activity, String title) {
        category(activity, R.id.category_title, KeyEvent.KEYCODE_DPAD_LEFT, title);
    }

    /** Steps with that key through a panel's categories until its title view shows that title. */
    static void category(Activity activity, int titleId, int key, String title) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 8 && !title.equals(text(activity, titleId)); i++) {
            seen.add(text(activity, titleId));
            key(activity, key);
        }
        assertEquals(seen.toString(), title, text(activity, titleId));
    }

    /** Runs the screen until the playing channel has loaded. */
    static void waitLoaded(Activity tv) {
        for (long end = System.currentTimeMillis() + 10000; tv.findViewById(R.id.loading_view).isShown()
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertFalse(tv.findViewById(R.id.loading_view).isShown());
    }

    /** The channel the screen plays. */
    static com.alvilin.common.entity.livetv.Channel playing(Activity tv) {
        try {
            java.lang.reflect.Field f = TvUiActivity.class.getDeclaredField("mCurrentChannel");
            f.setAccessible(true);
            return (com.alvilin.common.entity.livetv.Channel) f.get(tv);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        StartTest.collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
