/*
 * Shows one module item as an image tile with an optional second image for the focused state.
 * updateData stores the loader and bean, then loadImage fills the normal image and, when the
 * bean's fieldExtra1 is non-empty, also loads that value into the focus view. onFocusShow and
 * onNormalShow then swap which of the two views is visible, and viewRecycler clears both.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateOneChild extends TemplateBaseChild {

    public TemplateOneChild(Context context) {
        super(context);
    }
    public TemplateOneChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TemplateOneChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private ImageView mImageView;
    private ImageView mImageViewFocus;

    private ImageLoadManager mImageLoad;

    /**
     * True only when a bean is stored and its fieldExtra1 is non-empty; this one check decides
     * both whether the focus image is loaded and whether focus changes swap the views.
     */
    private boolean isHasFocusImage(){
        return mData != null && !TextUtils.isEmpty(mData.getFieldExtra1());
    }

    public void startAnimation(View target){
        com.bumptech.glide.d.g.animateScale(target, 1.23f, 1.23f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.ad_bg);
        mImageViewFocus = (ImageView) findViewById(R.id.ad_focus_bg);
    }

    @Override
    public void updateData(ModuleDetailBean data, ImageLoadManager load) {
        // The loader is kept even for a null bean, in which case the previous mData stays and
        // nothing is reloaded.
        mImageLoad = load;
        if(data == null){
            return;
        }
        mData = data;
        loadImage();
    }

    @Override
    public void loadImage() {
        if(mImageLoad == null || mData == null){
            return;
        }
        mImageLoad.load(mImageView, mData.getImage(), null);
        if(isHasFocusImage()){
            mImageLoad.load(mImageViewFocus,mData.getFieldExtra1(),null);
        }else{
            // Hidden so a tile without a focus image shows only the normal image; onFocusShow
            // makes it visible again once a later bean carries one.
            mImageViewFocus.setVisibility(GONE);
        }
    }

    @Override
    public void viewRecycler() {
        if(mImageLoad != null){
            if(null != mImageView){
                mImageLoad.clear(mImageView);
                mImageView.setImageDrawable(null);
            }
            if(null != mImageViewFocus){
                mImageLoad.clear(mImageViewFocus);
                mImageViewFocus.setImageDrawable(null);
            }
        }
    }

    @Override
    public void PreloadImage() {
        if(mData != null && mImageLoad != null){
            mImageLoad.getLoader().clear(mImageView);
            mImageLoad.getLoader().clear(mImageViewFocus);
        }
    }

    @Override
    public void onLoadDefaultImage() {
        if(mImageView != null){
            mImageView.setImageResource(R.drawable.default_bg1);
        }
    }

    @Override
    public void onLoadDefaultData() {
        // Only the normal image gets the default drawable; the focus view keeps whatever it had.
        onLoadDefaultImage();
    }

    @Override
    public View getTargetBorderView() {
        return mImageViewFocus;
    }

    @Override
    public void onFocusShow() {
        if(isHasFocusImage()){
            mImageView.setVisibility(GONE);
            mImageViewFocus.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onNormalShow() {
        if(isHasFocusImage()){
            mImageView.setVisibility(VISIBLE);
            mImageViewFocus.setVisibility(GONE);
        }
    }
}
