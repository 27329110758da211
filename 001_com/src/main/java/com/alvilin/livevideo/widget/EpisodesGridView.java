/*
 * TV-remote episode grid for series that appears on up/down keys, hides itself after five seconds
 * without activity, and delays image refreshes while a key is held. setEpisodes picks movie mode;
 * in movie mode no list is loaded, and up/down are consumed in onKeyDown/onKeyUp while
 * dispatchKeyEvent passes everything through. GridViewHandler runs the delayed hide and refresh
 * messages. setVisibility plays the in/out animations, notifies the hide listener, restarts the
 * hide timer and restores the selection. onDestroy drops pending messages.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.EpisodesListAdapter;

import shared.util.text.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpisodesGridView extends GridView implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "EpisodesGridView";

    /**
     * Milliseconds of inactivity before MSG_HIDE_VIEW hides the grid.
     */
    private static final int DELAY = 5 * 1000;
    /**
     * Minimum milliseconds between two restarts of the hide timer in hideDelayed.
     */
    private static final int HANDLER_DELAY = 500;

    /**
     * Passed to the adapter's scroll listener to decide how far ahead it preloads.
     */
    private static final int PRELOAD_NUM = 6;
    private static final int MSG_REFRESH_ALL_GRIDVIEW = 1;
    private static final int MSG_HIDE_VIEW = 2;

    protected EpisodesListAdapter mEpisodesAdapter;

    /**
     * Time of the last hide-timer restart, used to throttle hideDelayed.
     */
    private long mPreviousTime = 0L;
    /**
     * Starts true, so the grid acts as a movie until setEpisodes passes false.
     */
    private boolean mIsMovie = true;

    private Animation mAnimOut;
    private Animation mAnimIn;
    private OnEpisodesGridViewHideListener mOnEpisodesGridViewHideListener;

    private Handler mHandler = new GridViewHandler(this);

    /**
     * -1 until setCurrentPlayIndex receives an index inside the adapter's range.
     */
    private int mCurrentPlayIndex = -1;
    /**
     * 1 while an up/down key is auto-repeating, 0 otherwise.
     */
    private int mPreviewMode = 0;

    public EpisodesGridView(Context context) {
        super(context);
    }

    public EpisodesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpisodesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the grid only weakly, so queued messages do not keep a discarded view alive.
     */
    private static class GridViewHandler extends Handler {

        private final WeakReference<EpisodesGridView> weakReference;

        public GridViewHandler(EpisodesGridView episodesGridView) {
            // Binds to the Looper of the thread that constructs the view, so messages run on that
            // thread.
            super(Looper.myLooper());
            weakReference = new WeakReference<EpisodesGridView>(episodesGridView);
        }

        @Override
        public void handleMessage(Message msg) {
            EpisodesGridView episodesGridView = weakReference.get();
            // The view was collected, so the message is dropped.
            if (episodesGridView == null) {
                return;
            }
            switch (msg.what) {
            case MSG_REFRESH_ALL_GRIDVIEW:
                episodesGridView.refreshImageForAllChildView();
                break;
            case MSG_HIDE_VIEW:
                episodesGridView.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void refreshImageForAllChildView() {
        mEpisodesAdapter.refreshAllImages();
    }

    /**
     * Starts the adapter with an empty list so the grid has an adapter before setEpisodes.
     */
    private void init() {
        initAnimation();
        mEpisodesAdapter = new EpisodesListAdapter(getContext());
        ArrayList<Episode> videoItemList = new ArrayList<Episode>();
        mEpisodesAdapter.setEpisodes(videoItemList);
        setAdapter(mEpisodesAdapter);
        setOnScrollListener(mEpisodesAdapter.createScrollListener(PRELOAD_NUM));
        setOnItemSelectedListener(this);
    }

    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.item_in);
        mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.item_out);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructors do not call init, so the adapter and animations exist only for views
        // inflated from XML.
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Movie mode consumes up/down so they do nothing, and reports every other key as
        // unhandled.
        if (mIsMovie) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            } else {
                return false;
            }
        }
        // Only up, down, center and enter reach GridView handling. An exception thrown there is
        // printed and the key is reported unhandled.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                try {
                    return super.onKeyDown(keyCode, event);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown for the release side of the same keys.
        if (mIsMovie) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            } else {
                return false;
            }
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                try {
                    return super.onKeyUp(keyCode, event);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsMovie) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            // Left/right are always consumed, so focus never leaves the grid sideways.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A repeat count above zero means the key is held. Each repeat re-posts the
                    // refresh 300 ms out; for example, repeats every 50 ms keep pushing it back,
                    // so it runs once, 300 ms after the last repeat.
                    if (event.getRepeatCount() > 0) {
                        mPreviewMode = 1;
                        mHandler.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALL_GRIDVIEW, 300);
                    } else {
                        mPreviewMode = 0;
                    }
                    hideDelayed();
                    // When the grid is hidden, the first press only shows it and is consumed, so
                    // the selection does not move on that press.
                    if (!isShown()) {
                        setVisibility(View.VISIBLE);
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Releasing after a held key ends fast browsing at once instead of waiting for
                    // the delayed refresh.
                    if (mPreviewMode == 1) {
                        endFastForwardMode();
                    }
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Cancels the pending delayed refresh and refreshes the images right away, so they load once
     * after fast browsing.
     */
    final void endFastForwardMode() {
        mHandler.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
        mPreviewMode = 0;
        mEpisodesAdapter.refreshAllImages();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        LogHelper.logValue("on intem selection mCurrentIndex --  position == ", position, TAG);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void setEpisodes(List<Episode> itemList, int currentPlayIndex , boolean isMovie) {
        // A null list is ignored and leaves the movie flag unchanged.
        if (itemList == null) {
            return;
        }
        LogUtil.i(TAG, LogHelper.newStringBuilder("setEpisodes: size =  ").append(itemList.size()).toString());
        mIsMovie = isMovie;
        // In movie mode the adapter keeps whatever list it had before.
        if (mIsMovie) {
            return;
        }
        mEpisodesAdapter.setEpisodes(itemList);
        setCurrentPlayIndex(currentPlayIndex);
    }

    public void setCurrentPlayIndex(int position) {
        // Out-of-range indexes, including any index when the list is empty, are ignored, so the
        // last valid index is kept.
        if (position < 0 || position >= mEpisodesAdapter.getCount()) {
            return;
        }

        LogHelper.logValue("setCurrentIndex mCurrentIndex ==  position == ", position, TAG);

        mCurrentPlayIndex = position;
        mEpisodesAdapter.setSelectedIndex(mCurrentPlayIndex);
        mEpisodesAdapter.notifyDataSetChanged();
    }

    private void startInAnimation() {
        startAnimation(mAnimIn);
    }

    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }

    /**
     * Restarts the hide timer only if at least HANDLER_DELAY ms have passed since the last
     * restart. Example: calls at 0, 200 and 600 ms restart it at 0 and 600, so the grid hides at
     * 5600 ms. The call at 200 ms does not extend it.
     */
    private void hideDelayed() {
        long curTime = System.currentTimeMillis();
        if (mPreviousTime <= curTime - HANDLER_DELAY) {
            mHandler.removeMessages(MSG_HIDE_VIEW);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, DELAY);
            mPreviousTime = curTime;
        }
    }

    // 监听EpisodesGridView的隐藏
    public interface OnEpisodesGridViewHideListener {
        void OnEpisodesGridViewHide();
    }

    @Override
    public void setVisibility(int visibility) {
        // isShown is checked before super, so the out animation and the hide callback fire only
        // when a visible grid is hidden.
        if (isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            startOutAnimation();
            mHandler.removeMessages(MSG_HIDE_VIEW);
            LogUtil.i(TAG, "episode bar hide");
            if (mOnEpisodesGridViewHideListener != null) {
                mOnEpisodesGridViewHideListener.OnEpisodesGridViewHide();
            }
        }
        super.setVisibility(visibility);
        // Each show takes focus, starts the hide timer and moves the selection to the current play
        // index.
        if (visibility == View.VISIBLE) {
            startInAnimation();
            requestFocus();
            hideDelayed();
            setSelection(mCurrentPlayIndex);
            LogUtil.i(TAG, "episode bar show");
        }
    }

    public void setOnEpisodesGridViewHideListener(OnEpisodesGridViewHideListener listener) {
        mOnEpisodesGridViewHideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches also keep the grid from hiding.
        hideDelayed();
        return super.onTouchEvent(ev);
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
