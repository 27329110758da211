/*
 * RecyclerView adapter over a raw list of RecommendList.RecommendItem entries. Items whose action
 * is "filter" get view type 200 and the filter layout. Every other item uses its own position as
 * its view type and gets the plain category layout. Both holder kinds pass clicks, with the
 * adapter position, to the shared listener field.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.newprogramlist.widget.FilterItemLableFilter;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;

import java.util.List;

public class ReplaceCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    List items;
    /**
     * Click callback set from outside; while it is null, clicks are ignored.
     */
    TvDataAdapter.ItemEventListener listener;

    public ReplaceCategoryAdapter(Context context, List data) {
        this.items = data;
        this.context = context;
    }

    public List getItems() {
        return items;
    }

    /**
     * Returns the same list as getItems; binding and view typing read through this method.
     */
    public List getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Binds by the view's class, not by the view type: FilterLabelItemView gets the whole
        // item, and FilterItemLableFilter gets only its title.
        if (view instanceof FilterLabelItemView) {
            ((FilterLabelItemView) view).setData((RecommendList.RecommendItem) getData().get(position));
        } else if (view instanceof FilterItemLableFilter) {
            ((FilterItemLableFilter) view).setText(((RecommendList.RecommendItem) getData().get(position)).title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("ReplaceCategoryAdapter", position + "===size ===" + ((RecommendList.RecommendItem) getData().get(position)).action);
        boolean isFilter = false;
        if (getData().size() > position) {
            String action = ((RecommendList.RecommendItem) getData().get(position)).action;
            if (!StringUtil.isEmpty(action) && action.equals("filter")) {
                isFilter = true;
            }
        }
        // Non-filter items use their position as the view type, so each one gets a distinct type.
        // Example: a plain item at position 3 gets type 3, and a filter item at position 3 gets
        // 200.
        return isFilter ? 200 : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only type 200 inflates the filter layout; every other type, including the position-based
        // ones, gets the category item layout.
        if (viewType == 200) {
            View view = LayoutInflater.from(context).inflate(R.layout.program_category_filter_item, parent, false);
            viewHolder = new ViewHolderFilter(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.program_category_item, parent, false);
            viewHolder = new ViewHolderContent(view);
        }
        return viewHolder;
    }

    public class ViewHolderContent extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolderContent(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which can differ from the position it
            // was bound at after the data changes.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Filter holder; it forwards clicks the same way as the content holder.
     */
    public class ViewHolderFilter extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolderFilter(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

}
