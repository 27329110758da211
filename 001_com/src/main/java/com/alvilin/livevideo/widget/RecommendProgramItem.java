/*
 * Shows a recommended-program tile with a poster, a title, either a VIP badge or a trailer text
 * tag, and a zoom effect on selection. setImageFetcher must come before setItemData, which loads
 * the poster through the fetcher and sets the title and whichever episode and mark views exist. It
 * then asks VipTagHelper for the badge and falls back to the trailer tag only when no badge was
 * shown. The overridden setSelected forwards real selection changes to a private helper that
 * builds both scale animators once and plays the matching one on every change.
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

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class RecommendProgramItem extends ScaleLayoutParentRelativeLayout {

    @SuppressWarnings("unused")
    private static final String TAG = "RecommendProgramItem";

    /**
     * Scale the tile reaches when selected; it also sets the vertical translation given to both
     * animators.
     */
    private static final float SCALE_RATIO = 1.106f;

    private ImageFetcher mImageFetcher;
    
    private RelativeLayout mImagePanel;
    
    private ImageView mImage;
    private TextView mTitle;
    private TextView mEpisode;
    private TextView mMark;
    private ImageView mVipTag;
    private TextView mTextTag;
    
    private ZoomScaleInAnimator mZoomInAnim;
    private ZoomScaleOutAnimator mZoomOutAnim;
    
    public RecommendProgramItem(Context context) {
        this(context, null);
    }

    public RecommendProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A hardware layer lets the zoom animations redraw the tile from a cached texture rather
        // than re-rendering its children each frame.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //查找子控件
        mImagePanel = (RelativeLayout) findViewById(R.id.variety_program_item_panel);
        mImage = (ImageView) findViewById(R.id.program_poster);
        mTitle = (TextView) findViewById(R.id.recommend_item_title);
        mVipTag = (ImageView) findViewById(R.id.vip_type);
        mTextTag = (TextView) findViewById(R.id.text_tag);
    }
    
    public void setImageFetcher(ImageFetcher fetcher) {
        mImageFetcher = fetcher;
    }

    /**
     * item must be non-null and the image fetcher already set, since both are dereferenced on the
     * way through updateView.
     */
    public void setItemData(final ProgramInfo item) {
        updateView(item.poster, item.title, item.updateText, item.mark);
        // The text tag is considered only when no VIP tag is shown.
        if(!VipTagHelper.showBigVipTag(mVipTag, item.vipTypes)) {
            updateTag(item);
        }
    }
    
    private void updateTag(final ProgramInfo item) {
        // Only this branch touches mTextTag. When item.hasTrailer() is false, the text, colour and
        // visibility from earlier data stay as they were.
        if(item.hasTrailer()) {
            mTextTag.setBackgroundColor(getResources().getColor(R.color.program_info_text_rating));
            mTextTag.setText(R.string.play_trailer2);
            mTextTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Skips the animation when the state does not change; super.setSelected runs last, so
        // isSelected still returns the previous value during the comparison.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }

    /**
     * Placeholder drawable the fetcher shows until the poster arrives.
     */
    private int getLoadingBgId() {
        return R.drawable.program_loading_bg;
    }
    

    /**
     * 更新节目海报区域的数据
     * @param posterUrl 节目海报图片地址
     * @param title 节目标题
     * @param episode 集数
     * @param markString 标记
     */
    private void updateView(String posterUrl, String title, String episode, String markString) {
        mImageFetcher.loadImage(posterUrl, mImage, getLoadingBgId());
        setTitle(title);
        showInfo(episode, markString);
    }

    /**
     * 设置精彩节目的标题字符串
     * @param programTitleString 精彩节目的标题字符串
     */
    private void setTitle(String programTitleString) {
        mTitle.setText(programTitleString);
    }

    /**
     * 显示集数和标记信息
     */
    private void showInfo(String episode, String markString) {
        // Each view is checked for null, so this does nothing for an absent view; a present mark
        // gets its text but stays INVISIBLE while still taking layout space.
        if (mMark != null) {
            mMark.setVisibility(View.INVISIBLE);
            mMark.setText(markString);
        }

        if (mEpisode != null) {
            // Empty episode text clears the view rather than keeping the previous item's value.
            mEpisode.setText(StringUtil.isEmpty(episode) ? "" : episode);
            mEpisode.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置选中项是否需要做缩放变换特效
     * @param selected 选中(true) / 非选中(false)
     */
    private void setSelected(RecommendProgramItem view, final boolean selected) {
        // creator animators
        if (mZoomOutAnim == null || mZoomInAnim == null) {
            // Created on the first selection change, when the view has been laid out and getHeight
            // returns real sizes; later calls reuse them with the offset computed at that moment.
            mZoomOutAnim = new ZoomScaleOutAnimator();
            mZoomInAnim = new ZoomScaleInAnimator();

            mZoomOutAnim.setXScale(SCALE_RATIO, 1.0f);
            mZoomOutAnim.setYScale(SCALE_RATIO, 1.0f);

            mZoomInAnim.setXScale(1.0f, SCALE_RATIO);
            mZoomInAnim.setYScale(1.0f, SCALE_RATIO);

            // 修正缩放时的位移
            float deltalYScale = (SCALE_RATIO - 1.0f);
            // Half the tile's extra height beyond the image panel, scaled by the growth: heights
            // 300 and 250 give 50 * 0.106 / 2 = 2.65.
            float distance = (getHeight() - mImagePanel.getHeight()) * deltalYScale / 2.0f;

            mZoomInAnim.setYTranslation(distance);
            mZoomOutAnim.setYTranslation(distance);
        }

        // play animation
        if (selected) {
            // Zoom-in uses duration 100 with deceleration; zoom-out below uses the shorter 80 with
            // accelerate-decelerate easing.
            AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomInAnim)
                    .duration(100);
            composer.interpolate(new DecelerateInterpolator());
            composer.playOn(this);
        } else {
            AnimUtil.AnimationComposer composer =AnimUtil.with(mZoomOutAnim)
                    .duration(80);
            composer.interpolate(new AccelerateDecelerateInterpolator());
            composer.playOn(this);
        }
    }
}
