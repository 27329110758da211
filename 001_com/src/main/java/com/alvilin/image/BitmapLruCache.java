/*
 * Memory cache of bitmaps keyed by url, weighed in kilobytes of pixel data so its maximum is a KB
 * budget. On low image config devices, a bitmap that leaves by eviction, removal or replacement
 * with a different bitmap is recycled at once.
 */
package com.alvilin.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.alvilin.base.setting.DeviceCompatibilitySetting;

final class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount() / 1024; // in KB
    }

    @Override
    protected final void entryRemoved(boolean evicted, String k, Bitmap o, Bitmap n) {
        super.entryRemoved(evicted, k, o, n);
        try {
            if (DeviceCompatibilitySetting.isLowImgConfigDevice()) {
                if (o != null && !o.isRecycled() && o != n) {
                    o.recycle();
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
