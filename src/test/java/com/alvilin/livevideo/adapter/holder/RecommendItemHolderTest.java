package com.alvilin.livevideo.adapter.holder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendItemHolderTest {

    private static <T extends View> T add(FrameLayout root, T view, int id) {
        view.setId(id);
        root.addView(view);
        return view;
    }

    @Test
    public void butterKnifeBindsTheItemViews() {
        Context context = RuntimeEnvironment.application;
        FrameLayout root = new FrameLayout(context);
        TextView title = add(root, new TextView(context), R.id.title);
        TextView score = add(root, new TextView(context), R.id.score);
        ImageView poster = add(root, new ImageView(context), R.id.poster);
        ImageView vipTag = add(root, new ImageView(context), R.id.vip_tag);

        RecommendItemHolder holder = new RecommendItemHolder(root);
        assertSame(title, holder.title);
        assertSame(score, holder.score);
        assertSame(poster, holder.poster);
        assertSame(vipTag, holder.vipTag);
        assertNull(holder.programTag);

        root.removeView(vipTag);
        try {
            new RecommendItemHolder(root);
            fail("a required view is missing");
        } catch (IllegalStateException expected) {
        }
    }
}
