/*
 * Builds the vertical hot list: one inflated row per category goes into a LinearLayout inside a
 * HotPlayScrollView, with a loading icon shown until rows arrive or an error text if loading
 * fails. The first row takes focus, and item images in every row are refreshed 200 ms later and
 * again whenever vertical scrolling ends. Rows send preload URL lists here. Each list goes to a
 * static background HandlerThread with a 100 ms delay, and a newer request replaces a pending one
 * before ImageFetcher runs it. destory stops that thread and tears the rows down.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.HotCategory;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.scroll.ScrollListener;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class HotPlayMainView extends ScaleLayoutParamsLinearLayout implements ScrollListener, HotPlayItemView.PreloadCallback{
    private final static String TAG = "HotPlayMainView";
    private HotPlayScrollView mScrollView;
    private LinearLayout mContentView;
    private LoadIcon mLoadView;
    private ImageFetcher mImageFetcher;
    
    /** 预加载图片*/
    private static final int MSG_PRELOAD_IMAGE = 0x2001;
    
    /**
     * These are static and created lazily on the first preload. destory drops queued work and
     * quits the thread, so the next preload creates them again.
     */
    private static HandlerThread sTaskThread;
    private static Handler sTaskHandler;
    
    public HotPlayMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public HotPlayMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HotPlayMainView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScrollView = (HotPlayScrollView) findViewById(R.id.scroll_view_v);
        mContentView = (LinearLayout) findViewById(R.id.container_view);
        mLoadView = (LoadIcon) findViewById(R.id.progressBar);
        // The loading prompt stays from inflation until initContainerView hides it or
        // notifyLoadFailed replaces its text.
        mLoadView.show(getResources().getString(R.string.program_list_load_prompt));
        mImageFetcher = ImageFetcher.getImageFetcher(getContext());
        // This view is the vertical scroll callback; its onScrollEnd drives the image refresh.
        mScrollView.setScrollChangeCallback(this);
        mScrollView.setVerticalFadingEdgeEnabled(true);
    }
    
    /**
     * Null or empty input returns early with the loading icon still showing. Rows are added in
     * list order, each with this view as its preload callback, and focus goes to the first row
     * only after all rows are added and the icon is hidden.
     */
    public void initContainerView(ArrayList<HotCategory> categoryList) {
    	if (categoryList == null || categoryList.isEmpty()) {
    		return;
    	}
		int size = categoryList.size();
		HotPlayItemView selectItem = null;
		for (int i = 0; i < size; i++) {
		    HotCategory category = categoryList.get(i);
		    HotPlayItemView itemView = (HotPlayItemView) View.inflate(getContext(), R.layout.hotlist_item_view, null);
		    itemView.setData(category);
		    if (i == 0) {
		        selectItem = itemView;
		    }
		    itemView.setPreloadImageCallback(this);
		    mContentView.addView(itemView);
		}
		mLoadView.hide();
		if (selectItem != null) {
			selectItem.requestFocus();
		}
		// After a 200 ms delay, each child that is a row refreshes its images; other children are
		// skipped.
		mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int count = mContentView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = mContentView.getChildAt(i);
                    if (view instanceof HotPlayItemView) {
                        ((HotPlayItemView)view).refreshItemImages();
                    }
                }
            }
        }, 200);
    }
    
    
    /**
     * Vertical offsets are not used here; the image refresh waits for onScrollEnd.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        
    }
    
    /** DESC : 取消预加载图片的操作 */
    public void destory() {
    	// Pending preload messages are dropped and the shared thread quit first. Then each row is
    	// destroyed and emptied before this view's own children are removed.
    	if (sTaskHandler != null) {
    		sTaskHandler.removeCallbacksAndMessages(null);
    		sTaskHandler = null;
    	}
    	if (sTaskThread != null) {
    		sTaskThread.quit();
    		sTaskThread = null;
    	}
        if (mImageFetcher != null) {
            mImageFetcher.cleanPreloadImage();
        }
        final int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mContentView.getChildAt(i);
            // Each row runs its onDestory, which clears the shared selection, and then loses its
            // children.
            if (view instanceof HotPlayItemView) {
            	((HotPlayItemView)view).onDestory();
            	((HotPlayItemView)view).removeAllViewsInLayout();
            }
        }
        this.removeAllViewsInLayout();
        System.gc();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	LogUtil.i("tag", "dispatchKeyEvent:" + event.getAction());
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Only the latest message with the given id survives, because a pending one is removed before
     * the new one is queued. For example, three preload calls within 100 ms leave only the third
     * list to load. Any exception while handling is caught and printed, so the looper keeps
     * serving later requests.
     */
    private void handleTask(int id, Object obj, int delayTime) {
    	if(sTaskHandler == null) {
    		sTaskThread = new HandlerThread("load_image_thread");
    		sTaskThread.start();;
    		// The handler is built lazily, so it keeps using the ImageFetcher of the instance
    		// that created it until destory clears it.
    		sTaskHandler = new Handler(sTaskThread.getLooper()) {
    			@Override
    			public void handleMessage(Message msg) {
    			    try {
    				switch (msg.what) {
    					//预加载图片
    					case MSG_PRELOAD_IMAGE: {
    						// The first URL and the whole list go to ImageFetcher; an empty list
    						// is only logged.
    						List<String> list = (List<String>) msg.obj;
    						LogUtil.i(TAG, "preload size:" + list.size());
    						if (!list.isEmpty()) {
    							String url = list.get(0);
    							mImageFetcher.preloadImage(url, list);
    						}
    					} break;
    				}
    				
    			    }catch(Exception e) {
    			        e.printStackTrace();
    			    }
    			}
    		};
    	}
    	sTaskHandler.removeMessages(id);
    	Message msg = sTaskHandler.obtainMessage(id, obj);
    	sTaskHandler.sendMessageDelayed(msg, delayTime);
    }
    
    /**
     * Reuses the loading icon to show the server error text.
     */
    public void notifyLoadFailed() {
        mLoadView.show(getResources().getString(R.string.server_error));
    }
    @Override
    public void onScrollEnd() {
        final int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mContentView.getChildAt(i);
            if (view instanceof HotPlayItemView) {
                ((HotPlayItemView)view).refreshItemImages();
            }
        }
    }
    @Override
    public void preloadImage(List<String> list) {
        handleTask(MSG_PRELOAD_IMAGE, list, 100);
    }
}
