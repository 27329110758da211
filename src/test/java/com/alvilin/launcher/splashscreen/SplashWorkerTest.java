package com.alvilin.launcher.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashWorkerTest {

    private static SplashWorker worker(final List<String> calls) {
        final Application app = RuntimeEnvironment.application;
        return new SplashWorker(app, new SplashView() {
            @Override
            public ImageView getImageView() {
                return new ImageView(app);
            }

            @Override
            public void jumpToMain() {
                calls.add("jump");
            }

            @Override
            public void finishActivity() {
                calls.add("finish");
            }

            @Override
            public void statistic(String key, String value) {
                calls.add("stat " + value);
            }
        });
    }

    @Test
    public void splashShowsItsTimeThenJumpsOnceAndFinishes() {
        final List<String> calls = new ArrayList<>();
        SplashWorker worker = worker(calls);
        // the 7 s fallback from resume is dropped once the shown image has made the jump
        worker.onResume();
        // with source "error" the splash shows without an image
        worker.onImageReady(null, "error");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals("[]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[jump, stat error]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[jump, stat error, finish]", calls.toString());
    }

    @Test
    public void imageAfterTheFallbackJumpOpensMainNoSecondTime() {
        final List<String> calls = new ArrayList<>();
        SplashWorker worker = worker(calls);
        worker.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        worker.onImageReady(null, "error");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[jump, finish]", calls.toString());
    }
}
