package com.alvilin.common.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Memory cache of decoded images keyed by url, bounded by an item count and the bitmaps' total
 * byte count. Until another OnGetDataListener is set, a missing image is downloaded from its url
 * and decoded.
 */
public class ImageCache extends PreloadDataCache<String, Bitmap> {

    public interface OnImageCallbackListener extends Serializable {
        void onImageLoaded(String imageUrl, Bitmap bitmap, View view, boolean isLoadOK);
    }

    private OnImageCallbackListener onImageCallbackListener;
    private int httpReadTimeOut = -1;

    public ImageCache(int maxItems, long maxSize) {
        super(maxItems, maxSize);
        setOnGetDataListener(new OnGetDataListener<String, Bitmap>() {
            private static final long serialVersionUID = 1L;

            @Override
            public CacheObject<Bitmap> onGetData(String imageUrl) {
                InputStream in = null;
                try {
                    in = HttpFetch.open(imageUrl, httpReadTimeOut);
                    Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : new CacheObject<Bitmap>(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    closeQuietly(in);
                }
            }
        });
    }

    /** Drops the url's bitmap from the cache and recycles it. */
    public void removeAndRecycle(String imageUrl) {
        CacheObject<Bitmap> removed = remove(imageUrl);
        Bitmap bitmap = removed == null ? null : removed.getData();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setOnImageCallbackListener(OnImageCallbackListener listener) {
        this.onImageCallbackListener = listener;
    }

    public void setHttpReadTimeOut(int readTimeOut) {
        this.httpReadTimeOut = readTimeOut;
    }

    @Override
    protected long sizeOf(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    /**
     * A cached image is handed to the callback at once; a missing one is loaded in the background
     * and handed over on the main thread, with isLoadOK false and a null bitmap when loading
     * failed.
     */
    public void get(final String imageUrl, final View view) {
        CacheObject<Bitmap> object = getImmediately(imageUrl);
        if (object != null) {
            notifyLoaded(imageUrl, object.getData(), view, true);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final CacheObject<Bitmap> loaded = load(imageUrl);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoaded(imageUrl, loaded == null ? null : loaded.getData(), view, loaded != null);
                    }
                });
            }
        });
    }

    private void notifyLoaded(String imageUrl, Bitmap bitmap, View view, boolean isLoadOK) {
        OnImageCallbackListener listener = onImageCallbackListener;
        if (listener != null) {
            listener.onImageLoaded(imageUrl, bitmap, view, isLoadOK);
        }
    }

    static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
