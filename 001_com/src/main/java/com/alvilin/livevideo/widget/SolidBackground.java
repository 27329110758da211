/*
 * Shows two stacked SubjectView layers, looked up by id once the layout is inflated, whose images
 * and target locations follow an external offset. The foreground gets twice the background's move
 * speed and twice its target location. From onFinishInflate on, a Handler loop invalidates both
 * layers and this layout every 50 ms until release removes its messages and recycles the layers.
 * Image URLs are fetched only when they change from the last one requested.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class SolidBackground extends ScaleLayoutParamsRelativeLayout {
    /**
     * Null until onFinishInflate and again after release; setOffset, refreshViews and the URL
     * setters use them without checks, so they must be called between those two points.
     */
    private SubjectView backgroundView, foregroundView;
    /**
     * Last URL passed to the fetcher for each layer; null means nothing has been requested yet.
     */
    private String backgroundUrl = null, foregroundUrl = null;
    /**
     * Starts at 0, so calling setOffset(0) before any other offset changes nothing.
     */
    private int offset = 0;
    
    /**
     * Only use background scroll step. Foreground scroll is like: foreground_step = background_step * 2
     */
    private static final int SCROLL_STEP = 1;

    public SolidBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SolidBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolidBackground(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = (SubjectView) findViewById(R.id.background_view);
        foregroundView = (SubjectView) findViewById(R.id.foreground_view);
        backgroundView.setMoveSpeed(SCROLL_STEP);
        foregroundView.setMoveSpeed(2*SCROLL_STEP);
        // Starts the redraw loop; each handled message posts the next one, so the loop runs until
        // release clears the queue.
        handler.sendEmptyMessage(0);
    }
    
    Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any still-queued message so that only one is pending at a time, keeping a
            // single 50 ms loop even if the loop is started again.
            handler.removeMessages(0);
            refreshViews();
            // update views every 50 ms
            handler.sendEmptyMessageDelayed(0, 50);
        };
    };

    public final void setOffset(int offset) {
        if (this.offset != offset) {
            // Example: offset 10 gives the background a target of -30 and the foreground -60, so
            // both move opposite to the offset, the foreground twice as far.
            backgroundView.setTargetLocation(-offset * 3 * SCROLL_STEP);
            foregroundView.setTargetLocation(-offset * 3 * 2 * SCROLL_STEP);
            this.offset = offset;
        }
    }

    public final void release() {
        // release views
        if (foregroundView != null) {
            foregroundView.recycle();
            foregroundView = null;
        }
        if (backgroundView != null) {
            backgroundView.recycle();
            backgroundView = null;
        }
        // remove all message
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }
    
    protected final void refreshViews(){
        // refresh bgs
        backgroundView.postInvalidate();
        foregroundView.postInvalidate();
        postInvalidate();
    }

    public final void setBackgroundUrl(String url) {
        // A null url still triggers a load on every call, because the stored value stays null.
        if (backgroundUrl == null || !backgroundUrl.equals(url)) {
            ImageFetcher.getSubjectBackgroundImageFetcher(getContext()).loadImage(url, backgroundView);
            backgroundUrl = url;
        }
    }

    public final void setForegroundUrl(String url) {
        if (foregroundUrl == null || !foregroundUrl.equals(url)) {
            ImageFetcher.getSubjectBackgroundImageFetcher(getContext()).loadImage(url, foregroundView);
            foregroundUrl = url;
        }
    }

}
