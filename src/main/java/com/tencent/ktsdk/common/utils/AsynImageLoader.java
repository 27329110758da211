/*
 * Loads bitmaps by path on one background thread and returns them through callbacks run by a
 * Handler, keeping results in a soft-reference map. If loadImageAsyn finds a live cached bitmap,
 * it returns it at once. Otherwise it queues a Task and notifies the worker, which gets the bitmap
 * with PicUtil.getbitmap, caches it and posts the Task to the handler to run its callback.
 * showImageAsyn wraps this for an ImageView, tagging the view with the URL so a late result is
 * shown only if the view still wants it.
 */
package com.tencent.ktsdk.common.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsynImageLoader {
    private static final String TAG = AsynImageLoader.class.getSimpleName();
    //是否运行
    private boolean isRunning = false;
    private volatile static AsynImageLoader instance = null;

    public static AsynImageLoader getInstance(){
        if(instance == null){
            synchronized (AsynImageLoader.class) {
                if(instance == null){
                    instance = new AsynImageLoader();
                }
            }
        }
        return instance;
    }
    public interface ImageCallback {
        public void loadImage(String path, Bitmap bitmap);
    }
    /**
     * Handler() binds to the Looper of the thread that first built the singleton, so callbacks run
     * on that thread, not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            task.callback.loadImage(task.path, task.bitmap);
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                while (taskQueue.size() > 0) {
                    Task task = taskQueue.remove(0);
                    task.bitmap = PicUtil.getbitmap(task.path);
                    // Caching before sending the message means that once the callback fires, a new
                    // loadImageAsyn for the same path can be served from the cache.
                    caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.obj = task;
                        handler.sendMessage(msg);
                    }
                }
                // The empty check and the wait hold the runnable's monitor, the same lock
                // loadImageAsyn holds to add and notify, so a task added after draining is seen
                // here rather than missed.
                synchronized (this) {
                    try {
                        if (taskQueue.isEmpty()) this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private Map<String, SoftReference<Bitmap>> caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());

    private AsynImageLoader(){
        isRunning = true;
        Thread thread = new Thread(runnable);
        thread.start();
    }
    /**
     * Tasks compare by path and callback, so a repeated request with the same callback for a path
     * already queued is dropped.
     */
    class Task {
        String path;
        ImageCallback callback;
        Bitmap bitmap;
        @Override
        public boolean equals(Object o) {
            Task task = (Task) o;
            return task != null && task.path != null ? task.path.equals(path) && task.callback == callback : true;
        }

    }
    /*
     * url：图片文件url
     * imageView: 将图片load到的view
     * defaultId: 默认图片资源id
     * isRoundedPic：是否为圆角图片
     * */
    public void showImageAsyn(ImageView imageView, String url, int defaultId, boolean isRoundedPic) {
        if (imageView != null) {
            // The tag is set first so the callback can tell whether this view still wants the
            // path.
            imageView.setTag(url);
            Bitmap bitmap = loadImageAsyn(url, getImageCallback(imageView, defaultId, isRoundedPic));
            if (bitmap == null) {
                imageView.setImageResource(defaultId);
            } else {
                // Only the displayed copy is rounded; the cache entry still refers to the bitmap
                // the worker stored, so rounding is redone on each display.
                if(isRoundedPic){
                    bitmap = PicUtil.getRoundedCornerBitmap(bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    public Bitmap loadImageAsyn(String path, ImageCallback callback) {
        // The garbage collector may clear a SoftReference, so an entry whose referent is null is
        // removed and the path is queued again.
        if (caches.containsKey(path)) {
            SoftReference<Bitmap> rf = caches.get(path);
            Bitmap bitmap = rf.get();
            Log.d(TAG, "has caches and bitmap = " + bitmap);

            if (bitmap != null) {
                Log.i(TAG, "return image in cache" + path);
                return bitmap;
            } else {
                caches.remove(path);
            }
        }
        Task task = new Task();
        task.path = path;
        task.callback = callback;
        Log.i(TAG, "new Task ," + path);
        // Task.equals also compares the callback by identity, and showImageAsyn builds a new
        // callback on every call, so only repeated loadImageAsyn calls that share one callback
        // object are dropped.
        if (!taskQueue.contains(task)) {
            synchronized (runnable) {
                taskQueue.add(task);
                runnable.notify();
            }
        }
        return null;
    }

    private ImageCallback getImageCallback(final ImageView imageView, final int defaultId, final boolean isRoundedPic) {
        return new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (imageView != null) {
                    // A tag that no longer matches means the view now shows another URL, so it
                    // is left as it is.
                    if (path.equals(imageView.getTag().toString())) {
                        if(isRoundedPic){
                            bitmap = PicUtil.getRoundedCornerBitmap(bitmap);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }

            }
        };
    }
}
