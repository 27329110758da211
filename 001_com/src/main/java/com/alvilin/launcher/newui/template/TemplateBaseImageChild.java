/*
 * Adds a main image to a template cell and loads it through the ImageLoadManager handed in by
 * updateData. updateData stores the loader and item, runs onLoadData for text, and then calls
 * loadImage. loadImage loads the item's image and then calls updateTag for any overlay badge.
 * Recycling and default loading clear the loader's request on the main view before replacing its
 * drawable.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateBaseImageChild extends TemplateBaseChild {
    private static final String TAG = "TemplateBaseImageChild";

    protected ImageView mIvMain;
    protected ImageLoadManager mImageLoad;
    protected ImageLoadManager.LoadCallback mImageLoadListener;

    public TemplateBaseImageChild(Context context) {
        super(context);
    }

    public TemplateBaseImageChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateBaseImageChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void PreloadImage() {
        // Does nothing until updateData has supplied a loader.
        if (mImageLoad != null && getMainView() != null) {
            mImageLoad.getLoader().clear(getMainView());
        }
    }

    /**
     * 获取边框显示的View
     */
    @Override
    public View getTargetBorderView() {
        // The focus border is drawn around the main image instead of the whole cell.
        return getMainView();
    }

    protected ImageView getMainView() {
        return mIvMain;
    }

    @Override
    public View getPreLoadView() {
        return getMainView();
    }

    protected void initMainView() {
        // A layout without iv_main leaves this null, and the image calls are then skipped.
        mIvMain = findViewById(R.id.iv_main);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initMainView();
    }


    @Override
    public void loadImage() {
        // updateData sets mImageLoad together with mData, so a non-null mData here means a loader
        // is present.
        if (mData == null || getMainView() == null) {
            return;
        }
        mImageLoad.load(getMainView(), mData.getImage(), mImageLoadListener);
        updateTag();
    }


    public void updateTag() {

    }

    public void recyclerTag() {

    }

    @Override
    public void updateData(ModuleDetailBean module, ImageLoadManager loadManager) {
        mImageLoad = loadManager;
        mData = module;
        onLoadData();
        loadImage();
    }

    @Override
    public void onLoadDefaultImage() {
        if (getMainView() != null) {
            if (mImageLoad != null) {
                mImageLoad.clear(getMainView());
            }
            getMainView().setImageResource(R.drawable.default_live_photo);
        }
    }

    @Override
    public void onLoadDefaultData() {
        onLoadDefaultImage();
    }

    @Override
    public void viewRecycler() {
        if (mImageLoad != null) {
            // Image cleanup runs only once a loader was given; super then drops the data item.
            if (getMainView() != null) {
                mImageLoad.clear(getMainView());
                getMainView().setImageDrawable(null);
            }
            recyclerTag();
        }
        super.viewRecycler();
    }

}
