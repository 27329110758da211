package com.alvilin.livevideo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeHelperTest {

    private int updates;

    private static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    @Test
    public void muteKeepsTheLevelThatKeysRestore() {
        VolumeHelper helper = new VolumeHelper(RuntimeEnvironment.getApplication());
        helper.setListener(() -> updates++);
        int max = helper.getMaxLevel();

        helper.setLevel(5);
        assertEquals(5, helper.getCurrentLevel());
        assertTrue(helper.handleKey(key(KeyEvent.KEYCODE_VOLUME_MUTE)));
        assertTrue(helper.isMuted());
        helper.increaseVolume();                  // up while muted restores the old level
        assertEquals(5, helper.getCurrentLevel());
        helper.muteVolume();
        helper.muteVolume();                      // mute again toggles back
        assertEquals(5, helper.getCurrentLevel());
        assertTrue(helper.handleKey(key(KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, helper.getCurrentLevel());

        helper.setLevel(max + 10);                // clamped
        assertEquals(max, helper.getCurrentLevel());
        assertEquals(7, updates);
        assertFalse(helper.handleKey(key(KeyEvent.KEYCODE_DPAD_UP)));
        assertFalse(VolumeHelper.isVolumeKey(key(KeyEvent.KEYCODE_ENTER)));
    }
}
