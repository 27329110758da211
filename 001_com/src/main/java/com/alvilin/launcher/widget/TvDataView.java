/*
 * A launcher tile that shows a label, an icon and a background image, and plays a video from its
 * URL only while its page is visible and the tile is focused. onPageStateChanged and
 * onFocusChanged record those two flags, and onStateChanged starts or stops playback when their
 * combination changes. A loading panel is shown on every change and hidden once the player is
 * prepared; its size, orientation and side follow the data's gravity. onDraw restores a
 * placeholder and reloads the image when the background bitmap is missing or recycled.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.TvData;
import com.alvilin.livevideo.R;

public class TvDataView extends ScaleLayoutParamsRelativeLayout implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, PageView.PageStateListener {
    private static final String TAG = "TvDataView";
    private VideoView mTv;
    private LinearLayout mLoading;
    private TextView mLabel;
    
    private View mIcon;
    /**
     * Created on the thread that builds the view; used to post loading-panel visibility changes.
     */
    private Handler mHandler = new Handler();
    private String mUrl;
    /**
     * mShowing tracks page visibility, mFocused tracks focus, and mPlaying holds the last combined
     * state that was applied.
     */
    private boolean mShowing = false;
    private boolean mFocused = false;
    private boolean mPlaying = false;
    
    private ItemData mData;
    
    public TvDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TvDataView(Context context) {
        this(context, null);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv = (VideoView) findViewById(R.id.tv);
        mLoading = (LinearLayout) findViewById(R.id.loading);
        mLabel = (TextView) findViewById(R.id.label);
        mIcon = findViewById(R.id.icon);
        
        // The VideoView is taken out of the hierarchy straight after lookup and goes back in,
        // behind the other children, only while it plays.
        removeView(mTv);
        mTv.setOnPreparedListener(this);
        mTv.setOnErrorListener(this);
        
        // Clears the will-not-draw flag so the loading panel's own onDraw runs.
        mLoading.setWillNotDraw(false);
        mTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the data of the holder.
     * 
     * @param data
     *            The data of the holder. such as label, url, image etc.
     */
    public void setData(TvData data) {
        // A null item leaves the previous data, URL and images in place.
        if (data == null) {
            return;
        }
        
        mData = data;
        // The URL is only stored here; onStateChanged hands it to the video when playback starts.
        mUrl = data.url;
        updateLayoutGravity(data);
        mLabel.setText(data.label);
        
        // set background
        ImageFetcher.getMetroFetcher(getContext()).loadImage(data.background, data.defBackground, this, false);
        ImageFetcher.getMetroFetcher(getContext()).loadImage(data.icon, data.defIcon, mIcon, false);
    }

    private void updateLayoutGravity(TvData data) {
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mLoading.getLayoutParams();
        LinearLayout loading = mLoading;
        
        // Top and bottom stretch the panel across the width as a horizontal row, left and right
        // stretch it down the height as a vertical column, and any other value fills the tile;
        // only bottom gives the panel a background drawable.
        switch (data.gravity) {
            case top:
                rp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                rp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                loading.setLayoutParams(rp);
                loading.setOrientation(LinearLayout.HORIZONTAL);
                loading.setBackgroundDrawable(null);
                // The gravity of this layout is set too, matching the side the panel takes.
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            
            case bottom:
                rp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                rp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                loading.setLayoutParams(rp);
                loading.setOrientation(LinearLayout.HORIZONTAL);
                loading.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
                setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            
            case left:
                rp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                loading.setLayoutParams(rp);
                loading.setOrientation(LinearLayout.VERTICAL);
                loading.setBackgroundDrawable(null);
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            
            case right:
                rp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                loading.setLayoutParams(rp);
                loading.setOrientation(LinearLayout.VERTICAL);
                loading.setBackgroundDrawable(null);
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            
            default:
                rp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                rp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                loading.setLayoutParams(rp);
                loading.setOrientation(LinearLayout.VERTICAL);
                loading.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the stream is prepared, and only then is the loading panel
        // hidden.
        mp.start();
        showOrHideLoading(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener; the loading panel stays visible.
        return true;
    }

    @Override
    public void onPageStateChanged(boolean visible) {
        mShowing = visible;
        // Video runs only while the page is showing and the tile has focus; either flag turning
        // false stops it.
        onStateChanged(mShowing && mFocused);
    }
    
    public void onFocusChanged(boolean visible) {
    	mFocused = visible;
        onStateChanged(mShowing && mFocused);
    }

    private void onStateChanged(boolean state) {
        // Repeated calls with the same combined state do nothing, so page and focus events can
        // arrive in any order.
        if (mPlaying == state) {
            return;
        }

        mPlaying = state;
        // The loading panel is shown on every change, both when starting and when stopping.
        showOrHideLoading(true);
        
        if (mPlaying) {
            // With an empty URL, mPlaying still becomes true but no video is added, so the loading
            // panel stays up until the state flips back.
            if (!StringUtil.isEmptyString(mUrl)) {
                // Index 0 puts the video behind the label, the icon and the loading panel.
                addView(mTv, 0);
                mTv.setVisibility(View.VISIBLE);
                mTv.setVideoURI(Uri.parse(mUrl));
            }
        } else {
            // Stopping removes and hides the view before stopPlayback; a later start adds it back
            // and sets the URI again.
            removeView(mTv);
            mTv.setVisibility(View.INVISIBLE);
            mTv.stopPlayback();
        }
    }

    private void showOrHideLoading(final boolean immediately) {
        // Dropping pending posts means only the latest request reaches the panel; for example, a
        // show followed quickly by a hide leaves it hidden.
        mHandler.removeCallbacksAndMessages(null);
        
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The flag picks visibility: true shows the panel, false hides it.
                mLoading.setVisibility(immediately ? View.VISIBLE : View.INVISIBLE);
            }
        }, 0L);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getBackground();
        if (d != null) {
            // A bitmap background is drawn only while its bitmap exists and is not recycled;
            // otherwise the placeholder is restored and the image reloaded.
            if (d instanceof SafeBitmapDrawable || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    super.onDraw(canvas);
                } else {
                    retryDrawBackground();
                }
            } else {
                super.onDraw(canvas);
            }
        } else {
            // Having no background at all also triggers the reload.
            retryDrawBackground();
        }
    }
    
    private void retryDrawBackground() {
        // The placeholder is set first so the tile has something to draw while the fetch is
        // pending; without data, nothing more is requested.
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }
    
}
