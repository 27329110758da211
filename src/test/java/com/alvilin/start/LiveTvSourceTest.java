package com.alvilin.start;

import com.alvilin.plugincenter.parsers.ParseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A carousel channel's source turned into the address the player gets: the parse manager's root
 * parser plug-in hands it to the parser plug-in its tag names, which plays the channel's play bill
 * from a local playlist.
 */
public class LiveTvSourceTest extends StartApp {

    @Test
    @Override
    public void start() throws java.io.IOException {
        tvBox();
        // the application fetches the URL parameters that name the play bill's server
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        try {
            String playUrl = parse("carousel://live/sport-1");
            assertTrue(playUrl, playUrl.matches("http://127\\.0\\.0\\.1:\\d+/sport-1\\.m3u8"));
            String playlist;
            try (InputStream in = new URL(playUrl).openStream()) {
                playlist = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            }
            assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("/sport-1-"));
            // a channel the play bills do not know, and a source without a parser tag, give none
            assertEquals("error", parse("carousel://live/no-such-channel"));
            assertEquals("error", parse("carousel://live"));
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
