package com.alvilin.launcher.newui.module;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.l;
import com.bumptech.glide.o;
import com.alvilin.launcher.newui.image.ImageLoadManager;

import java.util.List;

/**
 * Leanback bridge adapter that also supplies rows of items and image requests to
 * PreloadScrollListener.
 */
public abstract class ModuleAdapter<T> extends ItemBridgeAdapter implements PreloadScrollListener.ItemSource<T> {
    protected o requestManager;
    protected com.bumptech.glide.g.c_2 options;
    protected com.alvilin.livevideo.newprogramlist.ProgramListPreloader.PreloadSizeProvider<T> dataProvider;

    ScrollListener scrollListener;

    /**
     * Shares the loader's request manager, options and size holder with preloading.
     * loader.getLoader() must be non-null.
     */
    public ModuleAdapter(ImageLoadManager loader, ArrayObjectAdapter adapter) {
        super(adapter, null);
        requestManager = loader.getLoader().requestManager;
        options = loader.getLoader().getOptions();
        dataProvider = loader.getLoader().getCache();
    }

    /**
     * Passes itself as both owner and item source; preloadCount also sizes the listener's target
     * pool.
     */
    public RecyclerView.OnScrollListener createScrollListener(int preloadCount, int windowSize) {
        return new ModuleScrollListener(this, requestManager, this, dataProvider, preloadCount, windowSize);
    }

    public List<T> getItems(int row) {
        return loadItems(row);
    }

    /**
     * The request is returned unstarted; the caller supplies the target.
     */
    public l buildRequest(T t) {
        return requestManager.a(getImageUrl(t))
                .a(options)
                .a(new NoopRequestListener(this));
    }

    protected abstract List<T> loadItems(int row);

    protected abstract String getImageUrl(T t);

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(RecyclerView recyclerView, int newState);
    }
}
