/*
 * Top bar of the player: shows the video title, an indicator icon picked by definition level, a
 * menu button and its tip area, and plays an enter or exit animation when its visibility changes.
 * Child views and animations are looked up once in onFinishInflate, so setDefinition, setListener
 * and setTitleName must only run after inflation, as they use those fields without null checks.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class TopView extends ScaleLayoutParamsRelativeLayout {

    private Animation mAnimIn;
    private Animation mAnimOut;

    private ImageView mDefinitionView;
    private ImageView mMenu;
    private TextView mVideoName;
    private View mMenuTips;

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The in and out animations reuse the ads_pause_popup enter and exit animation resources.
     */
    private void initAnimation() {
        int animId = R.anim.ads_pause_popup_enter;
        mAnimIn = AnimationUtils.loadAnimation(getContext(), animId);
        animId = R.anim.ads_pause_popup_exit;
        mAnimOut = AnimationUtils.loadAnimation(getContext(), animId);
    }

    private void startInAnimation() {
        startAnimation(mAnimIn);
    }

    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        mVideoName = (TextView)findViewById(R.id.video_name);
        // The title's maximum width comes from a pixel dimension scaled through ScaleUtil, so long
        // names are held to that width.
        mVideoName.setMaxWidth(ScaleUtil.
                scaleWidth(getResources().getDimensionPixelSize(R.dimen.video_name_max_length)));
        mMenu = (ImageView)findViewById(R.id.video_menu);
        mMenuTips = findViewById(R.id.menu_layout);
        mDefinitionView = (ImageView)findViewById(R.id.definition_icon);
    }

    /**
     * Clears the indicator, menu and background drawables; the null checks let it run even if
     * inflation never set those views.
     */
    public void release() {
        if(mDefinitionView != null){
            mDefinitionView.setImageDrawable(null);
        }
        if(mMenu != null){
            mMenu.setImageDrawable(null);
        }
        this.setBackgroundDrawable(null);
    }

    /**
     * Values 1 to 4 each load a different indicator drawable through ImageLoaderManager with scale
     * mode 1, e.g. 3 loads super_high_indicator; any other value, such as 0, clears the icon.
     */
    public void setDefinition(int definition) {
        switch(definition){
            case 1: {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageResource(R.drawable.fd_indicator);
                builder.setScaleMode(1);
                loader.displayImage(getContext(), mDefinitionView, builder.build());
                break;
            }
            case 2: {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageResource(R.drawable.hd_indicator);
                builder.setScaleMode(1);
                loader.displayImage(getContext(), mDefinitionView, builder.build());
                break;
            }
            case 3: {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageResource(R.drawable.super_high_indicator);
                builder.setScaleMode(1);
                loader.displayImage(getContext(), mDefinitionView, builder.build());
                break;
            }
            case 4: {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageResource(R.drawable.bd_indicator);
                builder.setScaleMode(1);
                loader.displayImage(getContext(), mDefinitionView, builder.build());
                break;
            }
            default:
                mDefinitionView.setImageDrawable(null);
                break;
        }
    }

    /**
     * The same listener is set on both the menu icon and the menu tip area, so a click on either
     * reaches it.
     */
    public void setListener(OnClickListener clickListener) {
        mMenu.setOnClickListener(clickListener);
        mMenuTips.setOnClickListener(clickListener);
    }

    public void setTitleName(String name) {
        mVideoName.setText(name);
    }

    /** Shows the playing source's address, where the layout has a place for it (video_source). */
    public void setSource(String source) {
        // Looked up on every call rather than cached, so a layout without video_source simply
        // ignores the text.
        TextView view = (TextView) findViewById(R.id.video_source);
        if (view != null) {
            view.setText(source);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The out animation runs only when the bar is currently shown and is being hidden, and it
        // starts before super.setVisibility changes the state; hiding an already hidden bar plays
        // nothing.
        if (isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            startOutAnimation();
        }
        super.setVisibility(visibility);
        // Any call with VISIBLE plays the in animation, even when the bar was already visible.
        if (visibility == View.VISIBLE) {
            startInAnimation();
        }
    }

    /**
     * Bypasses the overridden setVisibility, so neither animation plays.
     */
    public void setVisibilityWithoutAnimation(int visibility) {
        super.setVisibility(visibility);
    }
}
