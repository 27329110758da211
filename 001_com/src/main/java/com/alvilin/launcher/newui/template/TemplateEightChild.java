/*
 * Renders one launcher tile either as an image or as a text label. It chooses image mode when the
 * inherited bean has a non-empty image. updateData stores the loader and the bean, then switches
 * visibility between the two image views and the text box. In image mode it loads images; in text
 * mode it fills the label through onLoadData. The focus and normal callbacks read that bean, so
 * they rely on updateData having run first. viewRecycler drops the bean, which puts every mode
 * check back to false.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.widiget.GradientTextView;

public class TemplateEightChild extends TemplateBaseChild {

    private static final String TAG = "TemplateEightChild";

    private RelativeLayout mRlText;
    private GradientTextView mTextView;
    private ImageView mImageView;
    private ImageView mImageViewFocus;
    private ImageView mIvTagLeft;
    private ImageView mIvTagRight;

    private ImageLoadManager mImageLoad;

    public TemplateEightChild(Context context) {
        super(context);
    }

    public TemplateEightChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEightChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Image mode needs a bean with a non-empty image. A text-only bean, or no bean at all, gives
     * text mode.
     */
    private boolean isImageMode() {
        return mData != null
                && !TextUtils.isEmpty(mData.getImage());
    }

    /**
     * Only the exact string "1" in the focus-color field marks a tile as VIP. For example, "0" or
     * an empty value gives a plain tile.
     */
    private boolean isVip() {
        return mData != null && !TextUtils.isEmpty(mData.getFocusColor())
                && mData.getFocusColor().equals("1");
    }

    @Override
    public void PreloadImage() {
        // Does nothing until updateData has supplied a loader and an image-mode bean. After that
        // it binds both image views to the loader's cache.
        if (mData == null || !isImageMode()
                || mImageLoad == null) {
            return;
        }
        mImageLoad.getLoader().getCache()
                .bindView(mImageView);
        mImageLoad.getLoader().getCache()
                .bindView(mImageViewFocus);
    }

    @Override
    public View getTargetBorderView() {
        // The border goes around whichever view this mode shows: the focused image, or the text
        // box.
        return isImageMode() ? mImageViewFocus : mRlText;
    }

    @Override
    public void loadImage() {
        if (mImageLoad != null && mData != null
                && isImageMode()) {
            // The focused artwork comes from the first extra field and the plain one from the
            // image URL. Both are requested up front because the focus callbacks only flip
            // visibility between the two views.
            mImageLoad.load(mImageViewFocus,
                    mData.getFieldExtra1(), null);
            mImageLoad.load(mImageView, mData.getImage(), null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRlText = (RelativeLayout) findViewById(R.id.rl_text);
        mTextView = (GradientTextView) findViewById(R.id.text);
        mImageView = (ImageView) findViewById(R.id.iv_main);
        mImageViewFocus = (ImageView) findViewById(R.id.iv_main_focus);
        mIvTagLeft = (ImageView) findViewById(R.id.iv_tag_left);
        mIvTagRight = (ImageView) findViewById(R.id.iv_tag_right);
    }

    /**
     * Two-stop gradients for a VIP title. normalColor is used when the tile is unfocused;
     * focusColor, whose two stops are equal, is used when it is focused.
     */
    int normalColor[] = {0xffbd9e6b, 0xffe6d1a1};
    int focusColor[] = {0xff4e2d00, 0xff4e2d00};

    @Override
    public void onFocusShow() {
        if (isImageMode())
            onFocusShowImage();
        else
            onFocusShowText();
    }

    private void onFocusShowImage() {
        mImageView.setVisibility(INVISIBLE);
        mImageViewFocus.setVisibility(VISIBLE);
    }

    private void onFocusShowText() {
        // Marks the box, the text and both tag icons as selected together. A VIP title switches to
        // the focus gradient, a plain title releases its gradient, and the label turns bold.
        mRlText.setSelected(true);
        mTextView.setSelected(true);
        mIvTagLeft.setSelected(true);
        mIvTagRight.setSelected(true);
        if (isVip()) {
            mTextView.setGradientColorForce(focusColor);
        } else {
            mTextView.releaseGradientColor();
        }
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onLoadData() {
        // Only a non-empty title changes the text tile; with an empty title, the earlier
        // background, tags and text stay. A VIP tile gets the VIP background, the normal gradient
        // and both tags. Any other tile gets the plain background, hidden tags and no gradient.
        if (!TextUtils.isEmpty(mData.getTitle())) {
            if (isVip()) {
                mRlText.setBackgroundResource(R.drawable.ic_background_vip);
                mTextView.setGradientColorForce(normalColor);
                mIvTagLeft.setVisibility(VISIBLE);
                mIvTagRight.setVisibility(VISIBLE);
            } else {
                mRlText.setBackgroundResource(R.drawable.ic_background);
                mIvTagLeft.setVisibility(INVISIBLE);
                mIvTagRight.setVisibility(INVISIBLE);
                mTextView.releaseGradientColor();
            }
            mRlText.setSelected(false);
            mTextView.setText(mData.getTitle());
        }
    }

    @Override
    public void onLoadDefaultData() {
        // The main image shows the placeholder and the text box is hidden in both modes. A
        // text-mode bean also has its tags hidden and its text passed to setEmptyText.
        mImageView.setImageResource(R.drawable.bg_image_default);
        mImageView.setVisibility(VISIBLE);
        mRlText.setVisibility(GONE);
        if (!isImageMode()) {
            mIvTagLeft.setVisibility(INVISIBLE);
            mIvTagRight.setVisibility(INVISIBLE);
            setEmptyText(mTextView);
        }
    }

    @Override
    public void onLoadDefaultImage() {
        // The placeholder goes on both image views, so the focus swap keeps showing it.
        if (isImageMode()) {
            mImageView.setImageResource(R.drawable.bg_image_default);
            mImageViewFocus.setImageResource(R.drawable.bg_image_default);
        }
    }

    @Override
    public void onNormalShow() {
        if (isImageMode()) {
            onNormalShowImage();
        } else {
            onNormalShowText();
        }
    }

    private void onNormalShowImage() {
        mImageView.setVisibility(VISIBLE);
        mImageViewFocus.setVisibility(INVISIBLE);
    }

    /**
     * Reverses onFocusShowText: it clears selection, puts a VIP title back on the normal gradient
     * and restores normal weight.
     */
    private void onNormalShowText() {
        mRlText.setSelected(false);
        mTextView.setSelected(false);
        mIvTagLeft.setSelected(false);
        mIvTagRight.setSelected(false);
        if (isVip()) {
            mTextView.setGradientColorForce(normalColor);
        } else {
            mTextView.releaseGradientColor();
        }
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void updateData(ModuleDetailBean data, ImageLoadManager mImageLoad) {
        // The loader is stored before the null check. A null bean still replaces the loader but
        // leaves the old bean and the views unchanged.
        this.mImageLoad = mImageLoad;
        if (data == null) {
            return;
        }
        mData = data;
        if (isImageMode()) {
            mImageView.setVisibility(VISIBLE);
            mImageViewFocus.setVisibility(INVISIBLE);
            mRlText.setVisibility(GONE);

            loadImage();
        } else {
            // Text mode drops the main drawable and removes both images from layout.
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(GONE);
            mImageViewFocus.setVisibility(GONE);
            mRlText.setVisibility(VISIBLE);
            onLoadData();
        }
    }

    @Override
    public void viewRecycler() {
        // Image mode cancels the loader's work on both views and drops the focused drawable. The
        // main drawable is dropped in either mode.
        if (isImageMode()) {
            if (mImageLoad != null) {
                mImageLoad.clear(mImageView);
                mImageLoad.clear(mImageViewFocus);
            }
            if (mImageViewFocus != null) {
                mImageViewFocus.setImageDrawable(null);
            }
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
        mData = null;
    }

}
