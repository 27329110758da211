/*
 * Shows a TV tile with a title, icon and background, and plays a video inside it only while the
 * tile is both active in its page and selected. The video child stays out of the layout until
 * playback begins. updatePlayback either adds it and hands it a url, or removes and releases it.
 * VideoView's prepared callback hides the loading overlay through a handler on the view's thread,
 * because that callback arrives on VideoView's worker thread.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.TvData;
import com.alvilin.launcher.util.BootSettings;
import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.helper.IntentLauncher;
import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.tv.channel.manager.ChannelManager;
import com.alvilin.tv.channel.model.ChannelInfo;

/**
 * 电视首页模块控件
 */
public class TvDataView extends FrameLayout implements MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, PageView.ActiveListener {

    /**
     * Created on the constructing thread; setLoadingVisible posts through it so that loadingView
     * is changed only on that thread.
     */
    private Handler handler = new Handler();
    
    private VideoView videoView;
    private View loadingView;
    private TextView labelView;
    private View iconView;

    private String videoUrl;
    private int channelId;

    public TvDataView(Context context) {
        this(context, null);
    }
    
    public TvDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = (VideoView) findViewById(R.id.tv);
        loadingView = findViewById(R.id.loading);
        labelView = (TextView) findViewById(R.id.label);
        iconView = findViewById(R.id.icon);
        
        videoView.setOnPreparedListener(this);
        videoView.setErrorListener(this);
        
        // Clears the will-not-draw flag so the loading view's draw pass is not skipped.
        loadingView.setWillNotDraw(false);
        
        // The video child leaves the hierarchy until updatePlayback starts playback, then returns
        // at index 0, beneath the other children.
        removeView(videoView);
    }
    
    public final void bind(final TvData tvData) {
        videoUrl = tvData.url;
        labelView.setText(tvData.title);
        
        // 背景
        String bgUrl = tvData.background;
        Drawable bgDrawable = null;
        // A colour value in background becomes a colour drawable, and anything else falls back to
        // the fixed TV background resource. The same value is then also passed to ImageLoader for
        // loadingView.
        if (IntentLauncher.isColorValue(bgUrl)) {
            bgDrawable = IntentLauncher.createColorDrawable(getContext(), bgUrl, true);
        } else {
            bgDrawable = getContext().getResources().getDrawable(R.drawable.launcher_bg_tv);
        }
        setBackgroundDrawable(bgDrawable);
        ImageLoader.getInstance(getContext()).loadImage(tvData.background, tvData.backgroundKey, loadingView, 
                R.drawable.launcher_bg_blue, false);
        ImageLoader.getInstance(getContext()).loadImage(tvData.icon, tvData.iconKey, iconView);
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Invoked by VideoView after its own prepared handling has already started the player;
        // here the loading overlay is hidden.
        mp.start();
        setLoadingVisible(false);
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reports the error as handled; VideoView ignores this result, and the loading overlay
        // stays as it was last set.
        return true;
    }
    
    /**
     * Playback needs both flags: focused comes from the page's active callback, and selected comes
     * from setItemSelected.
     */
    private boolean focused = false;
    private boolean selected = false;
    private boolean playing = false;
    @Override
    public final void onActiveChanged(boolean select) {
        focused = select;
        updatePlayback(focused && selected);
    }
    public final void setItemSelected(boolean select) {
        selected = select;
        updatePlayback(focused && selected);
    }
    
    private void updatePlayback(boolean play) {
        // Acts only when the wanted state differs from playing, so repeated calls are ignored. For
        // example, active true while not selected gives false, which equals the initial playing
        // value and does nothing.
        if (playing != play) {
            playing = play;
            setLoadingVisible(true);
            
            if (play) {
                channelId = BootSettings.getChannelId(getContext());
                
                final ChannelManager cm = ChannelManager.getInstance(getContext());
                if (cm != null) {
                    final ChannelInfo info = cm.getCurrentChannel();
                    // A non-empty play url of the current channel replaces the bound url and stays
                    // in videoUrl afterwards.
                    if (info != null && !StringUtils.isEmpty(info.playUrl)) {
                        videoUrl = info.playUrl;
                    }
                }
                
                // With no url the video child is not added, and the loading overlay stays shown.
                if (!StringUtils.isEmpty(videoUrl)) {
                    addView(videoView, 0);
                    videoView.setVideoUri(Uri.parse(videoUrl));
                }
            } else {
                removeView(videoView);
                videoView.release();
            }
        }
    }

    private void setLoadingVisible(final boolean visible) {
        // Dropping earlier pending posts makes the last request win: true followed by false,
        // before either has run, applies only false.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }, 0);
    }
}
