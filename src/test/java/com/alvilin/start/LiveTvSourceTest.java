package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;
import com.alvilin.plugincenter.parsers.ParseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A channel's source turned into the address the player gets: live TV hands a carousel source to
 * the player plug-in, which has the parse manager's root parser plug-in give it to the parser
 * plug-in its tag names; that one plays the channel's play bill from a local playlist. A source
 * that resolves to nothing makes the screen switch to the channel's next source.
 */
public class LiveTvSourceTest extends StartApp {

    private static final String PLAYLIST = "http://127.0.0.1:18940/live/news-1.m3u8";

    @Test
    @Override
    public void start() throws java.io.IOException {
        // a custom channel whose first source no play bill knows, its second a live playlist
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileWriter list = new FileWriter(new File(Environment.getExternalStorageDirectory(), "relay.tv"))) {
            list.write("Relay carousel://live/lost-1\nRelay " + PLAYLIST + "\n");
        }
        Activity tv = run(new Intent(RuntimeEnvironment.getApplication(), TvUiActivity.class), 8).get(0);
        try {
            // the first channel plays (LiveTvTest): its carousel source resolves to the local
            // playlist of its play bill
            LiveTvTest.waitLoaded(tv);
            String playUrl = parse("carousel://live/news-1");
            assertTrue(playUrl, playUrl.matches("http://127\\.0\\.0\\.1:\\d+/news-1\\.m3u8"));
            String playlist;
            try (InputStream in = new URL(playUrl).openStream()) {
                playlist = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            }
            assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("/news-1-"));
            // a source without a parser tag gives none
            assertEquals("error", parse("carousel://live"));

            // the custom channel (numbered from 1000) fails on its unknown carousel source and
            // plays its next one
            for (long end = System.currentTimeMillis() + 15000; !"Relay".equals(LiveTvTest.text(tv, R.id.ch_name))
                    && System.currentTimeMillis() < end; ) {
                for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0}) {
                    LiveTvTest.key(tv, key);
                }
                ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            }
            assertEquals("Relay", LiveTvTest.text(tv, R.id.ch_name));
            assertEquals("carousel://live/lost-1", LiveTvTest.playing(tv).urls.get(0));
            for (long end = System.currentTimeMillis() + 10000; !PLAYLIST.equals(LiveTvTest.playing(tv).url)
                    && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(PLAYLIST, LiveTvTest.playing(tv).url);
            LiveTvTest.waitLoaded(tv);
        } finally {
            ParseManager.releaseCarouselParser();
        }
    }

    private static String parse(String url) {
        try {
            JSONObject task = new JSONObject().put("context", RuntimeEnvironment.getApplication()).put("url", url);
            return ParseManager.parseTv(RuntimeEnvironment.getApplication(), task).optString("playUrl");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
