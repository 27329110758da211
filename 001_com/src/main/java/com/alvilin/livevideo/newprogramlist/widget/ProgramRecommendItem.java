/*
 * Shows one Video as a recommend tile that can display either a static image or an animated one,
 * along with a name, score text and a corner mark. updateData copies the Video's image fields into
 * an AnimateImageInfo created in onFinishInflate, puts the loading image on mIvMain, fills the
 * texts and the tag, and then calls loadImage. loadImage goes through displayBackground, which
 * asks for the animated path only when the item is animated and g.isHighEndDevice returns true.
 * The animated path then posts mAnimateRunnable after 1000 ms, or falls back to the static image.
 * The focus methods set the hasFocus flag and, for animated items that do not auto-play, re-run
 * that choice or return to the static image. The shadow is shown only after a static load succeeds
 * through this tile's callback.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;
import com.bumptech.glide.d.g;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.R;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.BottomFocusTwo;
import com.alvilin.launcher.newui.widiget.ShimmerView;
import com.alvilin.launcher.splash.AnimateImageInfo;

public class ProgramRecommendItem extends ProgramBaseItem implements ImageLoadManager.LoadCallback {
    private static final String TAG = "ProgramRecommendItem";
    private TextView mTvScore;
    private TextView mTvFocusScore;
    private TextView mTvName;
    private ImageView mIvMain;
    private ImageView mIvMark;
    /**
     * Shown by onSuccess and hidden by onFail and onLoadData, so it is visible only once a static
     * image load through this tile's callback has succeeded. The animated path uses a different
     * callback and does not touch it.
     */
    ImageView mIvShadow;
    private ShimmerView mShimmerView;
    private TextView mTvMark;
    private ImageLoadManager mImageLoad;
    private Context mContext;
    private BottomFocusTwo mBottomFocusOne;
    /**
     * Holds the static, first-frame and animate URLs plus the animate, auto-play, focus and
     * running flags. It is created once in onFinishInflate and overwritten on each updateData
     * call.
     */
    AnimateImageInfo mImageInfo;
    private Video mData;
    /**
     * Created in onFinishInflate and posted by displayAnimateBackground. That method removes it
     * before posting, so at most one copy is ever pending.
     */
    private Runnable mAnimateRunnable;

    public ProgramRecommendItem(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public ProgramRecommendItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ProgramRecommendItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Protected so a subclass can return another resource. updateData sets this image on mIvMain
     * before any load starts, so it shows until a load replaces it.
     */
    protected int getLoadingBgId() {
        return 2131231315;
    }

    /**
     * true goes to the animated picture and false goes to the static image.
     */
    final void animateOnFocus(boolean onFocus) {
        LogUtil.d(TAG, "animateOnFocus onFocus=" + onFocus);
        if (onFocus) {
            displayAnimatePic();
        } else {
            displayNormalBackground();
        }
    }

    public void PreloadImage() {
    }

    /**
     * The loader can still be null if updateData never ran, for example when viewRecycler is the
     * first call.
     */
    private void clearRequest() {
        if (mImageLoad != null) {
            mImageLoad.clear(mIvMain);
        }
    }

    private void displayAnimateBackground() {
        LogUtil.d(TAG, "displayAnimateBackground");
        // Removing first keeps repeated calls, such as one after updateData and another on focus,
        // from stacking copies of the runnable. For example, with autoPlay false and no focus the
        // static image loads at once; with autoPlay true the runnable is posted after 1000 ms
        // whether or not the tile has focus.
        removeCallbacks(mAnimateRunnable);
        // 非自动播放，hasFocus的时候才响应，否则只显示小图
        if (mImageInfo.isAutoPlay() || mImageInfo.isHasFocus()) {
            postDelayed(mAnimateRunnable, 1000);
        } else {
            displayNormalBackground();
        }
    }

    final void displayAnimatePic() {
        LogUtil.d(TAG, "displayAnimatePic, mAnimateImageUrl=" + mImageInfo.getAnimateImageUrl());
        // An empty animate URL falls back to the static image. Otherwise the whole mImageInfo is
        // handed to displayGif together with a RecommendImageCallback that wraps this tile.
        if (StringUtil.isEmpty(mImageInfo.getAnimateImageUrl())) {
            displayNormalBackground();
        } else {
            ImageLoaderManager.getInstance().displayGif(mContext, mIvMain, mImageInfo, new RecommendImageCallback(this));
        }
    }

    private void displayBackground(boolean requestAnimate) {
        boolean showShowAnimatePic = g.isHighEndDevice(mContext);
        LogUtil.d(TAG, "displayBackground, mIsAnimate=" + requestAnimate + "showShowAnimatePic=" + showShowAnimatePic);
        // Both conditions must hold. For example, an item with isAnimate true on a device where
        // g.isHighEndDevice returns false gets only the static image.
        if (requestAnimate && showShowAnimatePic) {
            displayAnimateBackground();
        } else {
            displayNormalBackground();
        }
    }

    /**
     * Only mTvFocusScore uses this helper; onLoadData sets mTvScore directly, so only the focus
     * score switches background between empty and non-empty text.
     */
    private void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setBackgroundResource(2131230851);
            textView.setText("");
        } else {
            textView.setBackgroundResource(2131231381);
            textView.setText(text);
        }
    }

    public void displayNormalBackground() {
        LogUtil.d(TAG, "displayNormalBackground");
        // The running flag is cleared before the static load starts. Passing this tile as the
        // callback lets onSuccess and onFail set the shadow. This needs mImageLoad, which
        // updateData sets.
        mImageInfo.setAnimateRunning(false);
        mImageLoad.load(mIvMain, mImageInfo.getStaticImageUrl(), this);
    }

    @Override
    public void loadImage() {
        // mImageInfo exists only after onFinishInflate, so this check covers calls made before
        // inflation has finished.
        if (mImageInfo == null) {
            return;
        }
        displayBackground(mImageInfo.isAnimate());
    }

    @Override
    public void onFail() {
        mIvShadow.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scale is applied to the tile itself before the children are looked up. mImageInfo
        // and mAnimateRunnable are also created here, which is why updateData, loadImage and the
        // focus methods all need inflation to have finished.
        ScaleUtil.applyScale((View) this);
        mShimmerView = findViewById(R.id.sv_name);
        mTvScore = findViewById(R.id.tv_score);
        mTvFocusScore = findViewById(R.id.tv_focus_score);
        mTvName = findViewById(R.id.tv_name);
        mIvMain = findViewById(R.id.iv_main);
        mIvMark = findViewById(2131362211);
        mIvShadow = findViewById(R.id.iv_movie_shadow);
        mTvMark = findViewById(R.id.tv_mark);
        mBottomFocusOne = findViewById(R.id.bottom_focus_one);
        mImageInfo = new AnimateImageInfo(new ImageRequest.Builder());
        mAnimateRunnable = new HistoryClickListener(this);
    }

    @Override
    public void onFocusShow() {
        mShimmerView.startShimmer();
        g.animateScale(this, 1.1f, 1.1f);
        mTvName.setVisibility(INVISIBLE);
        mTvScore.setVisibility(INVISIBLE);
        mTvFocusScore.setVisibility(VISIBLE);
        mBottomFocusOne.setVisibility(VISIBLE);
        // hasFocus is set before displayBackground runs, so displayAnimateBackground sees the
        // focus and posts the runnable. Auto-play items are skipped here because their choice was
        // already made at load time.
        mImageInfo.setHasFocus(true);
        if (mImageInfo.isAnimate() && !mImageInfo.isAutoPlay()) {
            displayBackground(true);
        }
    }

    public void onLoadData() {
        if (mData == null) {
            return;
        }
        // The shadow is hidden until the new static image succeeds.
        mIvShadow.setVisibility(INVISIBLE);
        updateTag();
        mTvScore.setText(mData.infoText);
        setText(mTvFocusScore, mData.infoText);
        mTvName.setText(mData.title);
        // This writes into the Video object that was passed in, so the caller's instance also ends
        // up with recommendMark as its mark before the bottom panel reads it.
        mData.mark = mData.recommendMark;
        mBottomFocusOne.setDataByMe(mData);
    }

    @Override
    public void onNormalShow() {
        mShimmerView.stopShimmer();
        g.animateScaleBack(this, 1f, 1f);
        mTvName.setVisibility(VISIBLE);
        mTvScore.setVisibility(VISIBLE);
        mTvFocusScore.setVisibility(INVISIBLE);
        mBottomFocusOne.setVisibility(INVISIBLE);
        mImageInfo.setHasFocus(false);
        // For animated items that do not auto-play, the pending animated request is cleared and
        // the static image is loaded again.
        if (mImageInfo.isAnimate() && !mImageInfo.isAutoPlay()) {
            clearRequest();
            displayNormalBackground();
        }
    }

    @Override
    public void onSuccess() {
        mIvShadow.setVisibility(VISIBLE);
    }

    @Override
    public void updateData(Video data, ImageLoadManager imageLoad) {
        // Both marks are hidden before the null check, so null data leaves the tile with no mark
        // but with its old texts.
        if (mTvMark != null) {
            mTvMark.setVisibility(INVISIBLE);
        }
        if (mIvMark != null) {
            mIvMark.setVisibility(INVISIBLE);
        }
        if (data == null) {
            return;
        }
        mImageLoad = imageLoad;
        mData = data;
        mImageInfo.setStaticImageUrl(data.staticBackground);
        mImageInfo.setFirstFrameImageUrl(data.coverImage);
        // The animate URL is taken from data.year as it stands.
        mImageInfo.setAnimateImageUrl(data.year);
        // Only the value 1 turns the animate and auto-play flags on; for example, isAnimate = 2
        // counts as not animated.
        mImageInfo.setAnimate(data.isAnimate == 1);
        mImageInfo.setAutoPlay(data.autoPlay == 1);
        mImageInfo.setAnimateRunning(false);
        mIvMain.setImageResource(getLoadingBgId());
        onLoadData();
        loadImage();
    }

    /**
     * Hidden marks use INVISIBLE, so they keep their layout space. The colour match ignores case,
     * and a null or unknown cornerTagType falls to the final else background.
     */
    public void updateTag() {
        if (VideoAccountCenter.containsVipFlag(mData.vipTypes)) {
            mIvMark.setVisibility(VISIBLE);
            mIvMark.setImageResource(2131231140);
            mTvMark.setVisibility(INVISIBLE);
        } else {
            mIvMark.setVisibility(INVISIBLE);
            if (mTvMark != null && StringUtil.isNotEmpty(mData.cornerTagText)) {
                mTvMark.setVisibility(VISIBLE);
                if ("green".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(2131231116);
                } else if ("red".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(2131231120);
                } else if ("blue".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(2131231115);
                } else if ("orange".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(2131231118);
                } else if ("purple".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(2131231119);
                } else {
                    mTvMark.setBackgroundResource(2131231117);
                }
                mTvMark.setText(mData.cornerTagText);
            } else if (mTvMark != null) {
                mTvMark.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void viewRecycler() {
        // The loader request is cleared first so a late result cannot land on the reused view, and
        // then the drawable is dropped.
        clearRequest();
        mIvMain.setImageDrawable(null);
    }
}
