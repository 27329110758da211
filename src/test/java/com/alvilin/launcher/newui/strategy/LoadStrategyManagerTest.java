package com.alvilin.launcher.newui.strategy;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.alvilin.launcher.newui.controller.PreLoadController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadStrategyManagerTest {

    @Test
    public void tabPageImagesPauseWhileScrolling() {
        final List<String> calls = new ArrayList<String>();
        // as NewUIFragment sets up a tab page
        LoadStrategyManager manager = new LoadStrategyManager();
        manager.setStrategyType(PreLoadController.getInstance().getSelectedIndex());
        manager.setListener(new LoadImageListener() {
            public void onLoadImagePause() { calls.add("pause"); }
            public void onLoadImageResume() { calls.add("resume"); }
        });
        manager.dispatchScrollStart(RecyclerView.SCROLL_STATE_DRAGGING);
        manager.dispatchScrollStart(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("[pause, resume]", calls.toString());
    }
}
