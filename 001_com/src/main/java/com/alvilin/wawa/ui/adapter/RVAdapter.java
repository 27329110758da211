package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The wawa lists' adapter: its own copy of the items, grown page by page, each bound by its
 * holder; pictures load through Glide as the screens load theirs.
 */
public abstract class RVAdapter<T> extends RecyclerView.Adapter<RVHolder<T>> {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final List<T> mData = new ArrayList<T>();
    protected RequestManager mRequestManager;
    protected RequestOptions mOptions;

    public RVAdapter(Context context, List<T> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (data != null) {
            mData.addAll(data);
        }
        mRequestManager = Glide.with(context.getApplicationContext());
        mOptions = new RequestOptions().priority(Priority.HIGH).centerInside()
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getDataSize() {
        return mData.size();
    }

    public void setData(List<T> data) {
        mData.addAll(data);
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clear() {
        mData.clear();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(RVHolder<T> holder, int position) {
        holder.bindData(mData.get(position), position);
    }
}
