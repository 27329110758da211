/*
 * Overlay for a loading state that holds a frame-animated spinner, an optional network speed view
 * and an info text line, all found by id after inflation. Becoming visible starts the spinner and,
 * if enabled, the speed view; becoming hidden stops both. Info text can be set at once or after a
 * delay through a main-looper handler. Setting text also shows the overlay, and hiding the overlay
 * cancels any pending text. Detaching from the window releases the speed view and clears the
 * handler.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class LoadingView extends ScaleLayoutParamsRelativeLayout {
    private static final int MSG_SET_LOADING_INFO = 1;
    private static final int MSG_SHOW_LOADING = 2;

    /**
     * Created only in onFinishInflate and cleared by release, so delayed messages sent before
     * inflation or after release are dropped.
     */
    private Handler mUiHandler;
    private NetworkSpeedView mNetworkSpeedView;
    private AnimationDrawable mLoadingAnim;
    private TextView mInfoView;
    private boolean mIsShowNetworkSpeed = false;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context) {
        super(context);
    }

    /**
     * Runs on the main looper, so delayed text updates touch views on the UI thread even if they
     * were posted from elsewhere.
     */
    private class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_LOADING_INFO:
                    setInfoText((String)msg.obj);
                    break;
            }
        }
    }

    private void createUiHandler() {
        UiHandler uiHandler = new UiHandler(Looper.getMainLooper());
        mUiHandler = uiHandler;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView loadingImage = (ImageView) findViewById(R.id.loading_iv);
        mNetworkSpeedView = (NetworkSpeedView) findViewById(R.id.network_speed_view);
        mInfoView = (TextView) findViewById(R.id.info_tv);
        // The spinner is animated only if the image's drawable is an AnimationDrawable; otherwise
        // the start and stop calls do nothing.
        Drawable drawable = loadingImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            mLoadingAnim = (AnimationDrawable) drawable;
        }
        createUiHandler();
    }

    private void sendUiMessage(final int what, final Object obj, final int delayMillis) {
        if (null != mUiHandler) {
            // Any pending message of the same type is removed first, so only the most recent
            // delayed request takes effect.
            mUiHandler.removeMessages(what);
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    private void removeMessage(final int what) {
        if (null != mUiHandler) {
            mUiHandler.removeMessages(what);
        }
    }

    public void setInfoTextDelay(int resId, int delayMillis) {
        // The string is looked up now but shown only after the delay, and showing it also makes
        // the whole overlay visible.
        sendUiMessage(MSG_SET_LOADING_INFO, getResources().getString(resId), delayMillis);
    }

    public void setInfoText(String text) {
        showLoading();
        if (mInfoView.getVisibility() != View.VISIBLE) {
            mInfoView.setVisibility(View.VISIBLE);
        }
        mInfoView.setText(text);
    }

    public void setInfoText(int resId) {
        setInfoText(getResources().getString(resId));
    }

    public void hideInfoText() {
        // The pending delayed text is cancelled so that it cannot bring the overlay back after it
        // has been hidden.
        removeMessage(MSG_SET_LOADING_INFO);
        mInfoView.setVisibility(View.GONE);
    }

    public void setIsShowNetworkSpeed(boolean isShow) {
        mIsShowNetworkSpeed = isShow;
    }

    private void showNetworkSpeedView() {
        if (null == mNetworkSpeedView) {
            return;
        }
        // The flag is read only at the moment the overlay becomes visible, so
        // setIsShowNetworkSpeed must be called before showing to take effect.
        if (mIsShowNetworkSpeed) {
            if (mNetworkSpeedView.getVisibility() != VISIBLE) {
                mNetworkSpeedView.setVisibility(VISIBLE);
            }
            mNetworkSpeedView.startCalculateNetworkSpeed();
        }
    }

    private void hideNetworkSpeedView() {
        if (null == mNetworkSpeedView) {
            return;
        }
        if (mNetworkSpeedView.getVisibility() == VISIBLE) {
            mNetworkSpeedView.setVisibility(GONE);
        }
        // Measuring is stopped even when the view was already hidden.
        mNetworkSpeedView.stopCalculateNetworkSpeed();
    }

    public void showLoading() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
        // Always clears the text and any queued text, even when the overlay was already gone.
        hideInfoText();
    }

    private void startLoadingAnim() {
        if (null != mLoadingAnim) {
            mLoadingAnim.start();
        }
    }

    private void stopLoadingAnim() {
        if (null != mLoadingAnim) {
            mLoadingAnim.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This is called for visibility changes of this view or an ancestor, so the animation and
        // speed measurement follow whichever of them hid or showed the overlay.
        if (visibility != View.VISIBLE) {
            stopLoadingAnim();
            hideNetworkSpeedView();
        } else {
            startLoadingAnim();
            showNetworkSpeedView();
        }
    }

    public void release() {
        hideLoading();
        if (null != mNetworkSpeedView) {
            mNetworkSpeedView.release();
        }
        if (null != mUiHandler) {
            // Passing null removes every queued message and callback of this handler.
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
