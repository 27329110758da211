/*
 * Poster child with a shadow that shows only after its artwork loads. Every data, default and
 * recycle path hides the shadow, and the load callback registered after inflation turns it on or
 * off.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateNineChild extends TemplateBasePosterChild implements ImageLoadManager.LoadCallback {

    private ImageView mIvShadow;

    public TemplateNineChild(@NonNull Context context) {
        super(context);
    }

    public TemplateNineChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFail() {
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    public TemplateNineChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The shadow is looked up before super.onFinishInflate, so it already exists while the
        // base step runs.
        mIvShadow = (ImageView) findViewById(R.id.iv_shadow);
        super.onFinishInflate();
        // This view is registered for load results once the base step has returned.
        mImageLoadListener = this;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadDefaultData() {
        super.onLoadDefaultData();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadDefaultImage() {
        super.onLoadDefaultImage();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess() {
        mIvShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void recyclerTag() {
        super.recyclerTag();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

}
