/*
 * Shows one recommended program as a focusable tile with a poster, title, episode text, mark, VIP
 * icon and coloured corner tag, and switches the poster between a static image and an animated
 * GIF. onFinishInflate binds the views and creates the shared AnimateImageInfo, so it must run
 * before setItemData. setItemData copies a Video's URLs and flags into that info, preloads images,
 * picks the first background and sets the texts and tags. Later, focus changes on the image panel
 * swap the images, and drawChild reloads the static image if its bitmap was recycled.
 */
package com.alvilin.livevideo.program.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.launcher.splash.AnimateImageInfo;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.TagIconHelper;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import app.display.scale.ScaleUtil;

public class ProgramRecommendItem extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {
    private static final String TAG = "ProgramItem";

    private static final int WIDTH = 340, HEIGHT = 315;

    private ImageView mImage;
    private TextView mEpisode;
    private TextView mTitle;
    private TextView mProgramTag;
    private TextView mMark;
    private ImageView mVipTag;

    private Context mContext;
    /**
     * Shared image state: the URLs plus the animate, auto-play, focus and running flags. Every
     * display method and ItemImageCallback read or set it.
     */
    AnimateImageInfo mImageInfo;

    private RelativeLayout mImagePanel;

    private Runnable mAnimateRunnable;

    public ProgramRecommendItem(Context context) {
        super(context, null, 0);
        mContext = context;
    }

    public ProgramRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
    }

    public ProgramRecommendItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    final void animateOnFocus(boolean onFocus) {
        LogUtil.d(TAG, "animateOnFocus onFocus=" + onFocus);
        if (onFocus) {
            displayAnimatePic();
        } else {
            displayNormalBackground();
        }
    }

    /**
     * Removes any pending post first, so repeated calls leave at most one runnable queued. The
     * runnable is posted after 1000 ms only for auto-play or focused items; otherwise the static
     * image is shown.
     */
    private void displayAnimateBackground() {
        LogUtil.d(TAG, "displayAnimateBackground");
        removeCallbacks(mAnimateRunnable);
        if (mImageInfo.isAutoPlay() || mImageInfo.isHasFocus()) {
            postDelayed(mAnimateRunnable, 1000L);
        } else {
            displayNormalBackground();
        }
    }

    /**
     * An empty animated URL falls back to the static image. Otherwise the GIF is loaded into
     * mImage, and ItemImageCallback sets the running flag from the load result.
     */
    final void displayAnimatePic() {
        LogUtil.d(TAG, "displayAnimatePic, mAnimateImageUrl=" + mImageInfo.getAnimateImageUrl());
        if (StringUtil.isEmpty(mImageInfo.getAnimateImageUrl())) {
            displayNormalBackground();
        } else {
            ImageLoaderManager.getInstance().displayGif(mContext, mImage,
                    mImageInfo, new ItemImageCallback(this));
        }
    }

    /**
     * Takes the animated path only when isAnimate is true and g.isHighEndDevice returns true for
     * this context; every other case shows the static image.
     */
    private void displayBackground(boolean isAnimate) {
        boolean showShowAnimatePic = g.isHighEndDevice(mContext);
        LogUtil.d(TAG, "displayBackground, mIsAnimate=" + isAnimate
                + "showShowAnimatePic=" + showShowAnimatePic);
        if (isAnimate && showShowAnimatePic) {
            displayAnimateBackground();
        } else {
            displayNormalBackground();
        }
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The mark and episode views are null-checked, so layouts without them still work. A null or
     * empty episode shows as an empty string.
     */
    private void showInfo(String episode, String mark) {
        if(mMark != null) {
            mMark.setText(mark);
        }

        if(mEpisode != null) {
            mEpisode.setText(StringUtil.isEmpty(episode) ? "" : episode);
        }
    }

    /**
     * Hides the corner tag first, so a tag from an earlier setItemData call does not remain when
     * this Video has none or shows a VIP icon instead.
     */
    private void updateTag(Video info) {
        if (info == null) {
            return;
        }
        if(mProgramTag != null) {
            mProgramTag.setVisibility(View.GONE);
        }

        if (TagIconHelper.showTagIcon(mVipTag, info.vipTypes)) {
            // 不显示中角标
            return;
        }
        // The tag text comes from cornerTagText and its colour name from cornerTagType. Unknown colours
        // get the same background as "red".
        if (mProgramTag != null && StringUtil.isNotEmpty(info.cornerTagText)) {
            mProgramTag.setVisibility(View.VISIBLE);
            if ("green".equalsIgnoreCase(info.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_green_bg);
            } else if ("red".equalsIgnoreCase(info.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            } else if ("blue".equalsIgnoreCase(info.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_blue_bg);
            } else if ("orange".equalsIgnoreCase(info.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
            } else if ("purple".equalsIgnoreCase(info.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_purple_bg);
            } else {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            }
            mProgramTag.setText(info.cornerTagText);

            // A one-character tag gets 16 scaled pixels of padding on each side, and any longer
            // text gets 7.
            if (info.cornerTagText.length() == 1) {
                mProgramTag.setPadding(ScaleUtil.scaleSize(16),0, ScaleUtil.scaleSize(16),0);
            }else{
                mProgramTag.setPadding(ScaleUtil.scaleSize(7),0, ScaleUtil.scaleSize(7),0);
            }
        } else {
            if(mProgramTag != null) {
                mProgramTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The third argument is the mark text. The background is chosen before the texts are set.
     */
    private void updateView(String title, String episode, String info) {
        LogUtil.d(TAG, "updateView");
        displayBackground(mImageInfo.isAnimate());
        setTitle(title);
        showInfo(episode, info);
    }

    /**
     * Sends mImage a displayResource call for id 0 through the image loader, replacing its current
     * request. onFocusChange calls this before loading the static image.
     */
    public void clearRequest() {
        LogUtil.d(TAG, "clearRequest");
        ImageLoaderManager.getInstance().displayResource(mContext, mImage, 0);
    }

    /**
     * Clears the running flag so the state matches the static image, then loads the static URL
     * with the poster loading placeholder.
     */
    public void displayNormalBackground() {
        LogUtil.d(TAG, "displayNormalBackground");
        mImageInfo.setAnimateRunning(false);
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(mImageInfo.getStaticImageUrl());
        builder.setPlaceholder(R.drawable.poster_loading_bg);
        ImageLoaderManager.getInstance().displayImage(mContext, mImage, builder.build());
    }

    protected int getLoadingBgId() {
        return R.drawable.poster_loading_bg;
    }

    /**
     * Runs on every child draw. If mImage holds a RecycleSafeBitmapDrawable whose bitmap was
     * recycled, the static URL is requested again with another placeholder and disk cache strategy
     * 1. Any Throwable is printed, and the method returns true without drawing the child.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            Drawable drawable = mImage.getDrawable();
            if (drawable instanceof RecycleSafeBitmapDrawable) {
                if (((RecycleSafeBitmapDrawable) drawable).getBitmap().isRecycled()) {
                    // the shown bitmap was recycled, load the static image again
                    Log.v(TAG, "bitmap: " + ((RecycleSafeBitmapDrawable) drawable).getBitmap() + " is recycled");
                    ImageRequest.Builder builder = new ImageRequest.Builder();
                    builder.setImageUrl(mImageInfo.getStaticImageUrl());
                    builder.setPlaceholder(R.drawable.program_loading_bg);
                    builder.setDiskCacheStrategy(1);
                    ImageLoaderManager.getInstance().displayImage(mContext, mImage, builder.build());
                }
            }
            return super.drawChild(canvas, child, drawingTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * mImagePanel and mTitle must exist in the layout, because they are used without null checks.
     * The AnimateImageInfo and the runnable are built here, so no data or focus method may run
     * before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImagePanel = (RelativeLayout) findViewById(R.id.program_image_fl);
        mImage = (ImageView) findViewById(R.id.program_image);
        mEpisode = (TextView) findViewById(R.id.program_item_episode);
        mTitle = (TextView) findViewById(R.id.program_item_title);
        mProgramTag = (TextView) findViewById(R.id.program_tv_tag);
        mMark = (TextView) findViewById(R.id.mark);
        mVipTag = (ImageView) findViewById(R.id.program_vip_tag);

        mImagePanel.setOnFocusChangeListener(this);

        mImageInfo = new AnimateImageInfo(new ImageRequest.Builder());
        mAnimateRunnable = new IntroArrowRunnable(this);
    }

    /**
     * Fired by the image panel, not by the tile itself. The selected state and focus flag always
     * update, but images change only for animated items that do not auto-play. Gaining focus still
     * passes the device check in displayBackground; losing focus clears the request and shows the
     * static image.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtil.d(TAG, "onFocusChange, hasFocus=" + hasFocus);

        mImage.setSelected(hasFocus);
        mImageInfo.setHasFocus(hasFocus);
        if (mImageInfo.isAnimate() && !mImageInfo.isAutoPlay()) {
            if (hasFocus) {
                displayBackground(true);
            } else {
                clearRequest();
                displayNormalBackground();
            }
        }
    }

    public void preload() {
        LogUtil.d(TAG, "preload");
        ImageLoaderManager.getInstance().preloadImage(mContext, mImageInfo.getFirstFrameImageUrl());
        ImageLoaderManager.getInstance().preloadImage(mContext, mImageInfo.getAnimateImageUrl());
    }

    /**
     * Focusing the image panel fires onFocusChange, which drives the image swap.
     */
    public void requestImageFocus() {
        if(mImagePanel != null) {
            mImagePanel.requestFocus();
        }
    }

    /**
     * info must be non-null, since its fields are read at once. Only the value 1 counts as true
     * for both flags, e.g. an autoPlay of 2 means no auto-play. The placeholder is shown before
     * preload and updateView, and updateTag runs last.
     */
    public void setItemData(Video info) {
        Log.i(TAG, "setItemData--->");
        mImageInfo.setStaticImageUrl(info.staticBackground);
        mImageInfo.setFirstFrameImageUrl(info.coverImage);
        mImageInfo.setAnimateImageUrl(info.year);
        mImageInfo.setAnimate(info.isAnimate == 1);
        mImageInfo.setAutoPlay(info.autoPlay == 1);
        mImageInfo.setAnimateRunning(false);
        mImage.setImageResource(getLoadingBgId());
        preload();
        updateView(info.title, info.infoText, info.recommendMark);
        updateTag(info);
    }
}
