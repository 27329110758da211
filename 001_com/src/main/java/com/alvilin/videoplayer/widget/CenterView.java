/*
 * Drives the centre overlay of the player: a play-state icon button, a network speed readout and a
 * load-progress text, all looked up among the inflated children. Two flags, holding and buffering,
 * together with the current PlayState decide what the load text shows, and resetFlags clears both
 * flags. setState swaps the button icon and forces the overlay visible, which also refreshes the
 * speed readout's finished mark and its visibility. The children are looked up in onFinishInflate,
 * so the other methods need a view inflated from a layout that contains them.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class CenterView extends ScaleLayoutParamsRelativeLayout {

    private ImageButton playButton;
    private NetWorkSpeedText speedText;
    private TextView loadText;

    /**
     * Set by setHolding. While true, the load text stays empty and showing the overlay leaves the
     * speed readout marked finished.
     */
    private boolean holding = false;
    /**
     * Set by startBuffering and cleared only by resetFlags; while true, load progress is blanked.
     */
    private boolean buffering = false;
    /**
     * Starts as PLAYING, so the first updatePlayButton shows the play icon.
     */
    private PlayState state = PlayState.PLAYING;

    public CenterView(Context context) {
        super(context);
    }

    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (ImageButton) findViewById(R.id.middle_play);
        // 播放器网速显示组件
        speedText = (NetWorkSpeedText) findViewById(R.id.speed_text);
        // 播放器加载视频进度显示控件
        loadText = (TextView) findViewById(R.id.load_text);

        playButton.setFocusable(false);

        // A layout without the middle_play child is rejected here with an InflateException.
        if (playButton == null) {
            throw new InflateException("do you miss a child ?");
        }
        updatePlayButton();
    }

    public final void resetFlags() {
        holding = false;
        buffering = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Unless holding, any visibility change clears the speed readout's finished mark so that
        // it reports again; while holding, it stays finished.
        if (!holding && speedText.isFinished()) {
            speedText.setFinished(false);
        }

        speedText.setVisibility(visibility);
    }

    public final void setOnPlayClickListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public final void setLoadProgress(int percent) {
        // During either seek state, the text is left as it is.
        if (state == PlayState.SEEK_BACK || state == PlayState.SEEK_FORWARD) {
            return;
        }

        // For example, percent 45 with both flags clear shows the video_load_progress string
        // filled with "45", while percent 0 shows nothing.
        if (holding || buffering || percent == 0) {
            loadText.setText("");
        } else {
            loadText.setText(getResources().getString(R.string.video_load_progress,
                                                      String.valueOf(percent)));
        }
    }

    public final void setLoadText(String text) {
        if (text != null) {
            loadText.setText(text);
        }
    }

    public final void startBuffering() {
        buffering = true;
        speedText.markLoadFinished();
    }

    public final void setNetWorkSpeed(float speed) {
        speedText.updateSpeed(speed);
    }

    public final void setHolding(boolean holding) {
        this.holding = holding;
        speedText.setFinished(holding);
    }

    public final void setSpeedEnabled(boolean enable) {
        speedText.setMonitorWhenVisible(enable);
    }

    /**
     * Applies the current state's icon and its clickable flag, which the PlayState constructor
     * sets to false for every state. The null check covers calls made before inflation.
     */
    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setBackgroundResource(state.iconRes);
            setClickable(state.clickable);
            playButton.setFocusable(false);
        }
    }

    public final void setState(PlayState state) {
        if (state != null) {
            this.state = state;
            updatePlayButton();
        }

        // Every setState call, even with null, makes the overlay visible. That goes through the
        // overridden setVisibility above.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public enum PlayState {
        // 正常播放状态
        PLAYING(R.drawable.video_play_start),
        // 暂停状态
        PAUSING(R.drawable.icon_video_player_pause),
        // 快进
        SEEK_FORWARD(R.drawable.icon_video_player_seek_forward),
        // 回退
        SEEK_BACK(R.drawable.icon_video_player_seek_back);

        private int iconRes;
        private String label;
        private boolean clickable;

        /**
         * Each state takes only an icon: clickable starts false, and label is not assigned here.
         */
        PlayState(int resId) {
            iconRes = resId;
            clickable = false;
        }

        public final String getLabel() {
            return label;
        }

    }

}
