/*
 * Preloads module images for rows just past the visible part of a leanback grid once scrolling
 * stops. On each idle state it compares the first visible position with the one seen last time to
 * choose a direction. It then picks a band of up to windowSize rows beyond the visible ones, asks
 * the size provider for each item's size and starts a Glide request into a reused dummy target.
 * Any other scroll state, a change of direction, or a list that is not a BaseGridView clears the
 * pooled targets. Items and requests come through casts to ModuleAdapter, so the adapter must be
 * one.
 */
package com.alvilin.launcher.newui.module;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.util.List;
import java.util.Queue;

public class PreloadScrollListener<T> extends RecyclerView.OnScrollListener {
    private final ItemSource<T> adapter;
    private final com.alvilin.livevideo.newprogramlist.PreloadScrollListener.PreloadSizeProvider<T> dataProvider;
    private final PreloadTargetPool targetPool;
    private final int preloadCount;
    private final int windowSize;

    private final RequestManager requestManager;
    /**
     * prevFirst and prevLast hold the last preloaded row band as [prevFirst, prevLast); the next
     * band in the same direction starts beyond it, so those rows are not requested again.
     */
    private int prevFirst;
    private int prevLast;
    /**
     * Starts at 0, so the first idle pass always preloads forward.
     */
    private int lastFirstPos;

    private int itemCount;
    /**
     * Starts forward, so the first forward pass does not clear anything.
     */
    private boolean forward = true;

    public PreloadScrollListener(RequestManager requestManager,
                                 ItemSource<T> adapter,
                                 com.alvilin.livevideo.newprogramlist.PreloadScrollListener.PreloadSizeProvider<T> dataProvider,
                                 int preloadCount, int windowSize) {
        this.requestManager = requestManager;
        this.adapter = adapter;
        this.dataProvider = dataProvider;
        this.preloadCount = preloadCount;
        this.windowSize = windowSize;
        this.targetPool = new PreloadTargetPool(preloadCount);
    }


    /**
     * Computes the band of rows to preload and requests them nearest row first. After the signed
     * buffer is added, the test rangeStart > rangeStart - buffer just means the buffer is
     * positive. Forward example: visible rows 0..3, windowSize 2, itemCount 10 and prevLast 0 give
     * rows 4 and 5. Backward example: first visible row 6, windowSize 2 and prevFirst 10 give rows
     * 5, then 4. Both ends are clamped to itemCount, and the start to at least 0.
     */
    private void preloadRange(int rangeStart, boolean withBuffer) {
        // Turning around clears all pooled targets, so preloads for the old direction stop.
        if (this.forward != withBuffer) {
            this.forward = withBuffer;
            clearPreloads();
        }
        int buffer = withBuffer ? windowSize : -windowSize;
        rangeStart += buffer;
        int a, b;
        if (rangeStart > rangeStart - buffer) {
            a = Math.max(prevLast, rangeStart - buffer);
            b = rangeStart;
        } else {
            a = rangeStart;
            b = Math.min(prevFirst, rangeStart - buffer);
        }
        int end = Math.min(itemCount, b);
        int start = Math.min(itemCount, Math.max(0, a));

        if (rangeStart > rangeStart - buffer) {   // preload in positive direction
            for (int i = start; i < end; i++) {
                List<T> toPreload = ((ModuleAdapter) adapter).getItems(i);
                preloadItems(toPreload, i, true);
            }
        } else {  // preload in opposite direction
            for (int i = end - 1; i >= start; i--) {
                List<T> toPreload = ((ModuleAdapter) adapter).getItems(i);
                preloadItems(toPreload, i, false);
            }
        }
        // Remembered so the next pass in the same direction starts beyond this band.
        prevFirst = start;
        prevLast = end;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        // Any non-idle state, or a list other than a leanback grid, only clears preloads.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(rv instanceof BaseGridView)) {
            clearPreloads();
            return;
        }

        // first and last bound the range GridVisibleRange reports for the grid; first is also
        // stored in lastFirstPos for direction detection on the next idle state.
        int first = GridVisibleRange.first(rv);
        int last = GridVisibleRange.last(rv);
        // The item count is refreshed on every idle pass, so the clamping follows adapter changes.
        itemCount = rv.getLayoutManager().getItemCount();
        // step is the number of positions in that range, so first + step is the first position
        // after it.
        int step = last - first + 1;
        if (first >= lastFirstPos) {
            preloadRange(first + step, true);
        } else if (first < lastFirstPos) {
            preloadRange(first, false);
        }
        lastFirstPos = first;
    }

    /**
     * Requests every item of one row, in ascending index when withNegative is true and descending
     * otherwise, so the order follows the scroll direction; a null list is skipped.
     */
    private void preloadItems(List<T> items, int adapterPosition, boolean withNegative) {
        if (items != null) {
            int endIndex = items.size() - 1;
            if (withNegative) {
                for (int i = 0; i <= endIndex; i++) {
                    preloadItem(items.get(i), adapterPosition, i);
                }
            } else {
                for (int i = endIndex; i >= 0; i--) {
                    preloadItem(items.get(i), adapterPosition, i);
                }
            }

        }
    }

    private void preloadItem(T item, int adapterPosition, int itemPosition) {
        // A null size skips the item; otherwise size[0] is the width and size[1] the height that
        // the target reports to Glide.
        int[] size = dataProvider.getPreloadSize(item, adapterPosition, itemPosition);
        if (size != null) {
            RequestBuilder request = ((ModuleAdapter) adapter).buildRequest(item);
            // Targets are reused round-robin, so when more items are preloaded than preloadCount,
            // an older target gets a new request.
            request.into(targetPool.acquire(size[0], size[1]));
        }
    }

    /**
     * Passes every pooled target to requestManager.clear once; each acquire also sets that target's
     * size to 0x0.
     */
    private void clearPreloads() {
        for (int i = 0; i < preloadCount; i++) {
            requestManager.clear(targetPool.acquire(0, 0));
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i1) {
    }

    /**
     * Has no methods and only types the source, which the code casts to ModuleAdapter.
     */
    public interface ItemSource<U> {
    }

    /**
     * A pool for reusing {@link PreloadTarget}s.
     */
    private static final class PreloadTargetPool {
        private final Queue<PreloadTarget> targets;

        public PreloadTargetPool(int count) {
            // The queue is filled once here with count targets and never grows afterwards.
            targets = Util.createQueue(count);
            for (int i = 0; i < count; i++) {
                targets.offer(new PreloadTarget());
            }
        }

        /**
         * Hands out the head target and puts it back at the tail, so targets cycle in order; this
         * needs a non-empty pool, that is, preloadCount above zero.
         */
        public PreloadTarget acquire(int width, int height) {
            PreloadTarget result = targets.poll();
            // Recycle in LRU order.
            targets.offer(result);
            result.width = width;
            result.height = height;
            return result;
        }
    }

    /**
     * A placeholder target for preloading.
     */
    private static class PreloadTarget extends BaseTarget<Object> {
        /**
         * Set by acquire before each use; 0x0 when the target is only being cleared.
         */
        int width;
        int height;

        @Override
        public void getSize(SizeReadyCallback cb) {
            // Answers at once with the stored size, so no callback is ever held and removeCallback
            // has nothing to remove.
            cb.onSizeReady(width, height);
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {
        }

        @Override
        public void onResourceReady(Object resource, Transition<? super Object> glideAnimation) {
            // Do nothing.
        }
    }
}
