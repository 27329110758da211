/*
 * Builds an options panel for the current channel with arrow selectors for picture ratio, video
 * source and decoder plus a favourite icon, and passes each choice to the hosting TvUiActivity.
 * onFinishInflate looks up the child views and then calls initView, which fills each control from
 * activity.getCurrentChannel() and registers a receiver for two broadcast actions. When those
 * broadcasts arrive, the matching controls are rebuilt from the channel's current state, so the
 * panel follows changes made elsewhere. Volume, menu and mute keys go to a listener set through
 * setOnKeyListener instead of the normal key chain.
 */
package com.alvilin.tv.channel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.tv.channel.TvUiActivity;
import com.alvilin.tv.channel.model.ChannelInfo;

import java.util.Arrays;
import java.util.List;

public class OptionMenuLayout extends LinearLayout
{
    /**
     * Broadcast actions this view listens for: the video-source action rebuilds the source list
     * and the decoder selection, and the favourite action redraws the favourite icon.
     */
    public static final String INTENT_ACTION_VIDEO_SOURCE = "intent.action.VIDEO_SOURCE";    
    public static final String INTENT_ACTION_FAV = "intent.action.FAV";
    private TvUiActivity activity;
    private ArrowView mRatioView;   
    private ArrowView mVideoSourceView;
    private ImageView mFavView;
    private ArrowView mDecoderView;
    private ArrowView mAutoBootView;
    private ChannelInfo mCurrentChannel;
    private Context mContext;
    /**
     * Set through the overridden setOnKeyListener; dispatchKeyEvent calls it for volume, menu and
     * mute keys, so it has to be set before any of those keys reach this view.
     */
    private View.OnKeyListener mOnKeyListener;

    public BroadcastReceiver mVideoSourceReceiver = new BroadcastReceiver() {       
        @Override
        public void onReceive(Context context, Intent intent) {
            if(INTENT_ACTION_VIDEO_SOURCE.equals(intent.getAction())){
                initVideoSourceView();
                if (AbsMediaPlayer.hasNEON()){
                    List<String> decoderNames = Arrays.asList(mContext.getResources().getStringArray(R.array.SettingDecoderNames)); 
                    int decoder = activity.getCurrentChannel().decoderType;
                    // Decoder type 2 is shown at index 0, the same mapping initDecoderView uses.
                    mDecoderView.setData(decoderNames, decoder == 2 ? 0 : decoder);
                }
            } else if (INTENT_ACTION_FAV.equals(intent.getAction())) {
                initFavButton();
            }
        }
    };
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();  
        // The context must be a TvUiActivity, or this cast throws ClassCastException; the children
        // are looked up before initView because every init method writes to them.
        activity = (TvUiActivity) mContext;
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        mVideoSourceView = (ArrowView) findViewById(R.id.video_source);
        mFavView = (ImageView) findViewById(R.id.fav);
        mDecoderView = (ArrowView) findViewById(R.id.decoder);
        mAutoBootView = (ArrowView) findViewById(R.id.autoboot);
        initView();
    }
    
    public OptionMenuLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
    }
    
    public OptionMenuLayout(Context context){
        super(context);
        this.mContext = context;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            // Passes 0 rather than keyCode as the key code argument, so the listener has to read
            // the key from the event; returning true keeps these keys away from child views.
            mOnKeyListener.onKey(this, 0, event);
            ret = true;
            break;
        default:
            // Every other key calls delayHideMessage(9) on the activity before normal dispatch,
            // and touches do the same in dispatchTouchEvent.
            activity.delayHideMessage(9);
            ret = super.dispatchKeyEvent(event);
            break; 
        }
        return ret;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        activity.delayHideMessage(9);
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Stored here instead of passed to super, so View's own key-listener path never receives
        // it.
        mOnKeyListener = l;
    }
    
    public void initView(){
        mCurrentChannel = activity.getCurrentChannel();
        
        initRatioView();
        
        initVideoSourceView();
        
        initDecoderView();
        
        initFavButton();
        
        final IntentFilter intentFilter = new IntentFilter(INTENT_ACTION_VIDEO_SOURCE);
        intentFilter.addAction(INTENT_ACTION_FAV);
        // Registers the receiver on every call, using mContext as the registering context.
        mContext.registerReceiver(mVideoSourceReceiver, intentFilter);
    }
    
    //set Autoboot
    private void initAutoBootView(){   
        List<String> autoBoot = Arrays.asList(mContext.getResources().getStringArray(R.array.SettingAutoStartNames));
        mAutoBootView.setData(autoBoot, AppSetting.getAutoBoot(mContext));
        mAutoBootView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView parent, int position) {
                // Only the parity of the position is kept: position 3 gives 1, which is saved and
                // announced as autoboot on, while a negative odd position gives -1 and hits the
                // default branch, returning without saving.
                int currentAutoboot = position % 2; 
                int tmpid;
                switch (currentAutoboot){
                    case 0:
                        tmpid = R.string.dont_autoboot;
                        break;
                    case 1:
                        tmpid = R.string.do_autoboot;
                        break;
                    default:
                        return;
                }
                AppSetting.setAutoBoot(mContext, currentAutoboot);
                activity.showToast(mContext.getResources().getString(tmpid));
            }
        });
    }
    
    //set ratio 
    private void initRatioView(){
        List<String> ratios = Arrays.asList(mContext.getResources().getStringArray(R.array.SettingTvRatioNames)); 
        // The list index goes straight to setDisplayMode, so the order of SettingTvRatioNames has
        // to match the activity's display-mode values.
        mRatioView.setData(ratios, activity.getDisplayMode());
        mRatioView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView parent, int position) {
                activity.setDisplayMode(position);
            }
        });
    }
    
     //set video source
    private void initVideoSourceView(){
        mCurrentChannel = activity.getCurrentChannel();
        // One label per URL, numbered from 1; p becomes the index of the last URL equal to the
        // channel's current url, or 0 if none matches. Example: three URLs with the current one
        // second gives labels for 1, 2 and 3 and selects index 1.
        String[] str = new String[mCurrentChannel.urls.size()];
        int p = 0; 
        for(int i = 0; i < mCurrentChannel.urls.size(); i++){
            str[i] = mContext.getResources().getString(R.string.switch_source_item, i + 1);
            if (mCurrentChannel.url.equals(mCurrentChannel.urls.get(i))) {
                p = i;
            }
        }
        mVideoSourceView.setData(Arrays.asList(str), p);
        mVideoSourceView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView parent, int position) {
                // The position is an index into the channel's urls list, in the order the labels
                // were built above.
                activity.requestSwitchSource(position);
            }
        });     
    }
    
    //set Decoder
    private void initDecoderView(){
        if(AbsMediaPlayer.hasNEON()){
            List<String> decoderNames = Arrays.asList(mContext.getResources().getStringArray(R.array.SettingDecoderNames));
            int decoder = activity.getCurrentChannel().decoderType;
            // decoder value 2 is shown as the first entry
            if (decoder == 2){
                decoder = 0;
            }
            mDecoderView.setData(decoderNames, decoder);
        }else{
            // Without NEON only the entry at index 1 of SettingDecoderNames is offered, selected
            // at position 0.
            List<String> decoderNames = Arrays.asList(
                    mContext.getResources().getStringArray(R.array.SettingDecoderNames)[1]);
            mDecoderView.setData(decoderNames, 0);
        }
        mDecoderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView parent, int position) {
                // A one-entry list, as in the non-NEON case, never calls changeDecoder.
                if(parent.getCount() == 1) {
                    return;
                }
                activity.changeDecoder(position);
            }
        });
    }
    
    private void initFavButton() {
        mCurrentChannel = activity.getCurrentChannel();
        if(mCurrentChannel.favorite){
            mFavView.setImageResource(R.drawable.icon_faved);
        }else{
            mFavView.setImageResource(R.drawable.icon_unfav);
        }
        // The click only calls toggleFavorite; the icon is redrawn when initFavButton runs again,
        // as it does on the favourite broadcast.
        mFavView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleFavorite();
            }
        });
    }

}
