/*
 * Keeps its own list of ProgramInfo and binds each position to a RecommendHolder inflated from
 * recommend_item_view. setData clears and refills that list, then calls c(). Item ids equal
 * positions, so an id follows the slot rather than the program in it. refreshVisibleItems walks
 * only the children the RecyclerView currently has attached.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.RecommendHolder;
import com.alvilin.livevideo.program.data.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

public final class RecommendAdapter2 extends RecyclerView.a_2 {

	/**
	 * The adapter's own list: setData copies references into it, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	private List<ProgramInfo> items = new ArrayList<ProgramInfo>();
	private Context context;
	private LayoutInflater inflater;

	private View.OnFocusChangeListener focusChangeListener;
	private RecyclerView recyclerView;

    private ImageLoader itemListener;

	public RecommendAdapter2(Context context,
			RecyclerView recyclerView, ImageLoader itemListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
		this.recyclerView = recyclerView;
		this.itemListener = itemListener;
    }

	public final void setData(List<ProgramInfo> programInfos) {
		items.clear();
		// A null list leaves the adapter empty.
		if (programInfos != null) {
			items.addAll(programInfos);
		}

		c();
	}

	@Override
	public final RecyclerView.ViewHolder a(ViewGroup parent) {
		View root = inflater.inflate(R.layout.recommend_item_view, parent, false);
		return new RecommendHolder(root);
	}

	@Override
	public final void a(RecyclerView.ViewHolder holder, int position) {
		// The position must lie within items, or get throws.
		if (holder != null) {
			((RecommendHolder) holder).setItemData(items.get(position));
			// A listener reaches only holders bound after it is set; holders bound earlier keep
			// their old one until rebound.
			if (focusChangeListener != null) {
				((RecommendHolder) holder)
						.setOnFocusChangeListener(focusChangeListener);
			}
		}
	}

	@Override
	public final long a(int position) {
		// For example, the item at position 3 has id 3 whatever program it shows.
		return position;
	}

	@Override
	public final int a() {
		return (items == null) ? 0 : items.size();
	}

	public final void setOnFocusChangeListener2(View.OnFocusChangeListener l) {
		focusChangeListener = l;
	}

	public final void refreshVisibleItems() {
		if (recyclerView != null) {
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				View child = recyclerView.getChildAt(i);
				// The cast assumes every attached child's holder is a RecommendHolder.
				RecommendHolder holder = (RecommendHolder) recyclerView
						.getChildViewHolder(child);
				// A selected child gets onItemSelected before its poster is refreshed.
				if (child.isSelected()) {
					holder.onItemSelected();
				}
				holder.refreshPoster();
			}
		}
	}
}
