/*
 * Episode tile that enlarges its number text and swaps its episode label for a mark label while
 * selected. Text sizes are read from dimension resources in the constructors; the child views and
 * animations are looked up in onFinishInflate. The scale animation on the image panel runs only
 * after setIsShowAnimation(true).
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class EpisodesProgramItem extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "ProgramItem";

    protected RelativeLayout mImagePanel;
    protected TextView mEpisode;
    protected TextView mMark;

    /**
     * Pixel sizes from getDimension, applied with COMPLEX_UNIT_PX so they are not scaled a second
     * time.
     */
    protected float mDefaultTextSize;
    protected float mSelectedTextSize;

    private Animation mSelectedAnim;
    private Animation mDeselectedAnim;
    /**
     * Off by default, so selection changes only text size and labels.
     */
    private boolean mIsShowAnim = false;

    public EpisodesProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EpisodesProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public EpisodesProgramItem(Context context) {
        super(context, null, 0);
        init();
    }

    protected void init() {
        mDefaultTextSize = getResources().getDimension(R.dimen.programitem_episode_text_default_size);
        mSelectedTextSize = getResources().getDimension(R.dimen.programitem_episode_text_selected_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImagePanel = (RelativeLayout) findViewById(R.id.system_image_panel);
        mEpisode = (TextView) findViewById(R.id.program_episode);
        mMark = (TextView) findViewById(R.id.program_mark);

        mSelectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selected);
        mDeselectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_unselected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Updates the children before the selected state is stored in the view itself.
        setSelected(this, selected);
        super.setSelected(selected);
    }

    /**
     * The number view is looked up on winview each call, but the sizes, panel and labels used are
     * always this item's own.
     */
    protected void setSelected(EpisodesProgramItem winview, boolean selected) {
        TextView numberTextView = (TextView) winview.findViewById(R.id.program_number);
        if (selected) {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSize);
            if (mIsShowAnim) {
                mImagePanel.startAnimation(mSelectedAnim);
            }
            showMark();
        } else {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
            if (mIsShowAnim) {
                mImagePanel.startAnimation(mDeselectedAnim);
            }
            hideMark();
        }
    }

    private void showMark() {
        // The mark replaces the episode label only when it has text; otherwise selection leaves
        // both labels as they are.
        if (mMark != null && mMark.getText().length() > 0) {
            mMark.setVisibility(View.VISIBLE);
            if (mEpisode != null && mEpisode.isShown()) {
                mEpisode.setVisibility(View.GONE);
            }
        }
    }

    private void hideMark() {
        // Acts only if the mark is showing. INVISIBLE keeps its layout space while the episode
        // label comes back.
        if (mMark != null && mMark.isShown()) {
            mMark.setVisibility(View.INVISIBLE);
            if (mEpisode != null && !mEpisode.isShown()) {
                mEpisode.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIsShowAnimation(boolean isShowAnim) {
        mIsShowAnim = isShowAnim;
    }
}
