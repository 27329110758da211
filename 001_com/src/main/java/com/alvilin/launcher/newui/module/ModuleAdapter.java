/*
 * Base ItemBridgeAdapter for module rows whose images are preloaded while the grid scrolls. It
 * borrows the RequestManager, options and size holder of the GlideImageLoader inside an
 * ImageLoadManager. createScrollListener builds a ModuleScrollListener that calls back into
 * getItems and buildRequest. Subclasses supply the items of a row and the image URL of an item,
 * and setScrollListener lets outside code hear scroll state changes.
 */
package com.alvilin.launcher.newui.module;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.launcher.newui.image.ImageLoadManager;

import java.util.List;

public abstract class ModuleAdapter<T> extends ItemBridgeAdapter implements PreloadScrollListener.ItemSource<T> {
    protected RequestManager requestManager;
    protected RequestOptions options;
    protected com.alvilin.livevideo.newprogramlist.PreloadScrollListener.PreloadSizeProvider<T> dataProvider;

    /**
     * Package-private so ModuleScrollListener can forward scroll states to it; null means nothing
     * is forwarded.
     */
    ScrollListener scrollListener;

    public ModuleAdapter(ImageLoadManager loader, ArrayObjectAdapter adapter) {
        super(adapter, null);
        // The three fields are taken once from the wrapped GlideImageLoader, which must not be
        // null.
        requestManager = loader.getLoader().requestManager;
        options = loader.getLoader().getOptions();
        dataProvider = loader.getLoader().getCache();
    }

    /**
     * The adapter is passed both as owner, for the scroll callback, and as item source.
     * dataProvider is read at this moment, so call this before anything sets it to null.
     */
    public RecyclerView.OnScrollListener createScrollListener(int preloadCount, int windowSize) {
        return new ModuleScrollListener(this, requestManager, this, dataProvider, preloadCount, windowSize);
    }

    public List<T> getItems(int row) {
        return loadItems(row);
    }

    /**
     * Uses the loader's preset options and a listener that leaves Glide's default handling
     * untouched.
     */
    public RequestBuilder buildRequest(T t) {
        return requestManager.load(getImageUrl(t))
                .apply(options)
                .listener(new NoopRequestListener(this));
    }

    /**
     * May return null, and the preload loop then skips that row.
     */
    protected abstract List<T> loadItems(int row);

    protected abstract String getImageUrl(T t);

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(RecyclerView recyclerView, int newState);
    }
}
