/*
 * Handles a tap on a bilingual episode row. It reports the row's current adapter position to the
 * adapter's listener, if one is set, then moves the selection state shared with
 * BilingualEpisodesAdapter to the tapped row.
 */
package com.alvilin.livevideo.adapter;

import android.view.View;

import com.alvilin.livevideo.adapter.holder.BilingualHolder;

final class BilingualItemClickListener implements View.OnClickListener {
	
    final BilingualHolder holder;
	final BilingualEpisodesAdapter adapter;
	
	BilingualItemClickListener(BilingualEpisodesAdapter adapter, BilingualHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		com.networkbench.agent.impl.l.b_2.a(v);
		if (adapter.listener != null) {
			adapter.listener.onEpisodeChange(holder.getAdapterPosition());
		}
		// The position is read at click time, so it reflects any moves since the row was bound.
		adapter.selectedIndex = holder.getAdapterPosition();
		if (adapter.selectedView != null) {
			adapter.selectedView.setSelected(false);
		}
		
		holder.itemView.setSelected(true);
		adapter.selectedView = holder.itemView;
		com.networkbench.agent.impl.l.b_2.a();
	}
}
