/*
 * Bookmark card for a favourites grid that zooms when selected. setData first resets every child
 * to a blank state, then fills the poster, tag, progress bar, favourite icon, title and
 * description from the wrapped bookmark, so a reused card keeps nothing from its last item. A
 * change of selection plays a scale animation, built lazily from the laid-out sizes, and shifts
 * the favourite icon and progress bar; deselection also leaves delete mode. The mFav field is
 * shared state: setFav picks one of two icons by progress-bar visibility, and resetView and the
 * shift code act on whichever icon is current.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.animation.AnimatorProxy;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.UserBookmark;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.DataHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFavorItemView extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "MyFavorItemView";
    public static final String FAKE_IMAGE_URL = "fake_image_url";

    /**
     * Zoomed size relative to normal on both axes, so a selected card grows by 10.6%; for example,
     * 300 px wide becomes about 332 px.
     */
    private static final float SCALE_RATIO = 1.106f;
    // horizontal shift of the fav icon and progress bar while zoomed in
    private static final int TWO_PIXELS = 2;
    /**
     * Both animators are created together on the first selection change and then reused.
     */
    private ZoomScaleInAnimator mZoomInAnim;
    private ZoomScaleOutAnimator mZoomOutAnim;
    /**
     * Handle of the last zoom-in, kept so that a deselection can stop it before the zoom-out
     * starts.
     */
    private AnimUtil.AnimUtilString mZoomInUtil;

    private ImageView mPoster;
    private RelativeLayout mItemPanel;
    private View mFrontMask;
    private TextView mTitle, mDesc;
    private TextView mTag;
    /**
     * mFav always points at either mFavAlignBottom or mFavAboveProgress.
     */
    private ImageView mFavAlignBottom, mFavAboveProgress, mFav;

    private static final String EMPTY_TEXT = "";
    private VolumeProgressBar mProgressBar;

    private ImageView mDeleteIcon;
    private View mDeleteIconBg;

    private ImageView mVipTag;

    private ImageView mAvatar;

    private ImageView mMemberTag;

    private TextView mUserName;

    /**
     * Each constructor renders the view into a hardware layer, so scaling during the zoom
     * animations transforms a cached texture instead of redrawing every child.
     */
    public MyFavorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public MyFavorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public MyFavorItemView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItemPanel = (RelativeLayout) findViewById(R.id.item_panel);
        mPoster = (ImageView) findViewById(R.id.poster);
        mTag = (TextView) findViewById(R.id.tag);
        mFavAlignBottom = (ImageView) findViewById(R.id.favAlignBottom);
        mFavAboveProgress = (ImageView) findViewById(R.id.favAboveProgress);
        // Default icon until setFav chooses one by progress-bar visibility.
        mFav = mFavAlignBottom;
        mProgressBar = (VolumeProgressBar) findViewById(R.id.progress);
        mProgressBar.setOrientation(true);
        mDeleteIcon = (ImageView) findViewById(R.id.removeIcon);
        mDeleteIconBg = findViewById(R.id.removeIconBg);
        mTitle = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mVipTag = (ImageView) findViewById(R.id.vip_tag);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mMemberTag = (ImageView) findViewById(R.id.follow_tag);
        mUserName = (TextView) findViewById(R.id.user_name);
        mFrontMask = findViewById(R.id.front_mask);
    }

    @Override
    public void setSelected(boolean selected) {
        // The comparison runs before super.setSelected updates the state, so the animation plays
        // only on a real change; calling setSelected(true) twice does not replay the zoom.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }

    private void setSelected(MyFavorItemView item, boolean selected) {
        // Built on the first change instead of in the constructor, because the Y offset needs the
        // measured heights of the card and mItemPanel, which exist only after layout; the offset
        // is then kept for the view's life.
        if (mZoomOutAnim == null || mZoomInAnim == null) {
            mZoomOutAnim = new ZoomScaleOutAnimator();
            mZoomInAnim = new ZoomScaleInAnimator();
            mZoomOutAnim.setXScale(SCALE_RATIO, 1f);
            mZoomOutAnim.setYScale(SCALE_RATIO, 1f);
            mZoomInAnim.setXScale(1f, SCALE_RATIO);
            mZoomInAnim.setYScale(1f, SCALE_RATIO);

            // Half the extra height that the gap between card and panel gains when scaled: a 300
            // px card with a 250 px panel gives 50 × 0.106 / 2 = 2.65 px, set the same on both
            // animators.
            float y = (getHeight() - mItemPanel.getHeight())
                    * (SCALE_RATIO - 1) / 2;
            mZoomInAnim.setYTranslation(y);
            mZoomOutAnim.setYTranslation(y);
        }
        if (selected) {
            // Moves the icon and progress bar two pixels left while the card is zoomed in.
            moveFavIconAndProgressBar(-TWO_PIXELS);
            AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomInAnim).duration(100);
            composer.interpolate(new DecelerateInterpolator());
            mZoomInUtil = composer.playOn(this);
        } else {
            // Leaving the item also ends delete mode and undoes the 2 px shift before the zoom-out
            // starts.
            enableDeleteMode(false);
            moveFavIconAndProgressBar(0);

            // mZoomInUtil stays null until a zoom-in has played.
            if (mZoomInUtil != null) {
                mZoomInUtil.stop(true);
            }
            // leaving
            AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomOutAnim).duration(80);
            composer.interpolate(new AccelerateDecelerateInterpolator());
            composer.playOn(this);
        }
    }

    private void moveFavIconAndProgressBar(int translationX) {
        // Only visible views are moved, so a hidden progress bar or icon keeps its earlier
        // translation.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            a.c.c.a_2.a(mProgressBar, translationX);
        }

        if (mFav.getVisibility() == View.VISIBLE) {
            float x = translationX;
            // NineOldAndroids' AnimatorProxy stands in for View.setTranslationX on platforms
            // without native view properties.
            if (AnimatorProxy.NEEDS_PROXY) {
                AnimatorProxy.wrap(mFav).setTranslationX(x);
            } else {
                mFav.setTranslationX(x);
            }
            a.c.c.a_2.a(mFav, x);
        }
    }

    /**
     * Returns every child to its blank look: placeholder poster, empty texts, hidden overlays and
     * the default logo mask. It hides the icon mFav points at before setFav can switch it, so the
     * icon shown for the previous item does not stay visible.
     */
    private void resetView() {
        mPoster.setImageResource(R.drawable.bg_poster_loading);
        mTitle.setText(EMPTY_TEXT);
        mDesc.setText(EMPTY_TEXT);
        mTag.setText(EMPTY_TEXT);
        mTag.setVisibility(View.INVISIBLE);
        mFav.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDeleteIcon.setVisibility(View.INVISIBLE);
        mDeleteIconBg.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mDesc.setVisibility(View.INVISIBLE);
        // GONE rather than INVISIBLE, so the VIP tag takes no layout space until TagIconHelper
        // shows it.
        mVipTag.setVisibility(View.GONE);

        mAvatar.setVisibility(View.INVISIBLE);
        mMemberTag.setVisibility(View.INVISIBLE);
        mUserName.setVisibility(View.INVISIBLE);
        mFrontMask.setBackgroundResource(R.drawable.item_dft_logo);
    }

    private void changeToUserUI(UserBookmark bookmark) {
        if (bookmark != null) {
            mFrontMask.setBackgroundResource(R.drawable.bg_user_avatar_mask);
            // always fails with a NullPointerException
            throw null;
        }
    }

    /**
     * updateProgress must run before setFav, because setFav reads the progress bar's visibility to
     * choose its icon. As coded, name is passed as the poster URL and image as the title; a null
     * bookmark leaves the reset state.
     */
    private void changeToRecordUI(Bookmark bookmark) {
        if (bookmark != null) {
            setPoster(bookmark.name);
            updateTag(bookmark);
            updateProgress(bookmark.progress, bookmark.duration);
            setFav(bookmark.isFavorite());
            setTitle(bookmark.image);
            setDesc(bookmark);
        }
    }
    /**
     * Takes the first match in this order: invalid, short, kind 1, variety, series. For example, a
     * disabled series shows only the gray invalid label. When none match, the VIP icon is tried,
     * and the uuid becomes the tag text only if that icon is not shown.
     */
    private void updateTag(Bookmark bookmark) {
        if (bookmark != null) {
            if (bookmark.isEnabled() == false) {
                mTag.setText(getResources().getString(R.string.favor_invalid));
                mTag.setBackgroundResource(R.drawable.bg_news_tag_gray);
                mTag.setVisibility(View.VISIBLE);
            } else if (bookmark.isShort()) {
                mTag.setText(getResources().getString(R.string.favor_short));
                mTag.setBackgroundResource(R.drawable.bg_news_tag_red);
                mTag.setVisibility(View.VISIBLE);
            } else if (bookmark.kind == 1) {
                mTag.setText(getResources().getString(R.string.favor_unknown));
                mTag.setBackgroundResource(R.drawable.bg_news_tag_red);
                mTag.setVisibility(View.VISIBLE);
            } else if (bookmark.isVariety()) {
                mTag.setText(getResources().getString(R.string.favor_variety));
                mTag.setBackgroundResource(R.drawable.bg_news_tag_purple);
                mTag.setVisibility(View.VISIBLE);
            } else if (bookmark.isSeries()) {
                mTag.setText(getResources().getString(R.string.favor_series));
                mTag.setBackgroundResource(R.drawable.bg_news_tag_orange);
                mTag.setVisibility(View.VISIBLE);
            } else {
                // showTagIcon sets mVipTag to GONE and returns false when the tags carry no VIP
                // flag, so this branch never shows both the VIP icon and the text tag.
                if (!TagIconHelper.showTagIcon(mVipTag, bookmark.tagIds)) {
                    // A uuid spelled "null" in any case is handled like an absent one and leaves
                    // the tag hidden.
                    if (StringUtil.isNotEmpty(bookmark.uuid)
                            && !"null".equalsIgnoreCase(bookmark.uuid)) {
                        mTag.setText(bookmark.uuid);
                        mTag.setVisibility(View.VISIBLE);
                        // extraInfo picks the background; null or any unlisted value falls back to
                        // the orange drawable.
                        if ("green".equalsIgnoreCase(bookmark.extraInfo)) {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_red);
                        } else if ("red".equalsIgnoreCase(bookmark.extraInfo)) {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_orange);
                        } else if ("blue".equalsIgnoreCase(bookmark.extraInfo)) {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_blue);
                        } else if ("orange".equalsIgnoreCase(bookmark.extraInfo)) {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_yellow);
                        } else if ("purple".equalsIgnoreCase(bookmark.extraInfo)) {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_purple);
                        } else {
                            mTag.setBackgroundResource(R.drawable.bg_news_tag_orange);
                        }
                    }
                }
            }
        }
    }

    private void setTitle(String title) {
        // An empty title leaves the text view hidden, as resetView left it.
        if (!StringUtil.isEmpty(title)) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false changes nothing; the icon stays hidden from resetView.
     */
    private void setFav(boolean visible) {
        if (visible) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mFav = mFavAboveProgress;
            } else {
                mFav = mFavAlignBottom;
            }
            mFav.setVisibility(View.VISIBLE);
        }
    }

    private void setPoster(String url) {
        // With no URL, the poster keeps the loading drawable set by resetView; the same drawable
        // is the placeholder while an image loads.
        if (!StringUtil.isEmpty(url)) {
            ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
            Context context = getContext();
            ImageView imageView = mPoster;

            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(url);
            builder.setPlaceholder(R.drawable.bg_poster_loading);
            builder.setDiskCacheStrategy(3);
            ImageRequest request = builder.build();
            imageLoader.displayImage(context, imageView, request);
        }
    }

    private void updateProgress(long progress, long duration) {
        // The guard makes duration at least progress and so positive, leaving no division by zero.
        // 1500 of 6000 gives 25 and equal values give 100; zero progress, or progress past
        // duration, leaves the bar hidden.
        if (progress > 0 && duration >= progress) {
            int progressPrecent = (int) (progress * 100 / duration);
            mProgressBar.setProgress(progressPrecent);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first run of digits is examined. When it is longer than four, String.replace swaps
     * every occurrence of that run for its last four digits, so "2016012 period" becomes "6012
     * period"; "2016", or text with no digits, comes back unchanged.
     */
    private String trimYearString(String year) {
        if (StringUtil.isNotEmpty(year)) {
            Matcher m = Pattern.compile("\\d+").matcher(year);
            if (m.find()) {
                String s = m.group();
                if (s != null) {
                    int len = s.length();
                    if (len > 4) {
                        year = year.replace(s, s.substring(len - 4, len));
                    }
                }
            }
        }
        return year;
    }

    private void setDesc(Bookmark bookmark) {
        if (bookmark != null) {
            StringBuilder sb = new StringBuilder();
            // A finished bookmark shows the played-duration label followed by its progress,
            // formatted by DateTimeUtil. Otherwise the subtitle and poster parts are joined, with
            // "/" added only when the subtitle part came first.
            if (bookmark.isFinished()) {
                // finish desc
                sb.append(getContext().getString(R.string.favor_play_duration));
                sb.append(DateTimeUtil.formatTime(bookmark.progress));
            } else {
                if (StringUtil.isNotEmpty(bookmark.subtitle)) {
                    // keep only the last four digits of an over-long number
                    sb.append(getContext().getString(R.string.bookmark_episodes,
                            trimYearString(bookmark.subtitle)));

                }
                if (StringUtil.isNotEmpty(bookmark.poster)) {
                    if (sb.length() != 0) {
                        sb.append("/");
                    }
                    sb.append(trimYearString(bookmark.poster));
                }
            }
            // The description is made visible even when both parts were empty, which shows an
            // empty line.
            mDesc.setText(sb.toString());
            mDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon's current visibility decides whether anything changes; its background always
     * follows the icon.
     */
    public void enableDeleteMode(boolean deleteMode) {
        if (deleteMode) {
            if (mDeleteIcon.getVisibility() != View.VISIBLE) {
                mDeleteIcon.setVisibility(View.VISIBLE);
                mDeleteIconBg.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDeleteIcon.getVisibility() != View.INVISIBLE) {
                mDeleteIcon.setVisibility(View.INVISIBLE);
                mDeleteIconBg.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void setData(

            DataHelper.DataWrapper dw) {
        // resetView must come first, because most update methods only make views visible; without
        // it a reused card would keep the previous item's tag, progress bar or icon.
        resetView();
        if (dw.hasBookmark()) {
            changeToRecordUI(dw.getBookmark());
        } else if (dw.isLike()) {
            dw.noop();
            changeToUserUI(null);
        }
    }
}
