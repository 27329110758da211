/*
 * Drives the playback page: a WeiShiVideoView in the center, thumbnails of the previous and next
 * items beside it, an info panel, and icons for pause, loading, volume and errors. Callers set the
 * left, center and right VideoItems. They then either animate a switch with startSwitchAnimation
 * in switch mode or just refresh the thumbnails; when an animation ends, the thumbnails are
 * reloaded from whichever items are set at that moment. Two flags control the loading icon:
 * switchMode stops playUrl from showing it, and loadPending, set by prepareSwitch and cleared by
 * playUrl, stops refreshImages from showing it. A Handler hides the volume bar five seconds after
 * it is shown, and hides the preload image and loading icon 150 ms after playback resumes.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.weishi.model.VideoItem;

public class WeiShiPlayView extends ScaleLayoutParamsRelativeLayout implements View.OnClickListener,
        Animation.AnimationListener {
    private ImageView prevItemView;
    private ImageView nextItemView;
    private View prevItemParent;
    private View nextItemParent;
    private View centerForeground;
    private View nextItemForeground;
    private View prevItemForeground;
    private ItemInfoView infoView;
    private ImageView preloadView;
    private ImageView pauseIcon;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAnim;
    private ImageLoader imageLoader;

    /**
     * True between prepareSwitch and the next playUrl. While it is true, refreshImages does not
     * show the loading icon.
     */
    private boolean loadPending = false;
    /**
     * When true, switches animate and playUrl does not show the loading icon. When false,
     * startSwitchAnimation only refreshes the images.
     */
    private boolean switchMode = false;
    private VideoItem centerItem;
    private VideoItem rightItem;
    private VideoItem leftItem;
    /**
     * Only the value 1 is tested, in a backward switch that has no usable left item.
     */
    private int viewMode;
    private TextView tagInfo;
    private VolumeViewVertical volumeView;
    private TextView playErrorView;
    /**
     * Slots filled only during a switch. endView gets the right item's poster before a forward
     * animation; firstView gets the left item's poster, or a fixed drawable, before a backward
     * one.
     */
    private ImageView firstView;
    private ImageView endView;
    private View centerView;
    private View firstViewParent;
    private View endViewParent;

    private Animation switchNextAnim;
    private Animation switchPrevAnim;
    private TextView errorPrompt;
    private WeiShiVideoView videoView;

    public WeiShiPlayView(Context context) {
        super(context);
    }

    public WeiShiPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiShiPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.imageLoader = ImageLoader.getInstance(getContext());

        this.prevItemView = (ImageView) findViewById(R.id.prev_item);
        this.nextItemView = (ImageView) findViewById(R.id.next_item);
        this.preloadView = (ImageView) findViewById(R.id.preload_view);
        this.loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        this.videoView = (WeiShiVideoView) findViewById(R.id.video_view);
        this.infoView = (ItemInfoView) findViewById(R.id.video_info);
        this.pauseIcon = (ImageView) findViewById(R.id.pause_icon);
        this.tagInfo = (TextView) findViewById(R.id.tag_info);
        this.volumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
        this.firstView = (ImageView) findViewById(R.id.first_view);
        this.endView = (ImageView) findViewById(R.id.end_view);
        this.centerView = findViewById(R.id.center_view);
        this.firstViewParent = findViewById(R.id.first_view_parent);
        this.endViewParent = findViewById(R.id.end_view_parent);
        this.prevItemParent = findViewById(R.id.prev_item_parent);
        this.nextItemParent = findViewById(R.id.next_item_parent);
        this.prevItemForeground = findViewById(R.id.prev_item_foreground);
        this.centerForeground = findViewById(R.id.center_foreground);
        this.nextItemForeground = findViewById(R.id.next_item_forground);
        this.errorPrompt = (TextView) findViewById(R.id.error_prompt);
        this.playErrorView = (TextView) findViewById(R.id.play_error);

        // Clicks on the video and on the pause icon both toggle playback.
        this.videoView.setOnClickListener(this);
        this.pauseIcon.setOnClickListener(this);

        this.switchNextAnim = AnimationUtils.loadAnimation(getContext(), R.anim.switch_next_anim);
        this.switchPrevAnim = AnimationUtils.loadAnimation(getContext(), R.anim.switch_prev_anim);

        // Both animations report to this view. onAnimationEnd resets all five animated views and
        // reloads the thumbnails.
        this.switchNextAnim.setAnimationListener(this);
        this.switchPrevAnim.setAnimationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes both the volume-hide and the preload-hide messages, so neither runs after
        // detachment.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * showControls chooses between the volume view's show and hide. Either way the view is made
     * visible and the five-second hide timer restarts. Nothing happens if the volume view was not
     * found in the layout.
     */
    public final void setVolumeShown(boolean showControls) {
        if (this.volumeView != null) {
            if (showControls) {
                this.volumeView.show();
            } else {
                this.volumeView.hide();
            }
            setVolumeControlsVisible(true);
        }
    }

    public final void setTagInfo(String info) {
        this.tagInfo.setText(info);
    }

    /**
     * downUp true routes the key to onKeyUp and false to onKeyDown. The volume view's return value
     * tells the caller whether the key was consumed.
     */
    public final boolean dispatchVolumeKey(int keyCode, KeyEvent event, boolean downUp) {
        if (downUp) {
            return this.volumeView.onKeyUp(keyCode, event);
        }
        return this.volumeView.onKeyDown(keyCode, event);
    }

    public final void setVolumeControlsVisible(boolean visible) {
        if (visible) {
            this.volumeView.setVisibility(VISIBLE);

            // hide the volume controls again after five seconds
            messageHandler.removeMessages(1);
            // Replacing any pending message 1 makes the five seconds count from the latest call.
            messageHandler.sendEmptyMessageDelayed(1, 5000L);
        } else {
            this.volumeView.setVisibility(INVISIBLE);
        }
    }

    public final void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener listener) {
        this.videoView.setOnPreparedListener(listener);
    }

    /**
     * Playback starts only indirectly, by resetting the player type on the video view.
     */
    public final void startPlayback() {
        this.videoView.resetPlayerType();
    }

    public final void setVideoKeyListener(OnKeyListener onKeyListener) {
        this.videoView.setOnKeyListener(onKeyListener);
    }

    public final void setOnBufferingUpdateListener(AbsMediaPlayer.OnBufferingUpdateListener bufferingListener) {
        this.videoView.setOnBufferingUpdateListener(bufferingListener);
    }

    public final void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener completionListener) {
        this.videoView.setOnCompletionListener(completionListener);
    }

    public final void setOnErrorListener(AbsMediaPlayer.OnErrorListener errorListener){
        this.videoView.setOnErrorListener(errorListener);
    }

    /**
     * Clears loadPending and hides the pause icon before handing the URI to the video view. The
     * loading icon is shown only outside switch mode.
     */
    public final void playUrl(String uriStr) {
        loadPending = false;

        setPauseIconVisible(false);

        if (!switchMode) {
            setLoadingVisible(true);
        }

        this.videoView.setVideoUri(uriStr);
    }

    private void setPreloadVisible(boolean visible) {
        if (visible)
            this.preloadView.setVisibility(VISIBLE);
        else
            this.preloadView.setVisibility(GONE);
    }

    /**
     * Stops the video view rather than pausing it, unlike togglePlayback, which pauses.
     */
    public final void pausePlayback() {
        this.videoView.stopPlayback();
    }

    /**
     * Resumes the video, and 150 ms later message 2 hides the preload image and loading icon.
     * Removing a pending message 2 first keeps only the newest timer.
     */
    private void restartVideo() {
        setPauseIconVisible(false);

        this.videoView.play();

        // hide the preload image and loading icon shortly after playback resumes
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, 150L);
    }

    /**
     * Marks a load as pending, so a following refreshImages skips the loading icon, then resumes
     * the current video.
     */
    public final void prepareSwitch() {
        this.loadPending = true;
        restartVideo();
    }

    public final void setViewMode(int mode) {
        this.viewMode = mode;
    }

    /**
     * A null item shows the default thumbnail at once. A non-null item is only stored, and its
     * image loads in refreshImages or during a switch.
     */
    public final void setLeftItem(VideoItem item) {
        this.leftItem = item;
        if (item == null) {
            this.prevItemView.setImageResource(R.drawable.weishi_default_480);
        }
    }

    public final void setRightItem(VideoItem item) {
        this.rightItem = item;
        if (item == null) {
            this.nextItemView.setImageResource(R.drawable.weishi_default_480);
        }
    }

    /**
     * Each call shows the preload image again and hides a visible error prompt. Binding the info
     * view also makes it visible again after showError set it GONE. A null item leaves the info
     * view bound to the previous item.
     */
    public final void setCenterItem(VideoItem item) {
        this.centerItem = item;

        setPreloadVisible(true);

        if (this.errorPrompt.getVisibility() == VISIBLE)
            this.errorPrompt.setVisibility(GONE);

        if (item != null)
            this.infoView.bind(item, this.imageLoader);
    }

    public final void showError() {
        this.infoView.setVisibility(GONE);
        this.errorPrompt.setVisibility(VISIBLE);
    }

    private void setPauseIconVisible(boolean visible) {
        if (visible) {
            this.pauseIcon.setVisibility(VISIBLE);
        } else {
            this.pauseIcon.setVisibility(GONE);
        }
    }

    /**
     * The AnimationDrawable is taken from the loading icon on the first show and cached, so the
     * icon's drawable must be an AnimationDrawable. Hiding before any show does nothing, because
     * the cache is still null.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            if (this.loadingAnim == null) {
                this.loadingAnim = ((AnimationDrawable) this.loadingIcon.getDrawable());
            }
            this.loadingIcon.setVisibility(VISIBLE);
            this.loadingAnim.start();
        } else if (this.loadingAnim != null) {
            this.loadingIcon.setVisibility(GONE);
            this.loadingAnim.stop();
        }
    }

    public final void setPlayErrorVisible(boolean visible) {
        if (visible) {
            this.playErrorView.setVisibility(VISIBLE);
        } else {
            this.playErrorView.setVisibility(GONE);
        }
    }

    /**
     * If the video is playing, it is paused and the pause icon appears. If it is paused, it
     * resumes through restartVideo. When neither check is true, nothing changes.
     */
    public final void togglePlayback() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();

            setPauseIconVisible(true);
        } else if (this.videoView.isPaused()) {
            restartVideo();
        }
    }

    @Override
    public void onClick(View v) {
        togglePlayback();
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }

    public final void setSwitchMode(boolean mode) {
        this.switchMode = mode;
    }

    /**
     * In switch mode the incoming poster is loaded and the foregrounds are swapped. Then the four
     * views in the direction of travel start the same animation object; toNext, for example, hides
     * the next item's foreground and shows the center one. Outside switch mode no animation runs,
     * and the thumbnails are refreshed at once.
     */
    public final void startSwitchAnimation(boolean toNext) {
        if (this.switchMode) {
            if (toNext) {
                if (this.rightItem != null && ImageLoader.isValidUrl(this.rightItem.picUrl)) {
                    this.imageLoader.load(this.rightItem.picUrl, this.endView,
                            R.drawable.weishi_default_480);
                }
                this.nextItemForeground.setVisibility(View.GONE);
                this.centerForeground.setVisibility(View.VISIBLE);

                this.prevItemParent.startAnimation(this.switchNextAnim);
                this.centerView.startAnimation(this.switchNextAnim);
                this.nextItemParent.startAnimation(this.switchNextAnim);
                this.endViewParent.startAnimation(this.switchNextAnim);
            } else {
                if (this.leftItem != null && ImageLoader.isValidUrl(this.leftItem.picUrl)) {
                    this.imageLoader.load(this.leftItem.picUrl, this.firstView,
                            R.drawable.weishi_default_480);
                } else if (this.viewMode == 1 && this.centerItem != null) {
                    if (ImageLoader.isValidUrl(this.centerItem.picUrl)) {
                        this.imageLoader.load(this.centerItem.picUrl, this.prevItemView,
                                R.drawable.weishi_default_480);
                    }
                    this.firstView.setImageResource(R.drawable.weishi_erweima);
                }
                this.prevItemForeground.setVisibility(View.GONE);
                this.centerForeground.setVisibility(View.VISIBLE);

                this.nextItemParent.startAnimation(this.switchPrevAnim);
                this.centerView.startAnimation(this.switchPrevAnim);
                this.prevItemParent.startAnimation(this.switchPrevAnim);
                this.firstViewParent.startAnimation(this.switchPrevAnim);
            }
        } else {
            refreshImages();
        }
    }

    /**
     * The center poster goes into the preload view. The left poster goes into the previous slot,
     * or weishi_erweima when the left item is missing or invalid, and its load passes no
     * placeholder. The right poster is loaded only when valid, so an invalid right URL keeps the
     * next slot's current image.
     */
    private void refreshImages() {
        if (centerItem != null && ImageLoader.isValidUrl(centerItem.picUrl)) {
            imageLoader.load(centerItem.picUrl, preloadView, R.drawable.weishi_default_480);
        }

        if (leftItem != null && ImageLoader.isValidUrl(leftItem.picUrl)) {
            imageLoader.load(leftItem.picUrl, prevItemView);
        } else {
            prevItemView.setImageResource(R.drawable.weishi_erweima);
        }

        if (rightItem != null && ImageLoader.isValidUrl(rightItem.picUrl)) {
            imageLoader.load(rightItem.picUrl, nextItemView, R.drawable.weishi_default_480);
        }

        // Skipped while a load is pending from prepareSwitch; playUrl clears that flag.
        if (!loadPending) {
            setLoadingVisible(true);
        }
    }

    /**
     * Runs for either direction. Clears the animation on all five moving views, shows the side
     * foregrounds and hides the center one, then reloads the thumbnails from the current items.
     */
    @Override
    public void onAnimationEnd(Animation anim) {
        this.prevItemParent.clearAnimation();
        this.centerView.clearAnimation();
        this.nextItemParent.clearAnimation();
        this.firstViewParent.clearAnimation();
        this.endViewParent.clearAnimation();

        this.prevItemForeground.setVisibility(View.VISIBLE);
        this.centerForeground.setVisibility(View.GONE);
        this.nextItemForeground.setVisibility(View.VISIBLE);

        refreshImages();
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    /**
     * what 1 hides the volume bar, and what 2 hides the preload image and the loading icon. Other
     * values are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setVolumeControlsVisible(false);
                break;
            case 2:
                setPreloadVisible(false);
                setLoadingVisible(false);
                break;
            }
        }
    };
}
