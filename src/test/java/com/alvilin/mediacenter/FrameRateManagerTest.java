package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A smart decoder's average of five frame-rate samples below 25 asks the player to switch decoders. */
@RunWith(RobolectricTestRunner.class)
public class FrameRateManagerTest {

    private int lowCalls;

    private void feed(FrameRateManager manager, float rate, int times) {
        for (int i = 0; i < times; i++) {
            manager.checkFrameRate(rate);
        }
    }

    @Test
    public void lowAverageIsReportedUntilTheDecoderChanges() {
        FrameRateManager manager = new FrameRateManager(0, true);
        manager.setOnFrameRatECallback(new FrameRateManager.OnFrameRateCallback() {
            @Override
            public void onVideoFrameRateTooLow() {
                lowCalls++;
            }
        });
        // five good samples, then the average (30) restarts the check: nothing reported
        feed(manager, 30f, 6);
        // zero and NaN are not samples
        manager.checkFrameRate(0f);
        manager.checkFrameRate(Float.NaN);
        assertEquals(0, lowCalls);
        // five slow samples: the sixth call averages 12 and reports, and so does the next
        feed(manager, 12f, 7);
        assertEquals(2, lowCalls);
        // decoder 1 (the fallback) is never checked
        manager.setDecoder(1);
        feed(manager, 12f, 7);
        assertEquals(2, lowCalls);
        // a non-smart decoder is never checked either
        FrameRateManager plain = new FrameRateManager(0, false);
        plain.setOnFrameRatECallback(new FrameRateManager.OnFrameRateCallback() {
            @Override
            public void onVideoFrameRateTooLow() {
                lowCalls++;
            }
        });
        feed(plain, 12f, 7);
        assertEquals(2, lowCalls);
    }
}
