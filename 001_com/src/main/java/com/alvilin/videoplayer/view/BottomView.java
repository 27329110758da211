/*
 * Bottom control bar of a video player: a seek bar with position and duration texts, plus pause,
 * rewind, fast-forward, back and menu buttons. Children are looked up once inflation finishes, and
 * a missing one aborts inflation. Callers push playback state through setPositionAndDuration and
 * updateProgress, which map milliseconds onto a progress scale of 1000, and wire clicks and seek
 * changes through setListeners. Key events and the rewind and fast-forward buttons all end in
 * ProgressSeekBar, so on-screen buttons and remote keys share its accelerated stepping. Visibility
 * changes are reported to an optional listener and animated.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.videoplayer.util.TimeFormatter;

public class BottomView extends ScaleLayoutParamsLinearLayout{
    private ProgressSeekBar progressBar;
    private TextView positionText;
    private TextView durationText;
    private TextView pauseButton;
    private TextView backButton;
    private TextView menuButton;
    private TextView rewindButton;
    private TextView fastForwardButton;
    
    private Animation showAnimation;
    private Animation hideAnimation;
    
    /**
     * Shared by the rewind and fast-forward buttons; it turns their clicks into left and right key
     * presses on the seek bar.
     */
    private View.OnClickListener seekClickListener;
    /**
     * Duration from the last setPositionAndDuration call, in milliseconds; updateProgress uses it
     * to detect positions past the end.
     */
    private long durationMs;
    private PlayerController.VisibilityListener visibilityListener;
    
    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BottomView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_inwindow);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_outwindow);
        
        progressBar = (ProgressSeekBar) findViewById(R.id.mediacontroller_progress);
        positionText = (TextView) findViewById(R.id.video_position);
        durationText = (TextView) findViewById(R.id.video_duration);
        
        pauseButton = (TextView) findViewById(R.id.button_pause);
        rewindButton = (TextView) findViewById(R.id.button_rewind);
        fastForwardButton = (TextView) findViewById(R.id.button_fastforward); 
        backButton = (TextView) findViewById(R.id.button_back);
        menuButton = (TextView) findViewById(R.id.button_menu);
        
        // The rewind and fast-forward buttons step the seek bar exactly as the left and right keys
        // do, acceleration included, passing no KeyEvent.
        seekClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                case R.id.button_rewind:
                    progressBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    break;
                case R.id.button_fastforward:
                    progressBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    break;
                }
            }
        };
        
        
        // All eight children must exist in the inflated layout, because the later methods
        // dereference them without checks.
        if(progressBar == null || durationText == null || positionText == null
          || pauseButton == null || rewindButton == null || fastForwardButton  == null
          || backButton == null || menuButton == null){
            throw new InflateException("do you miss a child ?");
        }
    }
    
    private void setMaxProgress(int max) {
        progressBar.setMax(max);
    }
    
    public final int getMaxProgress(){
        return progressBar.getMax();
    }
    
    /**
     * progress is on the seek bar's own scale and position is in milliseconds, shown as whole
     * seconds. Progress jumps to the maximum when there is no scale (max 0 or less), when it
     * exceeds the maximum, or when position is past the stored duration; e.g. with max 1000, a
     * progress of 1200 shows as 1000.
     */
    public final void updateProgress(int progress, int position) {
        int _max = progressBar.getMax();
        if(_max <= 0 || _max < progress || position > durationMs){
            progress = _max;
        }
        progressBar.setProgress(progress);
        String _txt = TimeFormatter.format((position)/1000);
        positionText.setText(_txt);
    }
    
    public final void setPositionAndDuration(int position, long duration){
        // Out-of-range positions, whether negative or beyond the duration, are shown as 0.
        if(position > duration || position < 0){
            position = 0;
        }
        if(duration > 0){
            // With a known duration the bar uses a fixed scale of 1000; e.g. position 30000 of
            // duration 120000 gives progress 250. The 1000L keeps the product in long arithmetic,
            // since 1000 times a position above about 2.1 million ms would overflow an int.
            setMaxProgress(1000);
            updateProgress((int) ((1000L * position) / duration),position);
            progressBar.updateKeyIncrement(duration);
        }else{
            // A zero or negative duration leaves an empty scale and a zero position text.
            setMaxProgress(0);
            updateProgress(0, 0);
        }
        // Stored only after the updateProgress call above, so that call compares position with the
        // previously stored duration.
        durationMs = duration;
        String _txt = TimeFormatter.format((int) duration/1000);
        durationText.setText(_txt);
    }

    public final int getProgress() {
        return progressBar.getProgress();
    }
    
    /**
     * The pause, back and menu buttons share the caller's listener, while rewind and fast-forward
     * always use the internal seek listener.
     */
    public final void setListeners(View.OnClickListener listener,
            SeekBar.OnSeekBarChangeListener changeListener){
        progressBar.setOnSeekBarChangeListener(changeListener);
        pauseButton.setOnClickListener(listener);
        rewindButton.setOnClickListener(seekClickListener);
        fastForwardButton.setOnClickListener(seekClickListener);
        backButton.setOnClickListener(listener);
        menuButton.setOnClickListener(listener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return progressBar.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return progressBar.onKeyUp(keyCode, event);
    }
    
    @Override
    public void setVisibility(int visibility) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
        if(isShown()&&(visibility == 8 || visibility == 4)){
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
        if(visibility == 0){  startAnimation(showAnimation);}
    }
 
    public final void setVisibilityListener(PlayerController.VisibilityListener listener) {
        visibilityListener = listener;
    }

}
