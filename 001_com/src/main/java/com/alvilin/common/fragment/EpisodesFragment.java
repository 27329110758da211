/*
 * Shows a program's episodes by inflating a layout that contains an EpisodesLayout and passing
 * episode pages, episode lists and selection on to it; program lists are ignored. When the host is
 * a ProgramInfoActivity, onAttach takes it as the EpisodesListener and onCreateView hands that
 * listener to the layout, so attachment must come first. isEmpty and every setter use the layout
 * created in onCreateView, so they need the view to exist.
 */
package com.alvilin.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.PageResult;
import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.EpisodesLayout;

import java.util.List;

/**
 * ProgramInfo tab content fragment showing the episodes.
 *
 */
public final class EpisodesFragment extends BaseProgramFragment {
    private EpisodesLayout episodesLayout;
    private EpisodesLayout.EpisodesListener listener;

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProgramInfoActivity) {
            // The cast requires a ProgramInfoActivity to implement EpisodesListener; any other
            // activity leaves listener null, and the layout then gets no listener.
            listener = (EpisodesLayout.EpisodesListener) activity;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, 
            Bundle savedInstanceState) {
    	ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_episodes,
    			root, false);
    	episodesLayout =
    			(EpisodesLayout) view.findViewById(R.id.episodes_layout);
        if (listener != null) {
        	episodesLayout.setEpisodesListener(listener);
        }
        // Scaling runs after inflation, so ViewScaler resizes the root's layout params and those
        // of its children.
        ViewScaler.scaleLayoutParams(view);
        ViewScaler.scaleChildrenLayout(view);
        return view;
    }

   
    @Override
    public final boolean isEmpty() {
    	return episodesLayout.isEmpty();
    }
    
    @Override
    public final void setProgramList(PageResult<ProgramGroup> programs, boolean isLast) {
    }
    
    @Override
    public final void setEpisodePage(PageResult<Episode> episodes,
            int position, int pageSize, boolean delay) {
    	episodesLayout.setEpisodePage(episodes, position, pageSize, delay);
    }

    @Override
    public final void setEpisodeList(List<Episode> episodes, int position) {
    	episodesLayout.setEpisodeList(episodes, position);
    }

    @Override
    public final void selectEpisode(int position, boolean success) {
        episodesLayout.selectEpisode(position, success);
    }
}
