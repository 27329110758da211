package com.alvilin.common.image.impl;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A memory cache in least-recently-used order, bounded by an item count and a total size (see
 * sizeOf). Missing entries are loaded through the OnGetDataListener on background threads; a
 * request for one key of a list also loads the neighbours that follow it (forward cache number)
 * and precede it (backward cache number). With the waiting queue open, a key is loaded by one
 * thread at a time and other requests for it wait for that result.
 */
public class PreloadDataCache<K, V> {

    public interface OnGetDataListener<K, V> extends Serializable {
        CacheObject<V> onGetData(K key);
    }

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageCacheLoader");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });

    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final int maxItems;
    private final long maxSize;
    private long size;
    private final LinkedHashMap<K, CacheObject<V>> entries = new LinkedHashMap<K, CacheObject<V>>(16, 0.75f, true);
    private final Set<K> loading = new HashSet<K>();
    private OnGetDataListener<K, V> onGetDataListener;
    private int forwardCacheNumber = 1;
    private int backwardCacheNumber = 1;
    private boolean openWaitingQueue = true;
    private long validTime = -1L;

    /**
     * A limit of 0 or less means no limit of that kind.
     */
    public PreloadDataCache(int maxItems, long maxSize) {
        this.maxItems = maxItems;
        this.maxSize = maxSize;
    }

    public void setOnGetDataListener(OnGetDataListener<K, V> listener) {
        this.onGetDataListener = listener;
    }

    public void setForwardCacheNumber(int number) {
        this.forwardCacheNumber = number;
    }

    public void setBackwardCacheNumber(int number) {
        this.backwardCacheNumber = number;
    }

    public void setOpenWaitingQueue(boolean open) {
        this.openWaitingQueue = open;
    }

    /**
     * Milliseconds an entry stays valid after it is stored; 0 or less keeps entries until evicted.
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * The size one entry counts for against the total; the base counts nothing, so only the item
     * limit applies.
     */
    protected long sizeOf(V data) {
        return 0;
    }

    /**
     * Called when an entry leaves the cache by eviction or remove.
     */
    protected void onRemoved(K key, V data) {
    }

    /**
     * The entry, or null when it is missing or has outlived the valid time (it is then dropped).
     * Never loads.
     */
    public synchronized CacheObject<V> getImmediately(K key) {
        CacheObject<V> object = entries.get(key);
        if (object != null && validTime > 0 && System.currentTimeMillis() - object.enterTime > validTime) {
            remove(key);
            return null;
        }
        return object;
    }

    public synchronized boolean containsKey(K key) {
        return getImmediately(key) != null;
    }

    public synchronized int getSize() {
        return entries.size();
    }

    /**
     * Stores data under key, replacing an older entry, then evicts the least recently used
     * entries beyond the limits (never the one just stored).
     */
    public synchronized CacheObject<V> put(K key, V data) {
        CacheObject<V> object = new CacheObject<V>(data);
        CacheObject<V> old = entries.put(key, object);
        if (old != null) {
            size -= sizeOf(old.getData());
        }
        size += sizeOf(data);
        Iterator<Map.Entry<K, CacheObject<V>>> it = entries.entrySet().iterator();
        while (it.hasNext() && entries.size() > 1
                && ((maxItems > 0 && entries.size() > maxItems) || (maxSize > 0 && size > maxSize))) {
            Map.Entry<K, CacheObject<V>> eldest = it.next();
            if (eldest.getValue() == object) {
                continue;
            }
            it.remove();
            size -= sizeOf(eldest.getValue().getData());
            onRemoved(eldest.getKey(), eldest.getValue().getData());
        }
        return old;
    }

    public synchronized CacheObject<V> remove(K key) {
        CacheObject<V> old = entries.remove(key);
        if (old != null) {
            size -= sizeOf(old.getData());
            onRemoved(key, old.getData());
        }
        return old;
    }

    /**
     * Drops the entry without calling onRemoved.
     */
    protected synchronized CacheObject<V> removeEntry(K key) {
        CacheObject<V> old = entries.remove(key);
        if (old != null) {
            size -= sizeOf(old.getData());
        }
        return old;
    }

    public synchronized void clear() {
        entries.clear();
        size = 0;
    }

    /**
     * Returns the entry of key when it is cached, and starts background loads of key (if missing)
     * and of its neighbours in keyList.
     */
    public CacheObject<V> get(K key, List<K> keyList) {
        CacheObject<V> object = getImmediately(key);
        if (object == null && key != null) {
            preload(key);
        }
        if (keyList != null) {
            int index = keyList.indexOf(key);
            for (int i = 1; i <= forwardCacheNumber && index + i < keyList.size(); i++) {
                preloadIfMissing(keyList.get(index + i));
            }
            for (int i = 1; i <= backwardCacheNumber && index - i >= 0; i++) {
                preloadIfMissing(keyList.get(index - i));
            }
        }
        return object;
    }

    private void preloadIfMissing(K key) {
        if (key != null && !containsKey(key)) {
            preload(key);
        }
    }

    /**
     * Loads one key in the background.
     */
    protected void preload(final K key) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                load(key);
            }
        });
    }

    /**
     * Loads key through the listener on the calling thread and stores the result. With the
     * waiting queue open, a key already being loaded is waited for instead of loaded again.
     * Returns null when nothing could be loaded.
     */
    protected CacheObject<V> load(K key) {
        synchronized (loading) {
            if (openWaitingQueue) {
                while (loading.contains(key)) {
                    try {
                        loading.wait();
                    } catch (InterruptedException e) {
                        return getImmediately(key);
                    }
                }
                CacheObject<V> object = getImmediately(key);
                if (object != null) {
                    return object;
                }
            }
            loading.add(key);
        }
        try {
            OnGetDataListener<K, V> listener = onGetDataListener;
            CacheObject<V> object = listener == null ? null : listener.onGetData(key);
            if (object == null || object.getData() == null) {
                return null;
            }
            put(key, object.getData());
            return object;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            synchronized (loading) {
                loading.remove(key);
                loading.notifyAll();
            }
        }
    }
}
