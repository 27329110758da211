package com.alvilin.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources, made by aapt from res/, reach the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        assertEquals(0x7f0c001e, id);
        assertEquals("Alvilin Live", context.getString(id));
    }
}
