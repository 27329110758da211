/*
 * Shows one Video as a list tile with a name, score text, a poster and a corner mark. updateData
 * is the entry point: it stores the loader and the data, clears anything still loading into the
 * poster view, fills the texts and the bottom panel, and then loads the poster with this tile as
 * its callback. The corner mark is set only after the poster load ends, because onSuccess and
 * onFail both call updateTag. The focus methods start or stop the shimmer, pass a scale to g, and
 * swap the resting views (name and score) for the focused views (focus score and bottom panel).
 * viewRecycler releases the poster when the tile is reused.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.R;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.BottomFocusTwo;
import com.alvilin.launcher.newui.widiget.ShimmerView;

public class ProgramListItem extends ProgramBaseItem implements ImageLoadManager.LoadCallback {
    private static final String TAG = "ProgramListItem";
    private TextView mTvScore;
    private TextView mTvFocusScore;
    private TextView mTvName;
    private ImageView mIvMain;
    private ImageView mIvMark;
    private TextView mTvMark;
    private ImageLoadManager mImageLoad;
    private ShimmerView mShimmerView;
    private BottomFocusTwo mBottomFocusOne;
    /**
     * Set only in updateData. updateTag reads it without a null check, and updateTag is reached
     * through the image callbacks, which loadImage starts only when mData is non-null.
     */
    private Video mData;

    public ProgramListItem(@NonNull Context context) {
        super(context);
    }

    public ProgramListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets every part of the tile to blank. Each view is null-checked, and the score fields go
     * through setText so they get the no-score background rather than plain empty text.
     */
    private void init() {
        if (mTvMark != null) {
            mTvMark.setVisibility(GONE);
        }
        if (mIvMark != null) {
            mIvMark.setVisibility(GONE);
        }
        if (mTvName != null) {
            mTvName.setText("");
        }
        if (mTvFocusScore != null) {
            setText(mTvFocusScore, "");
        }
        if (mTvScore != null) {
            setText(mTvScore, "");
        }
        if (mBottomFocusOne != null) {
            mBottomFocusOne.init();
        }
    }

    /**
     * Null or "" text gives the bg_score_cant_show background and a blank label. Any other text
     * gets big_small_num_bg; for example, "8.5" is shown on the number background.
     */
    private void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setBackgroundResource(R.drawable.bg_score_cant_show);
            textView.setText("");
        } else {
            textView.setBackgroundResource(R.drawable.big_small_num_bg);
            textView.setText(text);
        }
    }

    public void PreloadImage() {
        // Both the poster view and the loader must be set. The call clears whatever the loader's
        // request manager holds for mIvMain, and updateData runs it before the new load starts.
        if (mIvMain != null && mImageLoad != null) {
            mImageLoad.getLoader().requestManager.clear(mIvMain);
        }
    }

    /**
     * poster is used as the poster URL. Passing this as the callback makes updateTag run on
     * both success and failure.
     */
    @Override
    public void loadImage() {
        if (mData == null) {
            return;
        }

        mImageLoad.load(mIvMain, mData.poster, this);
    }

    @Override
    public void onFail() {
        // The mark is applied even when the poster fails, so the tag never depends on the image
        // arriving.
        updateTag();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvScore = findViewById(R.id.tv_score);
        mTvFocusScore = findViewById(R.id.focus_score);
        mTvName = findViewById(R.id.tv_name);
        mIvMain = findViewById(R.id.iv_main);
        mTvMark = findViewById(R.id.tv_mark);
        mIvMark = findViewById(R.id.iv_mark);
        mShimmerView = findViewById(R.id.sv_name);
        mBottomFocusOne = findViewById(R.id.bottom_focus_one);
    }

    @Override
    public void onFocusShow() {
        // The name and score become INVISIBLE so the layout keeps their space while the focus
        // score and bottom panel take their place.
        mShimmerView.startShimmer();
        g.animateScale(this, 1.13f, 1.13f);
        mTvName.setVisibility(INVISIBLE);
        mTvScore.setVisibility(INVISIBLE);
        mTvFocusScore.setVisibility(VISIBLE);
        mBottomFocusOne.setVisibility(VISIBLE);
    }

    public void onLoadData() {
        if (mData == null) {
            return;
        }

        mTvName.setText(mData.title);
        // Both score views get the same infoText, so the value matches whichever view the focus
        // state shows.
        setText(mTvScore, mData.infoText);
        setText(mTvFocusScore, mData.infoText);
        mBottomFocusOne.setDataByMe(mData);
    }

    @Override
    public void onNormalShow() {
        // Reverses each step of onFocusShow and passes a scale of 1.
        mShimmerView.stopShimmer();
        g.animateScaleBack(this, 1f, 1f);
        mTvName.setVisibility(VISIBLE);
        mTvScore.setVisibility(VISIBLE);
        mTvFocusScore.setVisibility(INVISIBLE);
        mBottomFocusOne.setVisibility(INVISIBLE);
    }

    @Override
    public void onSuccess() {
        updateTag();
    }

    @Override
    public void updateData(Video data, ImageLoadManager imageLoad) {
        // The fields are stored first because every later call reads them. With null data,
        // PreloadImage still clears the poster request, but onLoadData and loadImage return early,
        // so the old texts stay.
        mImageLoad = imageLoad;
        mData = data;
        PreloadImage();
        onLoadData();
        loadImage();
    }

    /**
     * A VIP flag in vipTypes wins and shows the image mark. Otherwise a non-empty cornerTagText
     * becomes the text mark, and cornerTagType names its colour without regard to case, e.g. "RED"
     * matches "red". Unknown colours get the default background. Hidden marks use GONE, so they
     * free their space.
     */
    public void updateTag() {
        if (VideoAccountCenter.containsVipFlag(mData.vipTypes)) {
            mIvMark.setVisibility(VISIBLE);
            mIvMark.setImageResource(R.drawable.play_vip);
            mTvMark.setVisibility(GONE);
        } else {
            mIvMark.setVisibility(GONE);
            // A null cornerTagType matches none of the equalsIgnoreCase checks. For example, text
            // "New" with a null type gets the red background from the final else branch.
            if (mTvMark != null && StringUtil.isNotEmpty(mData.cornerTagText)) {
                mTvMark.setVisibility(VISIBLE);
                if ("green".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_green_4);
                } else if ("red".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_red_4);
                } else if ("blue".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_blue_4);
                } else if ("orange".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_orange_4);
                } else if ("purple".equalsIgnoreCase(mData.cornerTagType)) {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_purple_4);
                } else {
                    mTvMark.setBackgroundResource(R.drawable.icon_episode_tag_bg_red_4);
                }
                mTvMark.setText(mData.cornerTagText);
            } else if (mTvMark != null) {
                mTvMark.setVisibility(GONE);
            }
        }
    }

    @Override
    public void viewRecycler() {
        // The loader's request is cleared only if a loader was ever set. The drawable is nulled in
        // every case, so a reused tile starts out empty.
        if (mImageLoad != null) {
            mImageLoad.clear(mIvMain);
        }
        mIvMain.setImageDrawable(null);
    }
}
