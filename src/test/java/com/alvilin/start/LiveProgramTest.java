package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.liveprogram.LiveProgramVideoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VideoViewLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live programme list from its action: the day's programmes; the one on air plays. */
public class LiveProgramTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        Intent intent = new Intent("alvilin.intent.action.LiveProgram")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity list = run(intent, 10).get(0);
        ViewGroup row = (ViewGroup) list.findViewById(R.id.lv_live_programes);
        assertEquals(4, row.getChildCount());
        assertEquals("Harbour Marathon", title(row, 0));
        // an ended programme does not play
        row.getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        // the programme on air (the third, this hour's) plays in the live programme player
        row.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveProgramVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("intent.extra.LIVE_PROGRAM_ITEM"),
                play.getStringExtra("intent.extra.LIVE_PROGRAM_ITEM").contains("\"title\":\"Cup Final\""));
        // the player plug-in resolves the programme's stream with the live programme server and plays it
        VideoViewLayout video = (VideoViewLayout) launch(play).findViewById(R.id.video_view_layout);
        for (long end = System.currentTimeMillis() + 10000; !video.isPlaying() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(video.isPlaying());
    }

    private static String title(ViewGroup row, int index) {
        return ((TextView) row.getChildAt(index).findViewById(R.id.title)).getText().toString();
    }
}
