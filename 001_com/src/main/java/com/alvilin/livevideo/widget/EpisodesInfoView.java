package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.cache.CacheManager;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

/**
 * Shows an episode's image and title above an anchor view.
 */
public class EpisodesInfoView extends ScaleLayoutParamsRelativeLayout {
    private Animation hideAnimation;
    private ImageView coverImage; 
    private TextView titleView;
    private Animation showAnimation;
    private CacheManager cacheManager;
    private PendingItem pendingItem;
    private int offsetY;
    
    /**
     * episode whose info is to be shown, with its anchor view.
     */
    final class PendingItem{

        Episode episode;
        View anchor;
        
        /**
         * @param episodes episodes
         * @param view anchor view
         */
        public PendingItem(Episode episodes,View view){
            this.episode=episodes;
            this.anchor=view;
        }
        
    }
    
    /**
     * @param context context
     * @param attrs attributes
     * @param defStyle defStyle
     */
    public EpisodesInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context context
     * @param attrs attributes
     */
    public EpisodesInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context context
     */
    public EpisodesInfoView(Context context) {
        super(context);
    }

    Handler showHandler = new Handler(){

        @Override
        public final void dispatchMessage(Message msg) {
            // The super call runs first, then this view is placed and filled from msg.obj.
            super.dispatchMessage(msg);
            pendingItem=(PendingItem) msg.obj;
            int location[] = new int[2];
            pendingItem.anchor.getLocationOnScreen(location);
            int center=location[0] + pendingItem.anchor.getWidth()/2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            
            Episode episode = pendingItem.episode;
            if(cacheManager != null){
                // With no cache manager, the previous image stays.
                String imageUrl = episode.getImageUrl("");
                cacheManager.loadImage(imageUrl, coverImage, R.drawable.episode_loading_bg);
            }
            String title = episode.getTitle("");
            // An empty title is set to GONE so it takes no space.
            if (!StringUtils.isEmpty(title)){
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }else {
                titleView.setVisibility(View.GONE);
            }

            // Centres the view over the anchor and puts its bottom at the anchor's top, shifted by
            // offsetY. For example, an anchor at x=400 with width 100 and this view 300 wide gives
            // 450-150 = 300. The margins use this view's size measured with the new title.
            measure(getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, params.width),
                    getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, params.height));
            params.leftMargin = center - getMeasuredWidth()/2;
            params.topMargin = location[1] - getMeasuredHeight() + offsetY;
            setLayoutParams(params);
            setVisibility(View.VISIBLE);
        }
    };
    /**
     * get view from layout.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (ImageView)findViewById(R.id.episodes_image);
        titleView = (TextView)findViewById(R.id.episodes_title);
        titleView.setSelected(true);
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.episodes_info_show);
        hideAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.episodes_info_hide);
        offsetY = ViewScaler.scaleHeight((int)getResources().getDimension(R.dimen.episodes_info_offset));
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Every value other than VISIBLE plays the hide animation.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation(showAnimation);
        } else {
            startAnimation(hideAnimation);
        }
    }

    /**
     * set imageloader for download coverImage.
     * @param loader cacheManager
     */
    public final void setImageLoader(CacheManager loader) {
        this.cacheManager = loader;
    }

    /**
     * show episodes info on anchor view.
     * @param episode episode data
     * @param anchorView anchorView
     */
    public final void showInfo(Episode episode,View anchorView) {
        if (episode == null || anchorView == null) {
            return;
        }
        // The same Episode object, compared by identity, that is already showing is not queued
        // again.
        if (pendingItem != null && pendingItem.episode == episode && getVisibility() == VISIBLE) {
            return;
        }
        // Debounce: only the newest request made within 300 ms is shown.
        showHandler.removeMessages(0);
        Message delayMessage = showHandler.obtainMessage(0, new PendingItem(episode,anchorView));
        showHandler.sendMessageDelayed(delayMessage, 300);
    }

    /**
     * hide episode detailed info window.
     */
    public final void hide() {
        if (isShown()) {
            // Stops a running show animation before the hide animation starts. A queued show is
            // also dropped.
            clearAnimation();
            setVisibility(View.INVISIBLE);
        }
        showHandler.removeMessages(0);
    }
    
    
}
