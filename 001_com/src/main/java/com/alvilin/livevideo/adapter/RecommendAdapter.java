/*
 * Shows ProgramInfo recommendations in a RecyclerView, one RecommendHolder per row. setItems
 * replaces the adapter's own copy of the data. onBindViewHolder hands each row its item and the
 * current focus listener. refreshPosters walks the rows currently attached to the RecyclerView
 * given at construction.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.RecommendHolder;
import com.alvilin.livevideo.program.model.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
  /**
   * The adapter's own list. setItems copies into it, so later changes to the caller's list are not
   * seen.
   */
  private List<ProgramInfo> items = new ArrayList<ProgramInfo>();
  private LayoutInflater inflater;
  private View.OnFocusChangeListener focusListener;
  private RecyclerView recyclerView;

  public RecommendAdapter(Context context, RecyclerView recommendListView) {
    this.inflater = LayoutInflater.from(context);
    this.recyclerView = recommendListView;
  }

  /**
   * A null list clears all rows.
   */
  public void setItems(List<ProgramInfo> items) {
    this.items.clear();
    if (items != null) {
      this.items.addAll(items);
    }
    notifyDataSetChanged();
  }

  /**
   * Only rows bound after this call receive the listener.
   */
  public void setFocusListener(View.OnFocusChangeListener listener) {
    focusListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    View view = inflater.inflate(R.layout.video_recommend_item_layout, parent, false);
    return new RecommendHolder(view);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Only children currently attached are visited. A selected child gets onItemSelected before its
   * poster is refreshed.
   */
  public void refreshPosters() {
    if (recyclerView != null) {
      for (int index = 0; index < recyclerView.getChildCount(); index++) {
        View view = recyclerView.getChildAt(index);
        RecommendHolder holder = (RecommendHolder) recyclerView.getChildViewHolder(view);
        if (view.isSelected()) {
          holder.onItemSelected();
        }
        holder.refreshPoster();
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder != null) {
      RecommendHolder viewHolder = (RecommendHolder) holder;
      viewHolder.setItemData(items.get(position));
      if (focusListener != null) {
        viewHolder.setOnFocusChangeListener(focusListener);
      }
    }
  }

  @Override
  public int getItemCount() {
    if (items == null) {
      return 0;
    }
    return items.size();
  }
}
