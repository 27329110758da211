/*
 * Image child for template two. It shows a person image, the title in two text views and a corner
 * badge chosen by the sort value. Only one title view is visible at a time: focus shows the focus
 * copy and normal state shows the plain one. Recycling clears the main image and the badge before
 * the base recycling runs.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateTwoChild extends TemplateBaseImageChild{
    private static final String TAG = "TemplateTwoChild";
    private TextView mTvPersonName;
    private TextView mTvFocusPersonName;
    private ImageView mIvCelebrity;
    public TemplateTwoChild(@NonNull Context context) {
        super(context);
    }

    public TemplateTwoChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateTwoChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadImage() {
        if (mData == null) {
            return;
        }
        // This uses the same shadow drawable as onLoadDefaultImage, so the placeholder and the
        // default state look the same.
        mImageLoad.loadWithTypeAndPlaceholder(R.drawable.template2_default_item_background_shadow, 2,
                mIvMain, mData.getImage(), null);
    }

    @Override
    public void onLoadDefaultImage() {
        if (getMainView() == null) {
            return;
        }
        // The loader's work on the main view is cleared before the fixed resource is set. With no
        // loader yet, only the resource is set.
        if (mImageLoad != null) {
            mImageLoad.clear(getMainView());
        }
        getMainView().setImageResource(R.drawable.template2_default_item_background_shadow);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups come before super.onFinishInflate, so these fields are set if the base setup
        // calls an overridden hook.
        mTvPersonName = (TextView) findViewById(R.id.tv_person_name);
        mTvFocusPersonName = (TextView) findViewById(R.id.tv_focus_person_name);
        mIvCelebrity = (ImageView) findViewById(R.id.celebrity);
        super.onFinishInflate();
    }

    @Override
    public void onLoadData() {
        if (mData == null) {
            return;
        }
        mTvPersonName.setText(mData.getTitle());
        mTvFocusPersonName.setText(mData.getTitle());
        // 根据排序标记显示对应角标
        if (mData.getSort() != null){
            if (mData.getSort().equals("1")){
                mIvCelebrity.setImageResource(R.drawable.template_16_heat);
            }else if (mData.getSort().equals("2")){
                mIvCelebrity.setImageResource(R.drawable.template_16_new);
            }else if (mData.getSort().equals("3")){
                mIvCelebrity.setImageResource(R.drawable.template_16_rec);
            }
        }
    }

    @Override
    public void onLoadDefaultData() {
        onLoadDefaultImage();
        setEmptyText(mTvPersonName);
        setEmptyText(mTvFocusPersonName);
        onLoadDefaultImage();
    }

    @Override
    public void onFocusShow() {
        mTvPersonName.setSelected(true);
        // INVISIBLE keeps the layout space, so the focus title takes the same place without the
        // layout shifting.
        mTvPersonName.setVisibility(INVISIBLE);
        mTvFocusPersonName.setVisibility(VISIBLE);
        mTvFocusPersonName.setSelected(true);
    }

    @Override
    public void onNormalShow() {
        mTvPersonName.setSelected(false);
        mTvPersonName.setVisibility(VISIBLE);
        mTvFocusPersonName.setVisibility(INVISIBLE);
        mTvFocusPersonName.setSelected(false);
    }

    @Override
    public void viewRecycler() {
        // The badge is cleared only when a loader exists, because both clears are inside this
        // check. The base recycling runs either way.
        if (mImageLoad != null) {
            if (getMainView() != null) {
                mImageLoad.clear(getMainView());
                getMainView().setImageDrawable(null);
            }
            if (mIvCelebrity != null) {
                mIvCelebrity.setImageDrawable(null);
            }
        }
        super.viewRecycler();
    }
}
