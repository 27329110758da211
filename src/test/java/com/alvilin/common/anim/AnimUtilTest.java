package com.alvilin.common.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.alvilin.common.anim.animators.ZoomScaleInAnimator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimUtilTest {

    @Test
    public void focusZoomPlaysToItsEnd() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setScaleX(0.5f);
        ZoomScaleInAnimator zoom = new ZoomScaleInAnimator();
        zoom.setYTranslation(-8f);
        AnimUtil.AnimUtilString handle = AnimUtil.with(zoom).duration(100).playOn(view);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertFalse(handle.isRunning());
        assertEquals(1.1f, view.getScaleX(), 0.001f);
        assertEquals(1.1f, view.getScaleY(), 0.001f);
        assertEquals(-8f, view.getTranslationY(), 0.001f);

        // Stopping with reset puts the view back.
        AnimUtil.with(ZoomScaleInAnimator.class).duration(100).playOn(view).stop(true);
        assertEquals(1f, view.getScaleX(), 0.001f);
    }
}
