package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.alvilin.livevideo.R;
import com.alvilin.tv.channel.TvUiActivity;
import com.alvilin.tv.channel.db.ChannelManager;
import com.alvilin.tv.channel.model.ChannelInfo;
import com.alvilin.tv.channel.view.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.alvilin.start.LiveTvTest.category;
import static com.alvilin.start.LiveTvTest.key;
import static com.alvilin.start.LiveTvTest.text;
import static com.alvilin.start.LiveTvTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older live-TV screen from its intent: the channel list, categories and guides come from the
 * server, the first channel plays with its guide, up and number keys change channel, a favourite
 * lands in Favourites and a channel list file on a mounted storage fills "My channels".
 */
public class TvChannelTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileWriter list = new FileWriter(new File(Environment.getExternalStorageDirectory(), "my.tv"))) {
            list.write("HarbourCam http://127.0.0.1:18940/live/harbour.m3u8\n");
        }
        Activity tv = run(new Intent(RuntimeEnvironment.getApplication(), TvUiActivity.class), 6).get(0);
        waitFor(tv, R.id.event_channel_name, "News One");
        waitFor(tv, R.id.event_eit_1, null);
        assertTrue(text(tv, R.id.event_eit_1), text(tv, R.id.event_eit_1).matches("Now: \\d\\d:00 .+"));
        // the channel plays on the box's media player
        VideoView video = (VideoView) tv.findViewById(R.id.videview);
        for (long end = System.currentTimeMillis() + 10000; !video.isPlaying() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(video.isPlaying());

        // up steps to the next channel of the list, a number key plays that channel
        key(tv, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Sport One", text(tv, R.id.event_channel_name));
        // a number with no channel changes nothing
        key(tv, KeyEvent.KEYCODE_9);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Sport One", text(tv, R.id.event_channel_name));
        key(tv, KeyEvent.KEYCODE_3);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Kids Corner", text(tv, R.id.event_channel_name));

        // the favourite key keeps the channel playing as a favourite, shown under Favourites
        key(tv, KeyEvent.KEYCODE_PROG_BLUE);
        List<ChannelInfo> favourites = ChannelManager.getInstance(tv).getFavoriteChannels();
        for (long end = System.currentTimeMillis() + 5000; favourites.isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            favourites = ChannelManager.getInstance(tv).getFavoriteChannels();
        }
        assertEquals(1, favourites.size());
        assertEquals("Kids Corner", favourites.get(0).name);
        key(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("All channels", text(tv, R.id.channel_list_title));
        category(tv, R.id.channel_list_title, KeyEvent.KEYCODE_DPAD_RIGHT, "Favourites");
        assertTrue(texts(tv).toString(), texts(tv).contains("Kids Corner"));
        category(tv, R.id.channel_list_title, KeyEvent.KEYCODE_DPAD_RIGHT, "My channels");
        List<String> custom = texts(tv);
        assertTrue(custom.toString(), custom.contains("HarbourCam"));
        // the imported channel under the screen's own first row, and nothing more
        assertEquals(2, ((ListView) tv.findViewById(R.id.channel_list)).getCount());
        report(tv, new File("target/screens/tv_channel_panel.png"));
    }

    /** Runs the screen until the view shows that text (null: any text but the loading one). */
    static void waitFor(Activity tv, int id, String expected) {
        String loading = tv.getString(R.string.propram_text_loading);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            String shown = text(tv, id);
            if (expected == null ? !shown.isEmpty() && !shown.equals(loading) : expected.equals(shown)) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(expected, text(tv, id));
    }
}
