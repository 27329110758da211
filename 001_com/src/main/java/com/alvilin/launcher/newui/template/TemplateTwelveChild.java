/*
 * Image child for template twelve that shows a title below its main image and changes the image
 * background on focus. updateData stores the loader and, for non-null data, loads the image before
 * writing the title. The focus hooks recolour the background only when the main view is a
 * RoundedImageView.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.widiget.roundimage.RoundedImageView;

public class TemplateTwelveChild extends TemplateBaseImageChild {
    private final static String TAG = "TemplateTwelveChild";
    private TextView mText;

    public TemplateTwelveChild(Context context) {
        super(context);
    }

    public TemplateTwelveChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateTwelveChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.text);
    }

    @Override
    public void onLoadData() {
        // An empty or null title leaves the previous text in place; the text is not cleared.
        if (!TextUtils.isEmpty(mData.getTitle())) {
            mText.setText(mData.getTitle());
        }
    }

    @Override
    public void onFocusShow() {
        if (mIvMain instanceof RoundedImageView)
            ((RoundedImageView) mIvMain).setBackgroundWithColorDrawable(R.drawable.credit_focus_bg_color);
    }

    @Override
    public void onNormalShow() {
        if (mIvMain instanceof RoundedImageView)
            ((RoundedImageView) mIvMain).setBackgroundWithColorDrawable(R.drawable.actor_bg);
    }

    @Override
    public void updateData(ModuleDetailBean data, ImageLoadManager imageload) {
        // The loader is stored before the null check, so a call with null data still replaces it
        // but leaves mData and the views unchanged.
        mImageLoad = imageload;
        if (data == null)
            return;
        mData = data;
        loadImage();
        onLoadData();
    }
}
