/*
 * Shows one subject item as a fixed-size grid cell: an image area and a title. On inflate it finds
 * its child views, loads the two animations, and works out the cell size from scaled dimension
 * resources. setData stores the item, sets the title, sizes the cell if it has no layout params
 * yet, and starts the image load. Selection changes play the zoom-in or zoom-out animation on the
 * image area and switch the title between two precomputed pixel sizes.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.SubjectList.SubjectItem;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import app.display.scale.ScaleUtils;

/**
 * Grid cell for one SubjectItem whose image area and title grow when the cell is selected.
 */
public class SubjectListItemView extends ScaleLayoutParamsRelativeLayout {
    /**
     * Factor for the selected title size; a 20 px title becomes 22 px.
     */
    private static final double ZOOM_NUMBER = 1.1D;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    private SubjectItem mData;
    private int mHeight;
    private View mImgLayout;
    private RecycleSafeImageView mImgView;
    private float mTitleSize;
    private TextView mTitleView;
    private int mWidth;
    private float mZoomTitleSize;

    public SubjectListItemView(Context context) {
        super(context);
    }

    public SubjectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mImgLayout = findViewById(R.id.img_layout);
        mImgView = (RecycleSafeImageView) findViewById(R.id.img_view);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mBottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_zoom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_zoom_out);
        // If the column width is 200 px and scaleWidth returns 300, a 150 px column height becomes
        // 150 * 300 / 200 = 225 px in int arithmetic.
        int v = getResources().getDimensionPixelSize(R.dimen.subject_list_column_width);
        mWidth = ScaleUtils.scaleWidth(v);
        // keep the column's aspect ratio for the scaled width
        mHeight = Math.round(getResources().getDimensionPixelSize(R.dimen.subject_list_column_height) * mWidth / v);
        mTitleSize = getResources().getDimension(R.dimen.subject_list_text_size);
        // Computed once here so that a selection change only swaps between two stored pixel sizes.
        mZoomTitleSize = (float) ((double) mTitleSize * ZOOM_NUMBER);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (selected) {
            mImgLayout.startAnimation(mBottomInAnim);
            // COMPLEX_UNIT_PX is used because getDimension already returned pixels.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mZoomTitleSize);
        } else {
            mImgLayout.startAnimation(mBottomOutAnim);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        }
    }

    public void setData(SubjectItem subject) {
        mData = subject;
        mTitleView.setText(subject.title);
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
        // Params already on the view, such as those of a reused cell, are kept; only a cell
        // without params gets the scaled size.
        if (lp == null) {
            lp = new AbsListView.LayoutParams(mWidth, mHeight);
            setLayoutParams(lp);
        }
        updateImage();
    }

    private void updateImage() {
        ImageFetcher mImageFetcher;
        // Nothing loads until setData has stored an item; the placeholder drawable shows while the
        // image loads.
        if (mData != null) {
            mImageFetcher = ImageFetcher.getSubjectImageFetcher(getContext());
            mImageFetcher.loadImage(mData.imageUrl, mImgView, R.drawable.episode_loading_bg);
        }
    }

    public SubjectItem getData() {
        return mData;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The parent is invalidated too, so it redraws whenever the pressed state changes.
        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }
}
