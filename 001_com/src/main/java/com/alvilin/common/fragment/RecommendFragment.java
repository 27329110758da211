/*
 * Shows recommended programs in a grid backed by a RecommendAdapter, a ProgramListAdapter with its
 * own item layout. onAttach takes the ProgramInfoActivity as the item click listener and gets a
 * CacheManager from it to build the adapter; onCreateView then wires the grid to both.
 * setProgramList replaces the adapter content, and the episode setters do nothing. Outside touch
 * mode the fragment watches the grid's focus and moves the selection to the first item.
 */
package com.alvilin.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.PageResult;
import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.common.manager.CacheManager;
import com.alvilin.common.widget.BaseGridView;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramListAdapter;

import java.util.List;

/**
 * ProgramInfo tab content fragment showing recommended programs.
 *
 */
public final class RecommendFragment extends BaseProgramFragment implements View.OnFocusChangeListener  {
    /**
     * Created only in onAttach when the host is a ProgramInfoActivity; isEmpty and setProgramList
     * use it without a null check.
     */
    RecommendAdapter adapter;
    BaseGridView gridView;
    AdapterView.OnItemClickListener itemClickListener;

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProgramInfoActivity) {
            itemClickListener = (AdapterView.OnItemClickListener) activity;
            // The CacheManager returned by bindBackendService is passed to the adapter's
            // constructor.
            CacheManager cm =
                    ((ProgramInfoActivity) activity).bindBackendService();
            adapter = new RecommendAdapter(activity, cm);
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, 
            Bundle savedInstanceState) {
    	ViewGroup view = 
    			(ViewGroup) inflater.inflate(R.layout.layout_program_recommend,
    					root, false);
    	gridView = (BaseGridView) view.findViewById(R.id.featured);
    	// The spacing dimension is scaled by ViewScaler first, and the int cast drops any
    	// fractional pixels.
    	int spacing = ViewScaler.scaleWidth(
    			(int)getResources().getDimension(R.dimen.info_gridview_spacing));
    	gridView.setHorizontalSpacing(spacing);
        // The grid starts not focusable; setProgramList can make it focusable in touch mode,
        // depending on isLast.
        gridView.setFocusable(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // The focus listener is registered only when the view is not in touch mode, where key
        // navigation applies.
        if (!view.isInTouchMode()) {
            gridView.setOnFocusChangeListener(this);
        }
        return view;
    }

    public final class RecommendAdapter extends ProgramListAdapter {
        public RecommendAdapter(Context c, CacheManager cm) {
            super(c, cm);
        }
        @Override
        protected final int getItemLayout() {
            return R.layout.recommend_program_item;
        }
    }
   
    @Override
    public final boolean isEmpty() {
    	return adapter.getCount() == 0;
    }
    
    @Override
    public final void setProgramList(PageResult<ProgramGroup> programs, boolean isLast) {
    	// Clearing before appending makes each call replace the shown list instead of adding to
    	// it.
    	adapter.clearPrograms();
    	adapter.appendPrograms(programs);
    	View view = getView();
    	// getView returns null before onCreateView or after the view is destroyed, and gridView is
    	// then left alone. For example, isLast true makes the grid not focusable in touch mode,
    	// while false makes it focusable.
    	if (view != null && !view.isInTouchMode()) {
    	    gridView.setFocusableInTouchMode(!isLast);
    	}
    }
    
    @Override
    public final void setEpisodePage(PageResult<Episode> episodes,
            int position, int pageSize, boolean delay) {
    }

    @Override
    public final void setEpisodeList(List<Episode> episodes, int position) {
    }

    @Override
    public final void selectEpisode(int position, boolean success) {
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // When the grid gains focus with no active selection, the first item is selected, so key
        // navigation starts at position 0.
        if (hasFocus && !gridView.isSelectionActive()) {
            gridView.setSelection(0);
        }
    }
}
