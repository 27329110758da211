/*
 * Supplies the network side of ImageCache by streaming a url into the cache file at a given path,
 * then decoding that file for display. The download in fetchBitmap and in downloadData runs under
 * the lock shared with ImageCache, so tasks of one cache instance never download at the same time.
 * After a successful load or download, and when a local file cannot be decoded, an optional
 * CacheListener is called with the path or file name.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DownloadImageCache extends ImageCache {
    private CacheListener listener;

    /**
     * The values these callbacks return are ignored here.
     */
    public interface CacheListener {
        boolean onImageCached(String fileName);

        boolean onImageDownloaded(String path, String fileName);
    }

    public DownloadImageCache(String cacheDir) {
        super(cacheDir);
    }

    public DownloadImageCache(long maxSize, String cacheDir) {
        super(maxSize, cacheDir);
    }

    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Bitmap fetchBitmap(String url, String cachePath) {
        synchronized (this.lock) {
            try {
                downloadBitmap(url, cachePath);
            } catch (Exception e) {
                Log.e("DownloadBmpCache", "processBitmap - Exception" + e);
            }
        }
        return ImageUtils.getBitmapByExit(cachePath, decodeBitmapSafely(cachePath));
    }

    @Override
    protected final boolean notifyDownloaded(String cachePath, String tag) {
        if (this.listener != null) {
            this.listener.onImageDownloaded(cachePath, tag);
        }
        return false;
    }

    @Override
    protected final boolean onMissingImage(String fileName) {
        if (this.listener != null) {
            this.listener.onImageCached(fileName);
        }
        return false;
    }

    /**
     * Copies the response body to path in 1 KB reads through 10 KB buffered streams. Returns true
     * only once the whole body has been copied; an IOException is logged and gives false.
     */
    private static boolean downloadBitmap(String urlString, String path) {
        HttpDnsURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            urlConnection = new HttpDnsURL(urlString).openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 10240);
            out = new BufferedOutputStream(new FileOutputStream(path), 10240);
            byte[] b = new byte[1024];
            while (true) {
                int read = in.read(b);
                if (read == -1) {
                    break;
                }
                out.write(b, 0, read);
            }
            return true;
        } catch (final IOException e2) {
            Log.e("DownloadBmpCache", "Error in downloadBitmap - " + e2);
            return false;
        } finally {
            // Disconnects, then closes the output stream, which flushes its remaining buffered
            // bytes to the file, then the input stream; errors while closing are ignored.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    @Override
    protected final boolean downloadData(String url, String cachePath) {
        boolean z = false;
        synchronized (this.lock) {
            try {
                z = downloadBitmap(url, cachePath);
            } catch (Exception e) {
                Log.e("DownloadBmpCache", "downloadData - Exception" + e);
            }
        }
        return z;
    }
}
