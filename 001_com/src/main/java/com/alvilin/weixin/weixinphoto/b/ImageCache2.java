package com.alvilin.weixin.weixinphoto.b;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The WeChat media images in the cache directory: shown by the photo screens, downloaded by
 * WeixinManager (download(url, key) saves the file under key). The callback hears, on the worker
 * thread, where a media was saved and which media has no readable file.
 */
public class ImageCache2 extends ImageCache {
    private ImageCallback listener;

    public interface ImageCallback {
        boolean onPathUpdated(String id, String path);

        boolean onMediaDeleted(String id);
    }

    public ImageCache2(String cacheDir) {
        super(cacheDir);
    }

    public ImageCache2(long memCacheSize, String cacheDir) {
        super(memCacheSize, cacheDir);
    }

    public void setImageCallback(ImageCallback listener) {
        this.listener = listener;
    }

    public void download(String url, String key) {
        startDownload(url, key);
    }

    @Override
    protected boolean fileExists(String fileName) {
        return listener != null && listener.onMediaDeleted(fileName);
    }

    @Override
    protected boolean onDownloaded(String filePath, String fileName) {
        return listener != null && listener.onPathUpdated(fileName, filePath);
    }

    @Override
    protected Bitmap downloadBitmap(String url, String tofile) {
        return downloadFile(url, tofile) ? decodeSampledBitmap(tofile) : null;
    }

    /** true once the whole stream is in tofile; false on any IOException. */
    @Override
    protected boolean downloadFile(String url, String tofile) {
        HttpDnsURLConnection connection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            connection = new HttpDnsURL(url).openConnection();
            in = new BufferedInputStream(connection.getInputStream(), 10240);
            out = new BufferedOutputStream(new FileOutputStream(tofile), 10240);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("ImageCache2", "download failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
