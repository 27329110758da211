package com.alvilin.common.imageloader;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.d.b.m;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.i.j;
import com.bumptech.glide.i_2;
import com.bumptech.glide.l;
import com.bumptech.glide.o;

import java.util.Collections;
import java.util.List;

public abstract class ImageListAdapter<T> extends BaseAdapter  implements g_2.a_2<T> {
    /**
     * The same instance is passed to the scroll listener as its dimension provider.
     */
    protected final j<T> preloadSizeProvider = new j<>();
    protected o requestManager;
    protected c_2 requestOptions;

    ScrollListener scrollListener;

    public ImageListAdapter(Context context) {
        requestManager = d_2.b(context);
        requestOptions = new c_2()
                .a(i_2.HIGH)
                .b()
                .a(false)
                .a(m.b);
    }

    /**
     * Each call creates a new listener. Setting it on a list replaces that list's existing
     * OnScrollListener, which is why callers pass their own through setScrollListener.
     */
    public AbsListView.OnScrollListener createScrollListener(int preloadLimit) {
        return new PreloadScrollListener(this, requestManager, this, preloadSizeProvider, preloadLimit);
    }

    protected abstract T getItemAt(int position);
    protected abstract String getImageUrl(T item);

    @Override // ListPreloader.PreloadModelProvider
    public List<T> a(int position) {
        return Collections.singletonList(getItemAt(position));
    }

    @Override // ListPreloader.PreloadModelProvider
    public l a(T item) {
        return requestManager.a(getImageUrl(item)).a(requestOptions);
    }

    /**
     * Can be called before or after createScrollListener, because the listener is read at each
     * scroll.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
