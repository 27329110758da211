/*
 * A bookmark item view. updateData first resets every child view to a blank state. When the
 * wrapper holds a bookmark, it then fills in name, scores, tag, description and favourite icon. It
 * also passes the wrapper to the bottom focus panel and loads the main image through the
 * ImageLoadManager it was given. onFocusShow and onNormalShow switch between a focused layout,
 * with the focus score, bottom panel and shimmer, and the normal layout. Children are looked up in
 * onFinishInflate, and most methods dereference them without checks.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.BottomFocusTwo;
import com.alvilin.launcher.newui.widiget.ShimmerView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

import com.bumptech.glide.d.g;

public class MyFavorBaseItemView extends ScaleLayoutParamsConstrainLayout {

    private static final String TAG = "MyFavorBaseItemView";

    private TextView mTvFocusScore;
    private TextView mTvScore;
    private TextView mTvName;
    private TextView mTvHistory;
    private ImageView mIvMain;
    private TextView mTvMark;
    private ImageView mIvMark;
    private ImageView mDeleteIcon;
    private ImageView mIvFav;

    /**
     * Set only when updateData receives a wrapper that has a bookmark; a later call with null or
     * no bookmark leaves the previous wrapper in place.
     */
    private DataHelper.DataWrapper mData;
    /**
     * Replaced on each updateData call, even when the data is null; viewRecycler, PreloadImage and
     * loadImage use it.
     */
    private ImageLoadManager mImageLoad;

    public MyFavorBaseItemView(
            @NonNull
                    Context context) {
        super(context);
    }

    public MyFavorBaseItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFavorBaseItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Each view is looked up once here; if the layout lacks an id the field stays null, and
        // methods that use it without a check, such as onFocusShow, would throw.
        super.onFinishInflate();
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mTvFocusScore = (TextView) findViewById(R.id.tv_focus_score);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvHistory = (TextView) findViewById(R.id.tv_history);
        mIvMain = (ImageView) findViewById(R.id.iv_main);
        mTvMark = (TextView) findViewById(R.id.tv_mark);
        mIvMark = (ImageView) findViewById(R.id.iv_mark);
        mDeleteIcon = (ImageView) findViewById(R.id.iv_delete);
        mIvFav = (ImageView) findViewById(R.id.iv_fav);
        mBottomFocusOne = (BottomFocusTwo) findViewById(R.id.bottom_focus);
		mShimmerView = (ShimmerView) findViewById(R.id.shimmer_view);
    }

    private BottomFocusTwo mBottomFocusOne;
    private ShimmerView mShimmerView;

    /**
     * Only touches the icon when its visibility actually changes; hiding also clears the image,
     * and INVISIBLE keeps the icon's layout space.
     */
    public void enableDeleteMode(boolean pEnable) {
        if (pEnable) {
            if (mDeleteIcon.getVisibility() != View.VISIBLE) {
                mDeleteIcon.setVisibility(View.VISIBLE);
                mDeleteIcon.setImageResource(R.drawable.icon_delete);
            }
        } else {
            if (mDeleteIcon.getVisibility() != View.INVISIBLE) {
                mDeleteIcon.setVisibility(View.INVISIBLE);
                mDeleteIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * Cancels any load bound to the main image and empties it; nothing happens before updateData
     * has supplied a loader.
     */
    public void viewRecycler() {
        if (null != mImageLoad && null != mIvMain) {
            mImageLoad.clear(mIvMain);
            mIvMain.setImageDrawable(null);
        }
    }

    /**
     * Focused look: name, score and history hide, the focus score and bottom panel appear, and the
     * shimmer runs; onNormalShow reverses each step.
     */
    public void onFocusShow() {
		mShimmerView.startShimmer();
        g.animateScale(this, 1.13F, 1.13F);
        mTvName.setVisibility(INVISIBLE);
        mTvScore.setVisibility(INVISIBLE);
        mTvHistory.setVisibility(INVISIBLE);
        mTvFocusScore.setVisibility(VISIBLE);
        mBottomFocusOne.setVisibility(VISIBLE);
    }

    public void onNormalShow() {
		mShimmerView.stopShimmer();
        g.animateScaleBack(this, 1.0F, 1.0F);
        mTvName.setVisibility(VISIBLE);
        mTvScore.setVisibility(VISIBLE);
        mTvHistory.setVisibility(VISIBLE);
        mTvFocusScore.setVisibility(INVISIBLE);
        mBottomFocusOne.setVisibility(INVISIBLE);
    }

    /**
     * Finished bookmarks show their tag and unfinished ones their subtitle; a null bookmark gives
     * an empty string.
     */
    private String getDesc(Bookmark bookmark) {
        if (bookmark != null) {
            if (bookmark.isFinished()) {
                return bookmark.tag;
            } else {
                return bookmark.subtitle;
            }
        }
        return "";
    }

    /**
     * Checks run in priority order and the first match wins. The order is: not yet viewed shows
     * the new tag, then completed == 1, payType == 1, HD, super HD, the VIP flag in tagIds (shown
     * as an icon instead of text), and last the uuid as text. For example, a viewed, completed,
     * paid bookmark gets only the completed tag. A null bookmark leaves both marks untouched.
     */
    private void updateTag(Bookmark bookmark) {
        if (bookmark != null) {
            if (!bookmark.isViewed()) {
                mTvMark.setText(getResources().getString(R.string.favor_tag_new));
                mTvMark.setBackgroundResource(R.drawable.text_tag_bg);
                mIvMark.setVisibility(View.GONE);
                mTvMark.setVisibility(View.VISIBLE);
            } else if (bookmark.completed == 1) {
                mIvMark.setVisibility(View.GONE);
                mTvMark.setVisibility(View.VISIBLE);
                mTvMark.setText(getResources().getString(R.string.favor_tag_completed));
                mTvMark.setBackgroundResource(R.drawable.corner_tag_green_bg);
                mTvMark.setVisibility(View.VISIBLE);
            } else if (bookmark.payType == 1) {
                mIvMark.setVisibility(View.GONE);
                mTvMark.setVisibility(View.VISIBLE);
                mTvMark.setText(getResources().getString(R.string.favor_tag_pay));
                mTvMark.setBackgroundResource(R.drawable.corner_tag_green_bg);
                mTvMark.setVisibility(View.VISIBLE);
            } else if (bookmark.isHd()) {
                mIvMark.setVisibility(View.GONE);
                mTvMark.setVisibility(View.VISIBLE);
                mTvMark.setText(getResources().getString(R.string.favor_tag_hd));
                mTvMark.setBackgroundResource(R.drawable.corner_tag_purple_bg);
                mTvMark.setVisibility(View.VISIBLE);
            } else if (bookmark.isSuperHd()) {
                mIvMark.setVisibility(View.GONE);
                mTvMark.setVisibility(View.VISIBLE);
                mTvMark.setText(getResources().getString(R.string.favor_tag_super_hd));
                mTvMark.setBackgroundResource(R.drawable.corner_tag_red_bg);
                mTvMark.setVisibility(View.VISIBLE);
            } else if (VideoAccountCenter.containsVipFlag(mData.getBookmark().tagIds)) {
                mIvMark.setVisibility(View.VISIBLE);
                mIvMark.setImageResource(R.drawable.icon_vip);
                mTvMark.setVisibility(View.GONE);
            } else {
                mIvMark.setVisibility(View.GONE);
                if (null != mTvMark && StringUtil.isNotEmpty(mData.getBookmark().uuid)) {
                    mTvMark.setVisibility(View.VISIBLE);
                    // extraInfo picks the tag background by colour name, ignoring case; any other
                    // value, null included, gets the normal background.
                    if ("green".equalsIgnoreCase(mData.getBookmark().extraInfo)) {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_green_bg);
                    } else if ("red".equalsIgnoreCase(mData.getBookmark().extraInfo)) {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_red_bg);
                    } else if ("blue".equalsIgnoreCase(mData.getBookmark().extraInfo)) {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_blue_bg);
                    } else if ("orange".equalsIgnoreCase(mData.getBookmark().extraInfo)) {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_orange_bg);
                    } else if ("purple".equalsIgnoreCase(mData.getBookmark().extraInfo)) {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_purple_bg);
                    } else {
                        mTvMark.setBackgroundResource(R.drawable.corner_tag_normal_bg);
                    }
                    mTvMark.setText(mData.getBookmark().uuid);
                } else {
                    if (null != mTvMark) {
                        mTvMark.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void updateDesc(Bookmark bookmark) {
        mTvHistory.setText(getDesc(bookmark));
        mTvHistory.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty string switches to the bg_score_cant_show background and clears the text.
     */
    private void setText(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setBackgroundResource(R.drawable.bg_score_cant_show);
            tv.setText("");
        } else {
            tv.setBackgroundResource(R.drawable.text_tag_bg);
            tv.setText(text);
        }
    }

    /**
     * Binds mIvMain to the loader's cache ahead of the load in loadImage; skipped when no
     * ImageLoadManager was given.
     */
    public void PreloadImage() {
        if (null == mImageLoad) {
            return;
        }
        mImageLoad.getLoader().getCache().bindView(mIvMain);
    }

    /**
     * Loads the main image using the bookmark's name field as its source.
     */
    public void loadImage() {
        if (null == mData) {
            return;
        }
        mImageLoad.load(mIvMain, mData.getBookmark().name, null);
    }

    public void onLoadData() {
        if (null == mData) {
            return;
        }
        updateTag(mData.getBookmark());
        // The same score text fills both the normal and the focused score views.
        setText(mTvScore,String.valueOf(mData.getBookmark().score));
        setText(mTvFocusScore,String.valueOf(mData.getBookmark().score));
    }

    public void updateData(DataHelper.DataWrapper pData, ImageLoadManager pImageLoad) {
        // Resetting first keeps a view reused for new data from showing the previous bookmark's
        // tags, scores or favourite icon when the new data is null or has no bookmark.
        init();
        mImageLoad = pImageLoad;
        if (null == pData) {
            return;
        }
        if (pData.hasBookmark()) {
            mData = pData;
            // The name view is filled from the bookmark's image field.
            mTvName.setText(mData.getBookmark().image);
            PreloadImage();
            onLoadData();
            updateDesc(mData.getBookmark());
            mIvFav.setVisibility(mData.getBookmark().isFavorite() ? View.VISIBLE : View.GONE);
            mBottomFocusOne.setDataByMe(mData);
            loadImage();
        }
    }

    /**
     * Each child is checked for null, so this also works before onFinishInflate has run; the score
     * views are cleared through setText and so get the cant-show background.
     */
    private void init() {
        if (null != mTvMark) {
            mTvMark.setVisibility(View.GONE);
        }
        if (null != mIvMark) {
            mIvMark.setVisibility(View.GONE);
        }
        if (null != mTvName) {
            mTvName.setText("");
        }
        if (null != mTvFocusScore) {
            setText(mTvFocusScore, "");
        }
        if (null != mTvScore) {
            setText(mTvScore, "");
        }
        if (null != mTvHistory) {
            mTvHistory.setText("");
        }
        if (null != mIvFav) {
            mIvFav.setVisibility(View.GONE);
        }
        if (null != mBottomFocusOne) {
            mBottomFocusOne.init();
        }
    }
}
