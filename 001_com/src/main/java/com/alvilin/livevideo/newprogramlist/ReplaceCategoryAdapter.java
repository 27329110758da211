package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.newprogramlist.widget.FilterItemLableFilter;
import com.alvilin.livevideo.program.model.CategoryData;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseCategoryAdapter;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseViewHolder;

import java.util.List;

public class ReplaceCategoryAdapter extends BaseCategoryAdapter {

    private Context context;

    public ReplaceCategoryAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, int position) {
        View view = holder.itemView;
        // Item views of any other class get no data bound.
        if (view instanceof FilterLabelItemView) {
            ((FilterLabelItemView) view).setData((CategoryData.Item) getData().get(position));
        } else if (view instanceof FilterItemLableFilter) {
            ((FilterItemLableFilter) view).setText(((CategoryData.Item) getData().get(position)).title);
        }
    }

    @Override
    protected void onItemRecycled(BaseViewHolder holder) {
    }

    /**
     * Filter items share type 200. Every other item uses its own position as its type, and
     * onCreateViewHolder maps all of those to the content layout.
     */
    @Override
    public int getItemViewType(int position) {
        Log.i("ReplaceCategoryAdapter", position + "===size ===" + ((CategoryData.Item) getData().get(position)).action);
        boolean isFilter = false;
        if (getData().size() > position) {
            String action = ((CategoryData.Item) getData().get(position)).action;
            if (!StringUtil.isEmpty(action) && action.equals("filter")) {
                isFilter = true;
            }
        }
        return isFilter ? 200 : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Type 200 gets the filter layout and holder. Any other type gets the content layout.
        if (viewType == 200) {
            View view = LayoutInflater.from(context).inflate(2131492974, parent, false);
            viewHolder = new ViewHolderFilter(view);
        } else {
            View view = LayoutInflater.from(context).inflate(2131492973, parent, false);
            viewHolder = new ViewHolderContent(view);
        }
        return viewHolder;
    }

    public class ViewHolderContent extends BaseViewHolder implements View.OnClickListener {

        public ViewHolderContent(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) if the holder is no longer
            // bound, and that value is passed on as is.
            if (itemListener != null) itemListener.onItemClick(v, getAdapterPosition());
        }
    }

    public class ViewHolderFilter extends BaseViewHolder implements View.OnClickListener {
        public ViewHolderFilter(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) itemListener.onItemClick(v, getAdapterPosition());
        }
    }

}
