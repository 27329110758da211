package com.alvilin.livevideo.recommend;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.alvilin.livevideo.recommend.model.RecommendProgram;
import com.alvilin.livevideo.recommend.widget.StandardProgramItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendAdapterTest {

    private static RecommendProgram program(String title, String score, String extra, String type) {
        RecommendProgram p = new RecommendProgram();
        p.title = title;
        p.score = score;
        p.extra = extra;
        p.type = type;
        p.poster = "http://127.0.0.1/p.jpg";
        return p;
    }

    @Test
    public void showsAtMostTwelveAndBindsTitleScoreLabelAndVipTag() {
        RecommendAdapter adapter = new RecommendAdapter(RuntimeEnvironment.getApplication());
        assertEquals(0, adapter.getItemCount());
        List<RecommendProgram> programs = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            programs.add(program("T" + i, "1", null, null));
        }
        adapter.setPrograms(programs);
        assertEquals(12, adapter.getItemCount());

        programs.clear();
        programs.add(program("Movie", "8.5更新", null, "vip"));
        programs.add(program("Show", "3", "Hot", "VIP"));
        assertEquals(2, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        StandardProgramItemView view = (StandardProgramItemView) holder.itemView;
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Movie", view.getFocusTitleTextView().getText().toString());
        assertEquals("Movie", view.getUnFocusTitleTextView().getText().toString());
        assertEquals("8.5", view.getEpisodeOrGradeTextView().getText().toString());
        assertEquals("8.5", programs.get(0).score);
        assertEquals(View.GONE, view.getRecommendTextView().getVisibility());
        assertEquals(View.VISIBLE, view.getVipTagImageView().getVisibility());

        adapter.onBindViewHolder(holder, 1);
        assertEquals("Hot", view.getRecommendTextView().getText().toString());
        assertEquals(View.VISIBLE, view.getRecommendTextView().getVisibility());
        assertEquals(View.GONE, view.getVipTagImageView().getVisibility());
    }
}
