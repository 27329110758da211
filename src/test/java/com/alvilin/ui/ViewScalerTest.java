package com.alvilin.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewScalerTest {

    @After
    public void restore() {
        DisplayConstants.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scalesDesignPixelsToTheScreen() {
        // 1920x1080 at density 1: the 1280x720 design grows by 1.5.
        screen(1920, 1080, 1f);
        assertEquals(45, ViewScaler.scaleWidth(30));
        assertEquals(45, ViewScaler.scaleHeight(30));
        assertEquals(0, ViewScaler.scaleWidth(0));
        assertEquals(0, ViewScaler.scaleFloatPixels(-3f));
        assertEquals(30, ViewScaler.toBaseDensityPixels(30));

        // Density 2: pixels are read as dp first, and a positive size never vanishes.
        screen(1920, 1080, 2f);
        assertEquals(23, ViewScaler.scaleWidth(30));
        screen(1920, 1080, 4f);
        assertEquals(1, ViewScaler.scaleWidth(1));

        View child = new View(RuntimeEnvironment.getApplication());
        child.setLayoutParams(new ViewGroup.MarginLayoutParams(200, 100));
        screen(1920, 1080, 1f);
        ViewScaler.scaleLayoutParams(child);
        assertEquals(300, child.getLayoutParams().width);
        assertEquals(150, child.getLayoutParams().height);

        // Screen-to-design ratio equal to the density: nothing is scaled.
        screen(1920, 1080, 1.5f);
        child.setLayoutParams(new ViewGroup.MarginLayoutParams(200, 100));
        ViewScaler.scaleLayoutParams(child);
        assertEquals(200, child.getLayoutParams().width);
    }

    private static void screen(int width, int height, float density) {
        DisplayConstants.screenWidth = width;
        DisplayConstants.screenHeight = height;
        DisplayConstants.density = density;
    }
}
