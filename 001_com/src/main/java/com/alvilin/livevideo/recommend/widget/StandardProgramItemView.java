/*
 * A focusable program tile that inflates standard_program_item into itself. It exposes the poster,
 * titles, episode-or-grade label, recommend text, VIP tag and focus view through getters so
 * callers can bind data. Focus changes go to a FocusChangeListener that receives this view and the
 * episode label's RelativeLayout params. scaleIn and scaleOut animate a view to 1.08 or back to
 * 1.0 over 300 ms with deceleration.
 */
package com.alvilin.livevideo.recommend.widget;

import android.content.Context;
import com.alvilin.livevideo.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

public class StandardProgramItemView extends ScaleLayoutParamsFrameLayout
{
    private static final float DEFAULT_SCALE = 1.0F;
    /**
     * Equals the 300 ms duration written as a literal in scaleIn and scaleOut.
     */
    protected static final int DEFAULT_TRAN_DUR_ANIM = 300;

    View mFocusView;
    TextView mEpisodeOrGradeTextView;
    TextView mRecommendTextView;
    View mUnfocusView;

    private ImageView mPosterImageView;
    private TextView mFocusTitleTextView;
    private TextView mUnFocusTitleTextView;
    private ImageView mVipTagImageView;
    private LayoutInflater mLayoutInflater;

    public StandardProgramItemView(@NonNull Context context)
    {
        super(context);
        init();
    }

    public StandardProgramItemView(@NonNull Context context,
            @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public StandardProgramItemView(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Both flags are set so the tile can take focus from key navigation and also while in
        // touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.standard_program_item, this);

        mFocusView = findViewById(R.id.focus_view);
        // mUnfocusView and mUnFocusTitleTextView are looked up with the same id, so both refer to
        // one view.
        mUnfocusView = findViewById(R.id.unfocus_title);
        mEpisodeOrGradeTextView = (TextView) findViewById(R.id.episode_or_grade);
        mPosterImageView = (ImageView) findViewById(R.id.poster);
        mFocusTitleTextView = (TextView) findViewById(R.id.focus_title);
        mUnFocusTitleTextView = (TextView) findViewById(R.id.unfocus_title);
        mRecommendTextView = (TextView) findViewById(R.id.recommend_text);
        mVipTagImageView = (ImageView) findViewById(R.id.vip_tag);

        // The cast requires the episode label's parent in the layout to be a RelativeLayout;
        // otherwise construction throws ClassCastException.
        RelativeLayout.LayoutParams epiLayoutparams = (RelativeLayout.LayoutParams) mEpisodeOrGradeTextView.getLayoutParams();

        setOnFocusChangeListener(new FocusChangeListener(this, epiLayoutparams));
    }

    /**
     * Converts density-independent pixels to pixels for the current display; at a density of 2.0,
     * dp2px(-30) gives -60.0, which callers truncate to int.
     */
    final float dp2px(float value)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TextView getEpisodeOrGradeTextView() {
        return mEpisodeOrGradeTextView;
    }

    public TextView getFocusTitleTextView() {
        return mFocusTitleTextView;
    }

    public View getFocusView() {
        return mFocusView;
    }

    public ImageView getPosterImageView() {
        return mPosterImageView;
    }

    public TextView getRecommendTextView() {
        return mRecommendTextView;
    }

    public TextView getUnFocusTitleTextView() {
        return mUnFocusTitleTextView;
    }

    public View getUnfocusView() {
        return mUnfocusView;
    }

    public ImageView getVipTagImageView() {
        return mVipTagImageView;
    }

    /**
     * VISIBLE pulls the focus view up through a top margin of -30 dp, while INVISIBLE and GONE
     * both reset the margin to 0; the argument is passed straight to setVisibility.
     */
    public void setRecommendTextViewVisibility(int Visibility)
    {
        mRecommendTextView.setVisibility(Visibility);
        if(Visibility == View.VISIBLE)
        {
            RelativeLayout.LayoutParams focusViewParams = (RelativeLayout.LayoutParams) mFocusView.getLayoutParams();
            focusViewParams.topMargin = (int) dp2px(-30);
        }
        else
        {
            RelativeLayout.LayoutParams focusViewParams = (RelativeLayout.LayoutParams) mFocusView.getLayoutParams();
            focusViewParams.topMargin = (int) dp2px(0);
        }
    }

    /**
     * Scales the given view to 1.08 on both axes; starting a new animate() sequence on a view
     * replaces an unfinished scaleOut on that view.
     */
    final void scaleIn(View view)
    {
        view.animate()
                .setInterpolator(new DecelerateInterpolator())
                .scaleX(1.08F)
                .scaleY(1.08F)
                .setDuration(300L)
                .start();
    }

    /**
     * Returns the view to the DEFAULT_SCALE size of 1.0, with the same 300 ms decelerating curve
     * as scaleIn.
     */
    final void scaleOut(View view)
    {
        view.animate()
                .setInterpolator(new DecelerateInterpolator())
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setDuration(300L)
                .start();
    }
}
