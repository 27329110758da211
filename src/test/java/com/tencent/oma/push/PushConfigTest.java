package com.tencent.oma.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {

    @Test
    public void settingsTravelByBundleAndPreferencesWithDefaultsForMissingKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // a fresh configuration equals an empty bundle: missing keys compare as defaults
        assertTrue(PushConfig.equals(new Bundle()));

        Bundle b = new Bundle();
        b.putString(PushConfig.HOST_KEY, "push.example");
        b.putInt(PushConfig.PORT_KEY, 8080);
        b.putString(PushConfig.BID_KEY, "12");
        b.putString(PushConfig.PUSHSWITCH_KEY, "0");
        assertFalse(PushConfig.equals(b));
        PushConfig.set(b);
        assertTrue(PushConfig.equals(b));
        assertEquals("0", PushConfig.getDeviceId());
        assertTrue(PushConfig.print().contains("host=push.example"));

        // store, change in memory, load: the stored values come back
        PushConfig.store(context);
        PushConfig.set(new Bundle());
        assertEquals("", PushConfig.getHost());
        PushConfig.load(context);
        assertEquals("push.example", PushConfig.getHost());
        assertEquals(8080, PushConfig.getPort());
        assertEquals("0", PushConfig.getPushSwitch());
        assertTrue(PushConfig.equals(PushConfig.toBundle()));
    }
}
