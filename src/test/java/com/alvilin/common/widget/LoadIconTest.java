package com.alvilin.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadIconTest {

    @Test
    public void speedShownInKbOrMb() {
        LoadIcon icon = new LoadIcon(RuntimeEnvironment.getApplication());
        TextView speed = new TextView(RuntimeEnvironment.getApplication());
        speed.setId(R.id.speed_text);
        speed.setVisibility(View.GONE);
        icon.addView(speed);
        icon.onFinishInflate();

        icon.setSpeed(512.9f);
        assertEquals("512KB/s", speed.getText().toString());
        assertEquals(View.VISIBLE, speed.getVisibility());
        icon.setSpeed(1536f);
        assertEquals("1.5MB/s", speed.getText().toString());
    }
}
