/*
 * Shows one program poster tile with a title, episode text and a VIP badge, and zooms the whole
 * tile in when it becomes selected and back out when it loses selection. Callers set the
 * ImageFetcher before setItemData, which loads the poster, records its URL, fills the texts and
 * hands the badge to VipTagHelper. Selection changes go through the overridden setSelected, which
 * builds the two zoom animators once on first use. It plays them only after
 * setIsShowAnimation(true) and keeps the zoom-in handle so a later deselection can stop it.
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

public class ArtistProgramItem extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "ArtistProgramItem";

    /**
     * Scale the tile reaches when selected on both axes, so it grows by 10.6 percent; the same
     * factor also sets the vertical offset computed in setSelected.
     */
    private static final float SCALE_RATIO = 1.106f;

    protected ImageFetcher mImageFetcher;
    
    private RelativeLayout mImagePanel;
    
    private ImageView mImage;
    private TextView mTitle;
    private TextView mEpisode;
    
    private ZoomScaleInAnimator mZoomInAnim;
    private ZoomScaleOutAnimator mZoomOutAnim;
    private AnimUtil.AnimUtilString mZoomInUtil;
    
    /**
     * Gates both zoom animations; while false, selection still updates state and still stops an
     * earlier zoom-in, but nothing new plays.
     */
    protected boolean mIsShowAnim = false;

    private ImageView mVipTag;
    
    /**
     * Last poster URL handed to the image fetcher, returned by getImageUrl.
     */
    private String mImageUrl;

    public ArtistProgramItem(Context context) {
        this(context, null);
    }

    public ArtistProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtistProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A hardware layer lets the scale animations redraw the tile from a cached texture instead
        // of re-rendering every child on each frame.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //查找子控件
        mImagePanel = (RelativeLayout) findViewById(R.id.variety_program_item_panel);
        mImage = (ImageView) findViewById(R.id.program_poster);
        mEpisode = (TextView) findViewById(R.id.artist_item_eps);
        mTitle = (TextView) findViewById(R.id.recommend_item_title);
        mVipTag = (ImageView) findViewById(R.id.vip_type);
    }
    
    public void setImageFetcher(ImageFetcher fetcher) {
        mImageFetcher = fetcher;
    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public ImageView getImageView() {
    	return mImage;
    }

    /**
     * setImageFetcher must have been called first, because updateView calls loadImage on the
     * fetcher directly.
     */
    public void setItemData(ProgramInfo item) {
        updateView(item.poster, item.title, item.updateText, item.mark);
        VipTagHelper.showBigVipTag(mVipTag, item.vipTypes);
    }
    
    public void setIsShowAnimation(boolean isShowAnim) {
        mIsShowAnim = isShowAnim;
    }
    
    @Override
    public void setSelected(boolean selected) {
        // Animates only on a real change, so repeated setSelected(true) calls do not restart the
        // zoom; super runs afterwards, so isSelected still reports the old state during this
        // comparison.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }
    
    /**
     * Placeholder shown while the poster loads; protected so a subclass can supply its own.
     */
    protected int getLoadingBgId() {
        return R.drawable.artist_program_loading_bg;
    }
    
    /**
     * 更新节目海报区域的数据
     * 
     * @param posterUrl 节目海报图片地址
     * @param title 节目标题
     * @param episode 集数
     * @param mark 标记
     */
    protected void updateView(String posterUrl, String title, String episode, String mark) {
        mImageFetcher.loadImage(posterUrl, mImage, getLoadingBgId());
        mImageUrl = posterUrl;
        setTitle(title);
        showInfo(episode, mark);
    }

    /**
     * 设置精彩节目的标题字符串
     * 
     * @param title 标题
     */
    protected void setTitle(String title) {
        mTitle.setText(title);
    }

    
    /**
     * 显示集数信息
     * 
     */
    private void showInfo(String episode, String mark) {
        if (mEpisode != null) {
            // Skipped when the layout has no episode view; an empty episode clears earlier text
            // instead of leaving the previous item's value.
            mEpisode.setText(StringUtil.isEmpty(episode) ? "" : episode);
            mEpisode.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置选中项是否需要做缩放变换特效
     * @param selected 选中(true) / 非选中(false)
     */
    protected void setSelected(ArtistProgramItem view, final boolean selected) {
        // creator animators
        if (mZoomOutAnim == null || mZoomInAnim == null) {
            // Built lazily on the first selection change, when the view has been laid out and
            // getHeight returns real sizes; afterwards they are reused, so the offset keeps the
            // value from that first call even if the view is resized.
            mZoomOutAnim = new ZoomScaleOutAnimator();
            mZoomInAnim = new ZoomScaleInAnimator();

            mZoomOutAnim.setXScale(SCALE_RATIO, 1.0f);
            mZoomOutAnim.setYScale(SCALE_RATIO, 1.0f);

            mZoomInAnim.setXScale(1.0f, SCALE_RATIO);
            mZoomInAnim.setYScale(1.0f, SCALE_RATIO);

            // 修正缩放时的位移
            float deltalYScale = (SCALE_RATIO - 1.0f);
            // Example: tile height 300 and image panel height 250 give (300 - 250) * 0.106 / 2 =
            // 2.65, passed to both animators.
            float distance = (getHeight() - mImagePanel.getHeight()) * deltalYScale / 2.0f;

            mZoomInAnim.setYTranslation(distance);
            mZoomOutAnim.setYTranslation(distance);
        }

        // play animation
        if (selected) {
            if(mIsShowAnim) {
                AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomInAnim)
                        .duration(100);
                composer.interpolate(new DecelerateInterpolator());
                // Keeps the handle so a later deselection can stop this zoom-in before the
                // zoom-out starts.
                mZoomInUtil = composer.playOn(this);
            } 
        } else {
            if (mZoomInUtil != null) {
                // Runs whether or not animations are enabled, so a zoom-in started earlier is cut
                // off even after setIsShowAnimation(false).
                mZoomInUtil.stop(true);
            }
            if(mIsShowAnim) {
                AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomOutAnim)
                        .duration(80);
                composer.interpolate(new AccelerateDecelerateInterpolator());
                composer.playOn(this);
            } 
        }
    }
}
