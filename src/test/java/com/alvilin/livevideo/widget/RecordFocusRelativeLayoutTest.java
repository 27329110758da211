package com.alvilin.livevideo.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecordFocusRelativeLayoutTest {

    /** The remembered way back leads to a view hidden since; the key moves on to the next one. */
    @Test
    public void hiddenRememberedNeighbourIsPassedOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordFocusRelativeLayout row = new RecordFocusRelativeLayout(activity);
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(activity);
            items[i].setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 50);
            params.leftMargin = i * 200;
            row.addView(items[i], params);
        }
        activity.setContentView(row);
        ShadowLooper.idleMainLooper();
        items[1].requestFocus();
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(items[2].isFocused());
        items[1].setVisibility(View.GONE);
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(items[0].isFocused());
    }
}
