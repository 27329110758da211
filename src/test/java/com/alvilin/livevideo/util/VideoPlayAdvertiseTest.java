package com.alvilin.livevideo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayAdvertiseTest {

    private static VideoPlayAdvertise ad(String json) {
        return new Gson().fromJson(json, VideoPlayAdvertise.class);
    }

    private static final String IMAGE = "\"content\":{\"category\":\"image\",\"url\":\"http://localhost/ad.png\"}";

    @Test
    public void onlyCompleteAdsAreAcceptedAndPlaced() throws Exception {
        VideoPlayAdvertise window = ad("{\"type\":\"bay_window\",\"ad_id\":\"a1\",\"start_time\":\"30\",\"show_time\":\"15\"," + IMAGE + "}");
        assertTrue(window.parseAdvertise(new JSONObject("{\"right\":40,\"bottom\":20}")));
        assertEquals(30L, window.getStartMillis());
        assertEquals(15L, window.getShowMillis());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, window.getPosition().gravity);
        assertEquals(40, window.getPosition().x);
        assertEquals(20, window.getPosition().y);

        VideoPlayAdvertise pause = ad("{\"type\":\"pause\",\"ad_id\":\"a2\"," + IMAGE + "}");
        assertTrue(pause.parseAdvertise(new JSONObject("{\"left\":1,\"right\":2,\"top\":3,\"bottom\":4}")));
        assertEquals(Gravity.CENTER, pause.getPosition().gravity);
        assertTrue(pause.parseAdvertise(null));

        // a window ad needs its times, every ad an id and an image, and the type must be known
        assertFalse(ad("{\"type\":\"bay_window\",\"ad_id\":\"a1\",\"show_time\":\"15\"," + IMAGE + "}").parseAdvertise(null));
        assertFalse(ad("{\"type\":\"pause\"," + IMAGE + "}").parseAdvertise(null));
        assertFalse(ad("{\"type\":\"pause\",\"ad_id\":\"a2\",\"content\":{\"category\":\"video\",\"url\":\"u\"}}").parseAdvertise(null));
        assertFalse(ad("{\"type\":\"banner\",\"ad_id\":\"a3\"," + IMAGE + "}").parseAdvertise(null));
        assertNull(ad("{\"type\":\"banner\"}").getTypeId());
    }
}
