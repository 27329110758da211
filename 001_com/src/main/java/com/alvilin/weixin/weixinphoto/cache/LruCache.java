/*
 * Holds values in access order and bounds them by two limits: a fixed count of 100 entries and
 * maxBytes of summed Bitmap sizes. Each put stores the value, adjusts the counters, then calls
 * trimToSize, which evicts from the least recently used end until both limits hold. Every bitmap
 * removed by replacement, eviction or remove is recycled, so a caller must not use it after it
 * leaves the map. Hit and miss counters only feed toString.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;

import com.alvilin.base.util.FileUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class LruCache<K, V> {
    private int evictionCount;
    private int hitCount;
    /**
     * The entry cap that put trims to; there is no setter for it.
     */
    private int maxSize = 100;
    protected long maxBytes;
    /**
     * With access order set to true, get moves an entry to the end, so the iterator's first entry
     * is the least recently used.
     */
    private final LinkedHashMap<K, V> map;
    private int missCount;
    private int putCount;
    /**
     * Sum of FileUtil.getBitmapSize over the Bitmap values only; other value types add nothing.
     */
    protected AtomicLong sizeBytes;
    private int size;

    public LruCache(long maxBytes) {
        this.maxBytes = maxBytes;
        this.sizeBytes = new AtomicLong();
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    /**
     * A null key throws, and every lookup counts as a hit or a miss.
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V mapValue;
        synchronized (this) {
            mapValue = this.map.get(key);
            if (mapValue != null) {
                this.hitCount++;
            } else {
                this.missCount++;
            }
        }
        return mapValue;
    }

    /**
     * Replacing a value with a different bitmap recycles the old one and subtracts its bytes;
     * putting the same instance again leaves the byte count alone.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            this.putCount++;
            this.size++;
            previous = this.map.put(key, value);
            if (previous != null) {
                this.size--;
                if (previous != value && previous instanceof Bitmap && !((Bitmap) previous).isRecycled()) {
                    int bitmapSize = FileUtil.getBitmapSize((Bitmap) previous);
                    ((Bitmap) previous).recycle();
                    this.sizeBytes.addAndGet((long) (-bitmapSize));
                }
            }
            if (previous != value && value instanceof Bitmap) {
                this.sizeBytes.addAndGet((long) FileUtil.getBitmapSize((Bitmap) value));
            }
        }
        // Trimming runs after the lock is released, because trimToSize takes the lock on each
        // pass.
        trimToSize(this.maxSize);
        return previous;
    }

    // Evicts the eldest entries, recycling bitmaps, until both the byte and entry limits are met.
    public final void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }
                // The byte limit is strict. Example: with maxBytes of 10 MB, a third 4 MB bitmap
                // makes 12 MB, so the eldest is evicted and 8 MB remain, which ends the loop.
                if ((this.sizeBytes.get() < this.maxBytes && this.size <= maxSize) || this.map.isEmpty()) {
                    return;
                }
                Map.Entry<K, V> toEvict = this.map.entrySet().iterator().next();
                K key = toEvict.getKey();
                V value = toEvict.getValue();
                this.map.remove(key);
                if (value instanceof Bitmap && !((Bitmap) value).isRecycled()) {
                    int bitmapSize = FileUtil.getBitmapSize((Bitmap) value);
                    ((Bitmap) value).recycle();
                    this.sizeBytes.addAndGet((long) (-bitmapSize));
                }
                this.size--;
                this.evictionCount++;
            }
        }
    }

    /**
     * The value returned, if it is a bitmap, is already recycled.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            V result = this.map.remove(key);
            if (result != null) {
                this.size--;
            }
            if (result instanceof Bitmap && !((Bitmap) result).isRecycled()) {
                int bitmapSize = FileUtil.getBitmapSize((Bitmap) result);
                ((Bitmap) result).recycle();
                this.sizeBytes.addAndGet((long) (-bitmapSize));
                this.evictionCount++;
            }
            return result;
        }
    }

    @Override
    public final synchronized String toString() {
        int accesses;
        accesses = this.hitCount + this.missCount;
        // The hit rate is an integer percentage: 3 hits and 1 miss give 75, and no accesses give
        // 0.
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", new Object[]{Integer.valueOf(this.maxSize), Integer.valueOf(this.hitCount), Integer.valueOf(this.missCount), Integer.valueOf(accesses != 0 ? (this.hitCount * 100) / accesses : 0)});
    }
}
