/*
 * Grid view that keeps item images in step with D-pad scrolling. While an up or down key is held
 * (repeat count above zero), selection-driven preloading is suppressed and images of visible
 * children are refreshed only on key release or 300 ms after the last repeat. On single steps,
 * onItemSelected posts a window of ten positions in the scroll direction to a background
 * HandlerThread, which asks a PreloadAdapter for URLs and passes them to ImagePreloader.
 * keyHoldState is the flag shared by these paths, and cancelPreload clears both message queues.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alvilin.common.image.ImagePreloader;
import com.alvilin.livevideo.model.PreloadRequest;

import java.util.List;

public class PreLoadGridView extends GridView implements OnItemSelectedListener{

    private static final String TAG = "PreLoadGridView";
    
    /**
     * One static thread shared by all instances and started when the class loads, so preload work
     * from every grid runs in order on the same looper.
     */
    private static HandlerThread preloadThread;
    
    static {
        preloadThread = new HandlerThread("PreloadImageThread");
        preloadThread.start();
    }
    
    /** 按键停留在某键 */
    private static final int KEY_HOLD_STATUS = 1;  
    
    private static final int MSG_REFRESH_IMAGE = 1;
    private static final int MSG_PRELOAD = 0x201;
    
    /**
     * Passed to PreloadAdapter.getPreloadUrls so the adapter knows which way the range extends
     * from the selection.
     */
    private static final int DIRECTION_DOWN = 0;  
    private static final int DIRECTION_UP = 1;  
    
    protected ImagePreloader imageLoader;
    
    private int keyHoldState;
    private int lastPosition;
    private int scrollDirection;
    
    /**
     * Created without a looper, so it binds to the thread that constructs the view, normally the
     * UI thread, where refreshVisibleImages can touch child views.
     */
    private final Handler delayHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_IMAGE:
                    refreshVisibleImages();
                    break;
            }
        }
    };
    
    /**
     * Runs on the shared preload thread. The first URL is passed separately together with the full
     * list, and an adapter that is not a PreloadAdapter is skipped.
     */
    private Handler preloadHandler = new Handler(preloadThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PRELOAD:
                PreloadRequest req = (PreloadRequest) msg.obj;
                ListAdapter adapter = getAdapter();
                if (adapter instanceof PreloadAdapter) {
                    List<String> urls = ((PreloadAdapter) adapter)
                            .getPreloadUrls(req.startPos, req.endPos,
                                    req.direction);
                    if (urls != null && urls.size() > 0) {
                        imageLoader.preload(urls.get(0), urls);
                    }
                }
                Log.v(TAG, "handle MSG_PRELOAD message");
                break;
            default:
                Log.w(TAG, "unknown message: " + msg.what);
                break;
            }
        }
    };

    public PreLoadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public PreLoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreLoadGridView(Context context) {
        super(context);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageLoader = ImagePreloader.getInstance(getContext());
        setOnItemSelectedListener(this);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A repeat count above zero means the key is held: the hold state is set and the
                // refresh is pushed 300 ms later on each repeat, so images load only once
                // scrolling pauses. A fresh press clears the state so onItemSelected preloads
                // again.
                if (event.getRepeatCount() > 0) {
                    this.keyHoldState = KEY_HOLD_STATUS;
                    delayHandler.removeMessages(MSG_REFRESH_IMAGE);
                    delayHandler.sendEmptyMessageDelayed(MSG_REFRESH_IMAGE, 300L);
                } else {
                    this.keyHoldState = 0;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP
                    && this.keyHoldState == KEY_HOLD_STATUS) {
                refreshVisibleImages();
            }
            break;
        default:
            break;
        }
        // Always delegates, so normal focus movement still happens; this method only watches the
        // keys.
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 刷新显示在屏幕内的图片
     */
    private void refreshVisibleImages() {
        // Cancels any pending delayed refresh and clears the hold state, so the next selection
        // resumes preloading.
        delayHandler.removeMessages(MSG_REFRESH_IMAGE);
        this.keyHoldState = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child is cast to EpisodesProgramItem, so the adapter must produce that view
            // type.
            EpisodesProgramItem item = (EpisodesProgramItem) getChildAt(i);
            if (item == null) {
                continue;
            }
            
            imageLoader.loadImage(item.getImageUrl(), item.getImageView());
        }
        Log.v(TAG, "refresh image for " + childCount + " child view");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        // Selections made while a key is held are skipped; the hold path refreshes visible images
        // instead.
        if (keyHoldState == 0) {
            int startPosition;
            int endPosition;
            // Moving from 20 to 24 gives DIRECTION_DOWN with range 24 to 34; moving from 24 to 18
            // gives DIRECTION_UP with range 8 to 18. The same position counts as down. Near the
            // top the start can be negative (position 3 moving up gives -7), which is left to the
            // adapter.
            if (position >= this.lastPosition) {
                scrollDirection = DIRECTION_DOWN;
                startPosition = position;
                endPosition = position + 10;
            } else {
                scrollDirection = DIRECTION_UP;
                endPosition = position;
                startPosition = position - 10;
            }
            lastPosition = position;
            
            Message msg = preloadHandler.obtainMessage(MSG_PRELOAD, new PreloadRequest(
                    startPosition, endPosition, scrollDirection));
            // The message was obtained but not yet sent, so removing queued ones leaves only this
            // latest window waiting; a request already being handled still finishes.
            preloadHandler.removeMessages(MSG_PRELOAD);
            preloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    /**
     * Drops pending refreshes and preload requests but leaves keyHoldState and lastPosition as
     * they are.
     */
    public final void cancelPreload() {
        delayHandler.removeCallbacksAndMessages(null);
        preloadHandler.removeCallbacksAndMessages(null);
    }

    public final int getKeyHoldState() {
        return this.keyHoldState;
    }
}
