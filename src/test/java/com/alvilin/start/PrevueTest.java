package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.VideoPlayFailActivity;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.prevue.PrevueVideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The prevue (trailer) player from its intent: the trailer's page resolves to its playlist, which plays. */
public class PrevueTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        // launched and idled only until it plays: each idle moves the host's clock on, so a warm run of
        // run(intent, seconds) would play the 150-second trailer to its end (and close) before the checks
        tvBox();
        Activity screen = launch(prevue("northern-lights"));
        assertEquals("Northern Lights: trailer", ((TextView) screen.findViewById(R.id.video_name)).getText().toString());
        assertEquals("http://127.0.0.1:18940/prevue/northern-lights.html",
                ((TextView) screen.findViewById(R.id.video_source)).getText().toString());
        VideoViewLayout video = (VideoViewLayout) screen.findViewById(R.id.video_view_layout);
        // the page is read and the playlist prepared on other threads, in real time
        for (long end = System.currentTimeMillis() + 10000; !video.isPlaying() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(video.isPlaying());
        assertEquals(150000, video.getDuration());
        // OK pauses and shows the controls
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(video.isPaused());
        report(screen, new File("target/screens/prevue_paused.png"));
    }

    /** A trailer whose page the server does not know: after the retries the fail screen opens and says so. */
    @Test
    public void unknownTrailer() throws IOException {
        List<Activity> shown = run(prevue("no-such-trailer"), 8);
        assertTrue(shown.get(0).isFinishing());
        assertEquals(VideoPlayFailActivity.class, shown.get(1).getClass());
        // it gives no message: the screen tells the failure on its own
        assertTrue(StartTest.shows(shown.get(1), RuntimeEnvironment.getApplication().getString(R.string.video_play_fail)));
    }

    private static Intent prevue(String id) {
        String source = "{\"site\":\"stub\",\"episode_parse_method\":0,\"source\":\"http://127.0.0.1:18940/prevue/" + id + ".html\"}";
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), PrevueVideoActivity.class.getName())
                .putExtra("intent.extra.EXTRA_PREVUE", "{\"id\":\"" + id + "\",\"title\":\"Northern Lights: trailer\","
                        + "\"category\":\"prevue\",\"source_url\":" + JSONObject.quote(source) + "}");
    }
}
