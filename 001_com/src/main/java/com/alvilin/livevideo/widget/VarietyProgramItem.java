/*
 * Variety-program card that shows a poster, a title, an intro line, an optional corner tag and a
 * tag icon, and zooms when selected. setItemData sends the image through a shared ImageFetcher
 * when one was set, and otherwise through ImageLoaderManager with a loading placeholder.
 * setSelected plays a zoom-in or zoom-out animation only when the selected state really changes.
 * The animators are created on first use and then reused. setChecked switches the title and intro
 * text colors between two pairs of color state lists.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class VarietyProgramItem extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "VarietyProgramItem";

    private ImageView mImage;
    private TextView mTitle;
    private TextView mIntro;
    private ImageView mVipTag;
    private TextView mTag;
    private ImageFetcher mImageFetcher;
    // 节目选中放大动画
    private ZoomScaleOutAnimator mZoomOutAnim;
    private ZoomScaleInAnimator mZoomInAnim;

    /**
     * Selected size relative to normal: zooming in goes from 1.0 to 1.106, and zooming out goes
     * back from 1.106 to 1.0.
     */
    private static final float ANIM_SCALE_RATIO = 1.106F;

    private void setEpisode(String episode) {
        mIntro.setText(episode);
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    private void updateView(String imageUrl, String title, String introduction) {
        // With a fetcher the image is loaded without the placeholder and disk-cache settings of
        // the path below; title and intro are set the same way on both paths.
        if (mImageFetcher != null) {
            mImageFetcher.loadImage(imageUrl, mImage);
            setTitle(title);
            setEpisode(introduction);
            return;
        }
        ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
        // The loading background shows until the image arrives; 3 is passed to the builder as the
        // disk-cache strategy as it stands.
        imageLoaderManager.displayImage(getContext(), mImage, new ImageRequest.Builder()
                .setImageUrl(imageUrl)
                .setPlaceholder(getLoadingBgId())
                .setDiskCacheStrategy(3)
                .build());

        setTitle(title);
        setEpisode(introduction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.item_iv);
        mTitle = (TextView) findViewById(R.id.item_title);
        mIntro = (TextView) findViewById(R.id.item_episode);
        mVipTag = (ImageView) findViewById(R.id.item_vip_tag);
        mTag = (TextView) findViewById(R.id.item_tag);
    }

    /**
     * A list that shares one fetcher among its items sets it here; without one the image goes
     * through ImageLoaderManager.
     */
    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    private int getLoadingBgId() {
        return R.drawable.poster_loading_bg;
    }

    public VarietyProgramItem(Context context) {
        super(context, null, 0);
        // Every constructor puts the card on a hardware layer, which the zoom animations then draw
        // from.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public VarietyProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public VarietyProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setChecked(boolean checked) {
        // Each branch sets a title list and an intro list as a pair, so the two texts always
        // switch together.
        if(checked) {
            mIntro.setTextColor(getResources().getColorStateList(R.color.ep_selector_play_item_intro));
            mTitle.setTextColor(getResources().getColorStateList(R.color.ep_selector_play_item_title));
        } else {
            mIntro.setTextColor(getResources().getColorStateList(R.color.ep_selector_pay_item_intro2));
            mTitle.setTextColor(getResources().getColorStateList(R.color.ep_selector_play_item_title2));
        }
    }

    public void setItemData(Episode data) {
        // The image URL comes from data.playUrl and the intro from data.subtitle, as the Episode
        // fields are used here.
        updateView(data.playUrl, data.title, data.subtitle);
        // The tag is shown only when data.duration is not empty, and its text is that value.
        // data.thumbnail picks the background: "orange" in any case gives orange, and anything
        // else, such as "GREEN", "red" or null, gives green.
        if (StringUtil.isNotEmpty(data.duration)) {
            mTag.setVisibility(View.VISIBLE);
            if ("green".equalsIgnoreCase(data.thumbnail)) {
                mTag.setBackgroundResource(R.drawable.corner_tag_green_bg);
            } else if ("orange".equalsIgnoreCase(data.thumbnail)) {
                mTag.setBackgroundResource(R.drawable.corner_tag_orange_bg);
            } else {
                mTag.setBackgroundResource(R.drawable.corner_tag_green_bg);
            }
            mTag.setText(data.duration);
        } else {
            mTag.setVisibility(View.GONE);
        }
        // When the helper reports that it showed the alternate icon, the corner tag is hidden even
        // if a duration was set above.
        if (TagIconHelper.showAltTagIcon(mVipTag, data.sourceIds)) {
            mTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // isSelected() is read before super.setSelected runs, so it still holds the old state;
        // repeated calls with the same value do not replay the animation.
        if (selected != isSelected()) {
            // Both animators are created together the first time the state changes and then reused
            // on every later change.
            if(mZoomInAnim == null || mZoomOutAnim == null) {
                mZoomOutAnim = new ZoomScaleOutAnimator();
                mZoomInAnim = new ZoomScaleInAnimator();

                mZoomOutAnim.setXScale(ANIM_SCALE_RATIO, 1.0f);
                mZoomOutAnim.setYScale(ANIM_SCALE_RATIO, 1.0f);
                mZoomInAnim.setXScale(1.0f, ANIM_SCALE_RATIO);
                mZoomInAnim.setYScale(1.0f, ANIM_SCALE_RATIO);
            }
            if (selected) {
                // Selecting zooms in over 100 ms with a decelerating curve; deselecting zooms back
                // over 80 ms with an accelerate-decelerate curve.
                AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomInAnim).duration(100);
                composer.interpolate(new DecelerateInterpolator());
                composer.playOn(this);
            } else {
                AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomOutAnim).duration(80);
                composer.interpolate(new AccelerateDecelerateInterpolator());
                composer.playOn(this);
            }
        }
        // Called in every case so the view's selected state is stored even when no animation ran.
        super.setSelected(selected);
    }
}
