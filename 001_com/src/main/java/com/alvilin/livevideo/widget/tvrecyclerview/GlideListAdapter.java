/*
 * Adds image preloading with Glide to the base list adapter. Subclasses map a position to its item
 * and an item to its image URL. The adapter then acts as the model provider of the
 * PreloadScrollListener that createScrollListener builds, handing it one item per position and a
 * Glide request built from mRequestManager and mRequestOptions. That listener also forwards each
 * scroll state change to the OnSelectListener set through setListener.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvilin.livevideo.newprogramlist.PreloadScrollListener;
import com.alvilin.livevideo.newprogramlist.SizeTarget;

import java.util.Collections;
import java.util.List;

public abstract class GlideListAdapter<VH extends ItemViewHolder, T>
        extends BaseListAdapter<VH, T>
        implements PreloadScrollListener.PreloadModelProvider<T> {

    protected RequestManager mRequestManager;
    private OnSelectListener mListener;
    /**
     * The same instance goes to every listener that createScrollListener builds.
     */
    protected final SizeTarget<T> mSizeTarget = new SizeTarget<>();
    protected com.bumptech.glide.request.RequestOptions mRequestOptions;

    public GlideListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        mRequestManager = Glide.with(context);
        // DiskCacheStrategy.NONE keeps the preloaded images out of Glide's disk cache.
        mRequestOptions = new com.bumptech.glide.request.RequestOptions()
                .a(Priority.HIGH)// 调整预加载图片的优先级
                .f()
                .a(false)
                .b(DiskCacheStrategy.NONE);
    }

    /**
     * 创建图片预加载监听
     */
    public final RecyclerView.k createScrollListener() {
        return new PreloadScrollListener<T>(mRequestManager, this, mSizeTarget) {
            @Override
            public final void a(RecyclerView recyclerView, int newState) {
                // The base listener's preloading work runs first; the new scroll state value is
                // then passed to onSelect, but only if a listener has been set.
                super.a(recyclerView, newState);
                if (GlideListAdapter.this.mListener != null) {
                    GlideListAdapter.this.mListener.onSelect(newState);
                }
            }
        };
    }

    protected abstract String getImageUrl(T item);

    protected abstract T getItem(int position);

    @Override
    public final List<T> getPreloadItems(int position) {
        // One position yields exactly one model, so the preloader makes one image request per
        // position.
        return Collections.singletonList(getItem(position));
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(T item) {
        String url = getImageUrl(item);
        return mRequestManager.load(url).apply(mRequestOptions);
    }

    public final void setListener(OnSelectListener listener) {
        mListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
