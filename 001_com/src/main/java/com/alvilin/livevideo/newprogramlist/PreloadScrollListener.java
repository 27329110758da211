package com.alvilin.livevideo.newprogramlist;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;

import java.util.List;
import java.util.Queue;

/**
 * 滑动停止时，按滑动方向预加载可见范围之外的图片。
 *
 * @param <T> the type of model that will be loaded into the view corresponding to this recycler
 */
public class PreloadScrollListener<T> extends RecyclerView.OnScrollListener {

    private final PreloadModelProvider<T> modelProvider;
    private final PreloadSizeProvider<T> sizeProvider;
    private final RequestManager requestManager;
    private final int maxPreload;
    private final TargetPool targetPool;

    // Item count of the layout manager when scrolling last stopped.
    private int itemCount;

    // The indices from start to end (non-inclusive) have been preloaded by this Preloader
    private int prevStartIndex;
    private int prevEndIndex;

    /**
     * First visible position at the last idle; compared with the next idle to pick the scroll
     * direction.
     */
    private int lastFirstVisible;
    private boolean scrollingDown = true;

    public PreloadScrollListener(RequestManager requestManager, PreloadModelProvider<T> modelProvider, PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        this.requestManager = requestManager;
        this.modelProvider = modelProvider;
        this.sizeProvider = sizeProvider;
        this.maxPreload = maxPreload;

        // one target more than maxPreload
        targetPool = new TargetPool(maxPreload + 1);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        //do nothing
    }

    /**
     * 判断滑动的方向，决定需要preload的项，如果改变了滑动方向，需要把未加载的图片取消掉。
     * 最后确定需要preload的项可根据上次preload的项和做大的preload范围（maxPreload）来确定。
     *
     * @param firstVisibleItem 滑动方向上最后一个可见项的索引
     * @param newScrollingDown 是否向下滑动
     */
    private void updatePreload(int firstVisibleItem, boolean newScrollingDown) {
        if (scrollingDown != newScrollingDown) {
            //改变了滑动方向，取消之前preload的项
            scrollingDown = newScrollingDown;
            // Takes maxPreload targets from the ring sized 0 by 0 and passes each to
            // requestManager. prevStartIndex and prevEndIndex are kept.
            for (int i = 0; i < maxPreload; i++) {
                requestManager.clear(targetPool.obtain(0, 0));
            }
        }

        //应该preload到哪项
        int nextScrollStartIndex = firstVisibleItem + (scrollingDown ? maxPreload : -maxPreload);
        final int toStartIndex;
        final int toEndIndex;
        //start,end用来计算最终需要preload的范围
        if (firstVisibleItem < nextScrollStartIndex) {
            toStartIndex = Math.max(prevEndIndex, firstVisibleItem);
            toEndIndex = nextScrollStartIndex;
        } else {
            toStartIndex = nextScrollStartIndex;
            toEndIndex = Math.min(prevStartIndex, firstVisibleItem);
        }

        // min holds the end and max the start of the range, both capped at itemCount. The start is
        // also floored at 0, so an empty or inverted range preloads nothing.
        final int min = Math.min(itemCount, toEndIndex);
        final int max = Math.min(itemCount, Math.max(0, toStartIndex));
        if (firstVisibleItem < nextScrollStartIndex) {
            // increasing positions, preload indices max, max + 1, etc.
            for (int i = max; i < min; i++) {
                final List<T> items = ((TvDataAdapter) modelProvider).getPageItems(i);
                preloadItems(items, i, true);
            }
        } else {
            // decreasing positions, preload indices min - 1, min - 2, etc.
            for (int i = min - 1; i >= max; i--) {
                final List<T> items = ((TvDataAdapter) modelProvider).getPageItems(i);
                preloadItems(items, i, false);
            }
        }
        // Recording the range lets the next call in the same direction start after what was
        // already preloaded.
        prevStartIndex = max;
        prevEndIndex = min;
    }

    private void preloadItems(List<T> items, int adapterPosition, boolean increasing) {
        final int count = items.size();
        // Going up, a page's items are visited last to first. perItemPosition stays each item's
        // index in the list either way.
        if (increasing) {
            for (int i = 0; i < count; i++) {
                preloadItem(items.get(i), adapterPosition, i);
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                preloadItem(items.get(i), adapterPosition, i);
            }
        }
    }

    /**
     * modelProvider must be a TvDataAdapter, or the cast throws. dimensions holds {width, height}.
     */
    private void preloadItem(T item, int adapterPosition, int perItemPosition) {
        final int[] dimensions = sizeProvider.getPreloadSize(item, adapterPosition, perItemPosition);
        if (dimensions == null) {
            // sizeProvider requested that we skip this item.
            return;
        }
        ((TvDataAdapter) modelProvider).loadImage(item).into(targetPool.obtain(dimensions[0], dimensions[1]));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Log.i("PreloaderRecycler", "onScrollStateChanged-->");
        // Preloading is decided only when scrolling stops, and only for LinearLayoutManager
        // subclasses.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int itemcount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                // For downward scrolling, size + firstVisibleItem equals lastVisibleItem. Example:
                // visible 10..15 passes 15.
                int size = lastVisibleItem - firstVisibleItem;
                itemCount = itemcount;
                // An unchanged first visible position triggers no preload, but lastFirstVisible is
                // still updated.
                if (firstVisibleItem > lastFirstVisible) {
                    updatePreload(size + firstVisibleItem, true);
                } else if (firstVisibleItem < lastFirstVisible) {
                    updatePreload(firstVisibleItem, false);
                }
                lastFirstVisible = firstVisibleItem;
            }
        }
    }

    /**
     * Source of the items to preload; the instance passed in must be a {@link TvDataAdapter}.
     *
     * @param <U> The type of the items that will be preloaded.
     */
    public interface PreloadModelProvider<U> {
        /** The items shown at the given adapter position. */
        List<U> getPageItems(int position);

        /** The request that loads the image of the given item. */
        RequestBuilder loadImage(U item);
    }

    /**
     * An interface for interacting with the sizes of images to preload.
     *
     * @param <T> The type of the items that will be preloaded.
     */
    public interface PreloadSizeProvider<T> {
        /**
         * Given an item at the given position, return the dimensions that should be used to preload an
         * image at the given position.
         *
         * @param item   The adapter item.
         * @param perItemAdapterPosition The position of the item of this data type within it's items in the adapter.
         * @param perItemPosition        The position of the item of this data type within the list of items to be preloaded.
         * @return An int[] with two elements {width, height}, or null if this preloader would like to skip preloading this
         * item.
         */
        @Nullable
        int[] getPreloadSize(T item, int perItemAdapterPosition, int perItemPosition);
    }

    /**
     * Holds a fixed ring of preload targets that are reused for the preload requests.
     */
    private static final class TargetPool {
        private final Queue<PreloadTarget> queue;

        public TargetPool(int count) {
            queue = Util.createQueue(count);
            // fill the queue with as many PreloadTargets as we'll ever need so that we don't ever have
            // to reallocate PreloadTargets
            for (int i = 0; i < count; i++) {
                queue.offer(new PreloadTarget());
            }
        }

        /**
         * Obtain a PreloadTarget with assigned position and size, which will then be used to build a request.
         *
         * @param width  The width of Target that should be used for this request.
         * @param height The height of the target that should be used for this request.
         */
        public PreloadTarget obtain(int width, int height) {
            // The queue size never changes, so a target comes back after count calls.
            final PreloadTarget result = queue.poll();
            // because we never remove any of the targets from this queue, we can treat it as a circular
            // data structure.
            queue.offer(result);

            // Overwrites the shared target's size: a request built count calls earlier on the same
            // object now sees the new width and height.
            result.width = width;
            result.height = height;
            return result;
        }
    }

    /**
     * Target that only reports its assigned size and ignores the loaded resource.
     */
    private static class PreloadTarget extends BaseTarget<Object> {
        int width;
        int height;

        /**
         * Passes the width and height assigned by obtain to cb.
         */
        @Override
        public void getSize(SizeReadyCallback cb) {
            cb.onSizeReady(width, height);
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {
            // Intentionally left blank.
        }

        @Override
        public void onResourceReady(Object resource, Transition<? super Object> glideAnimation) {
            // Do nothing.
        }
    }

}
