/*
 * Composite tile that wraps an inner TemplateTwoChild and a movie caption. Preload, load and
 * default-image calls go straight to the inner child. updateData stores the loader and the bean.
 * onLoadData then fills the caption, copies the first extra's data and action into mExtraData, and
 * hands the same bean and loader to the inner child.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateFiveChild extends TemplateBaseChild {

    private static final String TAG = "TemplateFiveChild";

    private TextView mTvMovie;
    private TemplateTwoChild mTwoChild;

    private ImageLoadManager mImageLoad;

    ModuleDetailBean mExtraData;

    public TemplateFiveChild(@NonNull Context context) {
        super(context);
    }

    public TemplateFiveChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFiveChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void PreloadImage() {
        mTwoChild.PreloadImage();
    }

    @Override
    public View getPreLoadView() {
        return mTwoChild.getPreLoadView();
    }

    @Override
    public void loadImage() {
        mTwoChild.loadImage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTwoChild = (TemplateTwoChild) findViewById(R.id.two_view_child);
        mTvMovie = (TextView) findViewById(R.id.tv_movie);
        // The click listener is built once here and receives this view.
        mTvMovie.setOnClickListener(new TemplateFiveClickListener(this));
    }

    @Override
    public void onLoadData() {
        // The caption uses the first extra's title. A null or empty extras list falls back to a
        // string resource.
        if (mData.getExtras() != null && mData.getExtras().size() > 0) {
            mTvMovie.setText(mData.getExtras().get(0).getTitle());
        } else {
            mTvMovie.setText(getResources().getString(R.string.home_page_data_format));
        }
        updateExtraData();
        mTwoChild.updateData(mData, mImageLoad);
    }

    @Override
    public void onLoadDefaultData() {
        setEmptyText(mTvMovie);
        mTwoChild.onLoadDefaultData();
    }

    @Override
    public void onLoadDefaultImage() {
        mTwoChild.onLoadDefaultImage();
    }

    private void updateExtraData() {
        // A fresh bean holding only the first extra's data and action is created when extras
        // exist. Otherwise mExtraData is left as it was.
        if (mData.getExtras() != null && mData.getExtras().size() > 0) {
            mExtraData = new ModuleDetailBean();
            mExtraData.setData(mData.getExtras().get(0).getData());
            mExtraData.setAction(mData.getExtras().get(0).getAction());
        }
    }

    @Override
    public void updateData(ModuleDetailBean data, ImageLoadManager mImageLoad) {
        // The loader is stored before the null check, so a null bean still updates it.
        this.mImageLoad = mImageLoad;
        if (data == null) {
            return;
        }
        mData = data;
        onLoadData();
    }

    @Override
    public void viewRecycler() {
        // Recycling goes to the inner child first, then the bean is dropped. mExtraData is kept.
        mTwoChild.viewRecycler();
        mData = null;
    }
}
