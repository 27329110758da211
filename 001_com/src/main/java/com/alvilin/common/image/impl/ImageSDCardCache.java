package com.alvilin.common.image.impl;

import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Disk cache of downloaded images: each entry maps a key (an image url, or a file name) to the
 * path of the file in the cache folder, named by the FileNameRule. It is bounded by an item count
 * and the files' total length; an entry that is evicted or removed has its file deleted. Every
 * finished download, preloads included, is reported to the OnImageSDCallbackListener on the main
 * thread, under the url it was requested with.
 */
public class ImageSDCardCache extends PreloadDataCache<String, String> {

    public interface OnImageSDCallbackListener extends Serializable {
        void onImageLoaded(String imageUrl, String imagePath, View view, boolean isLoadOK);
    }

    private OnImageSDCallbackListener onImageSDCallbackListener;
    private FileNameRule fileNameRule = new FileNameRuleImageUrl();
    private String cacheFolder;
    private int httpReadTimeOut = -1;

    public ImageSDCardCache(int maxItems, int maxSize) {
        super(maxItems, maxSize);
        setOnGetDataListener(new OnGetDataListener<String, String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public CacheObject<String> onGetData(String imageUrl) {
                String path = download(imageUrl);
                return path == null ? null : new CacheObject<String>(path);
            }
        });
    }

    public void setOnImageSDCallbackListener(OnImageSDCallbackListener listener) {
        this.onImageSDCallbackListener = listener;
    }

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public void setFileNameRule(FileNameRule fileNameRule) {
        this.fileNameRule = fileNameRule;
    }

    public FileNameRule getFileNameRule() {
        return fileNameRule;
    }

    public void setHttpReadTimeOut(int readTimeOut) {
        this.httpReadTimeOut = readTimeOut;
    }

    @Override
    protected long sizeOf(String path) {
        return path == null ? 0 : new File(path).length();
    }

    @Override
    protected void onRemoved(String key, String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Forgets the entry and keeps its file (another key may name the same file).
     */
    public CacheObject<String> removeButNotDeleteFile(String key) {
        return removeEntry(key);
    }

    /**
     * Downloads the image into the cache folder in the background.
     */
    public void get(String imageUrl) {
        get(imageUrl, (View) null);
    }

    /**
     * Downloads the image in the background and reports the file, or a failure with a null path,
     * to the callback with the view on the main thread.
     */
    public void get(final String imageUrl, final View view) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final CacheObject<String> loaded = load(imageUrl);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        OnImageSDCallbackListener listener = onImageSDCallbackListener;
                        if (listener != null) {
                            listener.onImageLoaded(imageUrl, loaded == null ? null : loaded.getData(), view,
                                    loaded != null);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void preload(String imageUrl) {
        get(imageUrl, (View) null);
    }

    /**
     * The file is written under a temporary name and renamed when complete, so a half-written file
     * is never found under the cache name. Returns null on any failure.
     */
    private String download(String imageUrl) {
        if (cacheFolder == null || imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        File folder = new File(cacheFolder);
        folder.mkdirs();
        File file = new File(folder, fileNameRule.getFileName(imageUrl));
        File part = new File(folder, file.getName() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = HttpFetch.open(imageUrl, httpReadTimeOut);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (file.exists()) {
                file.delete();
            }
            return part.renameTo(file) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ImageCache.closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            part.delete();
        }
    }
}
