/*
 * Poster tile that shows a shadow image only after its poster has loaded. It registers itself as
 * the image load callback, so onSuccess reveals the shadow and onFail hides it. Every reset path
 * (new data, default data, default image, recyclerTag) hides it again.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateSevenChild extends TemplateBasePosterChild implements ImageLoadManager.LoadCallback {

    public TemplateSevenChild(@NonNull Context context) {
        super(context);
    }

    public TemplateSevenChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSevenChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private ImageView mIvShadow;

    @Override
    protected void onFinishInflate() {
        // Looked up before the base's onFinishInflate runs, so the field is already set during it.
        mIvShadow = (ImageView) findViewById(R.id.iv_shadow);
        super.onFinishInflate();
        // Set after the base finishes, so this tile is what mImageLoadListener holds from then on.
        mImageLoadListener = this;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // INVISIBLE rather than GONE, so hiding the shadow never changes the tile's layout.
        mIvShadow.setVisibility(INVISIBLE);
    }

    @Override
    public void onLoadDefaultData() {
        super.onLoadDefaultData();
        mIvShadow.setVisibility(INVISIBLE);
    }

    @Override
    public void onLoadDefaultImage() {
        super.onLoadDefaultImage();
        mIvShadow.setVisibility(INVISIBLE);
    }

    @Override
    public void onSuccess() {
        mIvShadow.setVisibility(VISIBLE);
    }

    @Override
    public void onFail() {
        mIvShadow.setVisibility(INVISIBLE);
    }

    @Override
    public void recyclerTag() {
        super.recyclerTag();
        mIvShadow.setVisibility(INVISIBLE);
    }

}
