/*
 * Base RecyclerView adapter that keeps its own copy of the items and tells Glide what to preload.
 * getPreloadItems maps a position to one item through the subclass getItem, and
 * getPreloadRequestBuilder turns that item into a load of the subclass URL with the shared request
 * options. createPreloader ties the request manager, this adapter and the size provider into a
 * RecyclerViewPreloader, which the caller attaches to the list.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseGlideAdapter<VH extends RecyclerView.ViewHolder, 
		DATA> extends RecyclerView.Adapter<VH> implements ListPreloader.PreloadModelProvider<DATA> {
    protected final List<DATA> items = new ArrayList<DATA>();
    protected final Context context;
    protected final LayoutInflater inflater;
    protected com.bumptech.glide.request.RequestOptions requestOptions;
    protected com.bumptech.glide.RequestManager glideRequests;
    /**
     * Preload sizes come from whatever view is set on this provider.
     */
    protected final com.bumptech.glide.util.ViewPreloadSizeProvider<DATA> preloadSizeProvider = new com.bumptech.glide.util.ViewPreloadSizeProvider<DATA>();
    
    public BaseGlideAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestOptions = new com.bumptech.glide.request.RequestOptions()
                		.a(Priority.HIGH)
            			.f()
            			.a(false)
            			.b(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        glideRequests = Glide.with(this.context);
    }

    public final void setItems(Collection<DATA> items) {
    	// Clearing and then copying means later changes to the caller's collection do not reach
    	// the adapter; a null collection throws at addAll after the old items are already cleared.
    	this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
    
    // Items to preload for the given adapter position.
    @Override
	public final List<DATA> getPreloadItems(int position) {
		// Each position yields exactly one item to preload, which is null if getItem returns null.
		return Collections.singletonList(getItem(position));
	}
    
    protected abstract DATA getItem(int position);

	// Request used to preload the given item.
	@Override
	public final com.bumptech.glide.RequestBuilder<Drawable> getPreloadRequestBuilder(DATA data) {
		 return glideRequests.load(getPreloadUrl(data))
				 	.apply(requestOptions);
	}
	
	protected abstract String getPreloadUrl(DATA data);
	
	public final com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader createPreloader() {
	    return new com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader<>(glideRequests, this, preloadSizeProvider);
	}
}
