package com.alvilin.livevideo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FocusRecyclerViewTest {

    /** In a scrolled row the focused item's view is the one drawn last, on top of its neighbours. */
    @Test
    public void focusedChildOfAScrolledRowDrawsOnTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRecyclerView row = new FocusRecyclerView(activity);
        row.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setFocusable(true);
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        row.setDrawingOrderEnabled(true);
        activity.setContentView(row, new FrameLayout.LayoutParams(400, 100));
        row.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        View focused = row.getChildAt(1);
        focused.requestFocus();
        row.onDraw(new Canvas());
        int count = row.getChildCount();
        assertEquals(focused, row.getChildAt(row.getChildDrawingOrder(count, count - 1)));
    }
}
