/*
 * A focusable recommendation card for a ProgramInfo that zooms to 1.13x around its centre and
 * switches to a focused look when it gains focus. updateData is the entry point: it clears what
 * the previous item left, stores the data and image manager, targets the poster slot with an empty
 * request, fills texts and corner tags, then loads the poster. Focus changes, which the view
 * listens for on itself, lazily build the two scale animations and swap between the name and score
 * on one side and the shimmer, focus score and bottom panel on the other. viewRecycler releases
 * the poster when the card is recycled.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.BottomFocusTwo;
import com.alvilin.launcher.newui.widiget.ShimmerView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

/**
 * 推荐列表样式
 */

public class RecommendListItemView extends ScaleLayoutParamsConstrainLayout implements View.OnFocusChangeListener
    {

    private static final String TAG = "RecommendListItemView";
    /**
     * Built on the first focus change by initAnim and reused after that.
     */
    private ScaleAnimation mZoomOutAnimation;
    private ScaleAnimation mZoomInAnimation;

    public RecommendListItemView( @NonNull Context context ) {
        super( context );
    }

    public RecommendListItemView( @NonNull Context context, @Nullable AttributeSet attrs ) {
        super( context, attrs );
    }

    public RecommendListItemView( @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Focused scale factor; a 200-pixel-wide card grows to 226 pixels, 13 on each side, because
     * the pivot is the centre.
     */
    private static final float SCALE_RATIO = 1.13f;
    private TextView mTvName;
    private TextView mTvScore;
    private TextView mTvFocusScore;
    private ImageView mIvMain;
    private BottomFocusTwo mBottomFocusOne;
    private ImageLoadManager mImageLoad;
    private ProgramInfo mData;
    private TextView mTvMark;
    private ImageView mIvMark;
    private ShimmerView mShimmerView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvScore = findViewById( R.id.tv_score );
        mTvFocusScore = findViewById( R.id.tv_score_focus );
        mTvName = findViewById( R.id.tv_name );
        mIvMain = findViewById( R.id.iv_main );
        mTvMark = findViewById( R.id.watch );
        mIvMark = findViewById( R.id.iv_mark );
        mShimmerView = findViewById( R.id.tv_name_shimmer );
        mBottomFocusOne = findViewById( R.id.bottom_focus );
        // The view listens to its own focus, so onFocusChange fires whenever this card gains or
        // loses focus.
        setOnFocusChangeListener( this );
    }


    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        // Must run before either show method, because both pass these animations to
        // startAnimation.
        initAnim();
        if ( hasFocus ) {
            onFocusShow();
        } else {
            onNormalShow();
        }
    }

    /**
     * Resets every reused child to an empty state, so a recycled card shows nothing of its
     * previous item even when the new info is null.
     */
    private void init() {

        if ( mTvMark != null ) {
            mTvMark.setVisibility( GONE );
        }
        if ( mIvMark != null ) {
            mIvMark.setVisibility( GONE );
        }
        if ( mTvName != null ) {
            mTvName.setText( "" );
        }
        if ( mTvFocusScore != null ) {
            setText( mTvFocusScore, "" );
        }
        if ( mTvScore != null ) {
            setText( mTvScore, "" );
        }
        if (mBottomFocusOne !=null){
            mBottomFocusOne.init();
        }
    }

    private void initAnim() {

        // Both animations are rebuilt if either one is missing. Fill-after holds the card at its
        // end scale between focus changes. Zoom-out lasts 120 ms and zoom-in 150 ms.
        if ( mZoomOutAnimation == null || mZoomInAnimation == null ) {
            /**
             * 缩小动画
             */
            mZoomOutAnimation = new ScaleAnimation( SCALE_RATIO, 1.0f, SCALE_RATIO, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f );
            mZoomOutAnimation.setDuration( 120 );
            mZoomOutAnimation.setFillAfter( true );
            mZoomOutAnimation.setInterpolator( new AccelerateDecelerateInterpolator() );
            /**
             * 放大动画
             */
            mZoomInAnimation =
                new ScaleAnimation( 1.0f, SCALE_RATIO, 1.0f, SCALE_RATIO, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f );
            mZoomInAnimation.setDuration( 150 );
            mZoomInAnimation.setFillAfter( true );
            mZoomInAnimation.setInterpolator( new AccelerateDecelerateInterpolator() );
        }
    }

    /**
     * 是否显示的是 TextView->“null” 而 是显示实心小圆点
     */
    private void setText( TextView textView, String text ) {

        // Null and empty text get the ffffffff dot background and an empty string; any other text
        // gets the dddddddd dot background.
        if ( TextUtils.isEmpty( text ) ) {
            textView.setBackgroundResource( R.drawable.ind_ffffffff_narrow_code_dot );
            textView.setText( "" );
        } else {
            textView.setBackgroundResource( R.drawable.ind_dddddddd_narrow_code_dot );
            textView.setText( text );
        }
    }

    /**
     * Targets mIvMain with a new loader request that sets no image source, before loadImage starts
     * the poster load; mImageLoad must already be set.
     */
    public void PreloadImage() {
        mImageLoad.getLoader().newRequest().into( this.mIvMain );
    }

    public void loadImage() {
        // Does nothing without data or with an empty poster, leaving mIvMain as PreloadImage left
        // it.
        if ( mData == null ) {
            return;
        }


        if ( !TextUtils.isEmpty( this.mData.poster ) ) {
            this.mImageLoad.load( this.mIvMain, this.mData.poster, null );
        }
    }

    public void onFocusShow() {
        // None of these views is null-checked, so the layout must contain all of them.
        mShimmerView.startShimmer();
        startAnimation( mZoomInAnimation );
        mTvName.setVisibility( View.INVISIBLE );
        mTvScore.setVisibility( View.INVISIBLE );
        mTvFocusScore.setVisibility( VISIBLE );
        mBottomFocusOne.setVisibility( VISIBLE );
    }

    public void onLoadData() {
        if ( mData == null ) {
            return;
        }
        updateTag();
        mTvName.setText( mData.title );
        // Both score views get the same infoText; focus decides which one is visible.
        setText( mTvScore, mData.infoText );
        setText( mTvFocusScore, mData.infoText );
        mBottomFocusOne.setDataByMe( mData );
    }

    public void onNormalShow() {
        // Mirrors onFocusShow: it stops the shimmer, shrinks back to 1.0 and shows the name and
        // normal score again.
        mShimmerView.stopShimmer();
        startAnimation( mZoomOutAnimation );
        mTvName.setVisibility( View.VISIBLE );
        mTvScore.setVisibility( VISIBLE );
        mTvFocusScore.setVisibility( INVISIBLE );
        mBottomFocusOne.setVisibility( INVISIBLE );
    }


    public void updateData( ProgramInfo info, ImageLoadManager imageManager ) {
        // init runs before the null check, but a null info returns before the assignments, so the
        // earlier manager and data stay stored.
        init();
        if ( info == null ) {
            return;
        }

        this.mImageLoad = imageManager;
        this.mData = info;

        /**
         * 预加载图片
         */
        PreloadImage();

        onLoadData();

        /**
         * 加载图片
         */
        loadImage();
    }

    /**
     * 更新四角Tag icon图标
     */
    private void updateTag() {
            // A VIP item shows the vip icon and hides the text mark, skipping the corner tag;
            // mIvMark and mTvMark are not null-checked on this path.
            if ( mData.isVip() ) {
                mIvMark.setVisibility( VISIBLE );
                mIvMark.setImageResource( R.drawable.vip_tag );
                mTvMark.setVisibility( GONE );
                return;
            }
            mIvMark.setVisibility( GONE );
            if ( mTvMark != null && StringUtil.isNotEmpty( mData.cornerTagText ) ) {
                mTvMark.setVisibility( VISIBLE );

                // A null or unrecognised colour name falls through to the final else branch.
                if ( "green".equalsIgnoreCase( mData.cornerTagType ) ) {
                    mTvMark.setBackgroundResource( R.drawable.corner_mark_green_bg );
                } else if ( "red".equalsIgnoreCase( mData.cornerTagType ) ) {
                    mTvMark.setBackgroundResource( R.drawable.corner_mark_red_bg );
                } else if ( "blue".equalsIgnoreCase( mData.cornerTagType ) ) {
                    mTvMark.setBackgroundResource( R.drawable.corner_mark_blue_bg );
                } else if ( "orange".equalsIgnoreCase( mData.cornerTagType ) ) {
                    mTvMark.setBackgroundResource( R.drawable.corner_mark_orange_bg );
                } else if ( "purple".equalsIgnoreCase( mData.cornerTagType ) ) {
                    mTvMark.setBackgroundResource( R.drawable.corner_mark_purple_bg );
                } else {
                    mTvMark.setBackgroundResource( 2131231117 );
                }
                mTvMark.setText( mData.cornerTagText );
            } else {
                if ( mTvMark != null ) {
                    mTvMark.setVisibility( GONE );
                }
            }
        }

    public void viewRecycler() {

        // The loader's clear runs only if a manager was ever stored; the drawable is then dropped
        // either way, so no stale poster stays visible.
        if ( mImageLoad != null ) {
            mImageLoad.clear( mIvMain );
        }
        mIvMain.setImageDrawable( null );
    }
}
