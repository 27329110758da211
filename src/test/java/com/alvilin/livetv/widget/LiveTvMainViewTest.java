package com.alvilin.livetv.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.livetv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTvMainViewTest {

    @Test
    public void barButtonsReachTheActivitysClickCases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.livetv, null);
        final List<Integer> clicked = new ArrayList<Integer>();
        // as TvUiActivity wires itself, whose onClick switches on these ids
        ((LiveTvMainView) root.findViewById(R.id.videoview)).setOnClickListenerForChilds(new View.OnClickListener() {
            public void onClick(View v) { clicked.add(v.getId()); }
        });
        for (int bar : new int[]{R.id.program_view, R.id.livetv_top_view, R.id.livetv_bottom_view}) {
            ViewGroup group = (ViewGroup) root.findViewById(bar);
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).performClick();
            }
        }
        assertEquals(Arrays.asList(R.id.menu_button, R.id.channel_list_button, R.id.user_switch_portrait,
                R.id.menu_button, R.id.user_switch_landscape), clicked);
    }
}
