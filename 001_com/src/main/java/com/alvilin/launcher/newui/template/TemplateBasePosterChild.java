/*
 * Poster cell that adds a title, a score line, a focus-only score, a superscript badge and a
 * BottomFocusTwo caption to the main image. For items whose isShow is non-zero, onFocusShow and
 * onNormalShow swap between the plain title and score and the focus score plus bottom caption.
 * Other items keep their normal layout. onLoadData fills the text after updateData stores the
 * item, and updateTag loads the badge after the main image.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.launcher.newui.TagImageLoader;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

public class TemplateBasePosterChild extends TemplateBaseImageChild {
    private static final String TAG = "TemplateImageBaseChild";

    protected TextView mTvName;
    protected TextView mTvScore;
    protected TextView mTvFocusScore;
    protected ImageView mIvMark;
    protected BottomFocusTwo mBottomFocusView;


    public TemplateBasePosterChild(Context context) {
        super(context);
    }

    public TemplateBasePosterChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateBasePosterChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initTextNameView() {
        mTvName = findViewById(R.id.tv_name);
    }

    protected void initScoreView() {
        mTvScore = findViewById(R.id.tv_score);
    }

    protected void initFocusScoreView() {
        mTvFocusScore = findViewById(R.id.tv_focus_score);
    }


    protected void initMarkView() {
        mIvMark = findViewById(R.id.iv_mark);
    }


    private ImageView getTagView() {
        return mIvMark;
    }

    protected void initBottomFocusView() {
        mBottomFocusView = findViewById(R.id.rl_focus);
    }

    @Override
    protected void onFinishInflate() {
        // Views are found before super.onFinishInflate, which then finds the main image and
        // registers the click listener.
        initTextNameView();
        initScoreView();
        initFocusScoreView();

        initMarkView();
        initBottomFocusView();
        super.onFinishInflate();
    }

    @Override
    public void updateTag() {
        if (getTagView() != null) {
            // The badge comes from the item's superscript value and is loaded through the same
            // image manager.
            TagImageLoader.load(getContext(), getTagView(), mData.getSuperscript(), mImageLoad);
        }
    }

    @Override
    public void recyclerTag() {
        // Reached only from viewRecycler when a loader is present, so mImageLoad is non-null here.
        if (getTagView() != null) {
            mImageLoad.clear(getTagView());
            getTagView().setImageDrawable(null);
        }
    }

    protected void setText(TextView textView, String text) {
        if (textView != null) {
            // Empty text gets the plain background and no text; any other text gets the
            // highlighted background.
            if (TextUtils.isEmpty(text)) {
                textView.setBackgroundResource(R.drawable.bg_new_focus);
                textView.setText("");
            } else {
                textView.setBackgroundResource(R.drawable.bg_new_hot_focus);
                textView.setText(text);
            }
        }
    }

    @Override
    public void onLoadData() {
        // Hidden first so a badge from the previous item does not remain; this requires the layout
        // to contain iv_mark.
        getTagView().setVisibility(View.GONE);
        if (mData == null) {
            return;
        }
        updateNameText();
        updateScoreText();
        setText(mTvFocusScore, mData.getInfoText());
        // When the focus state is off, the bottom caption is taken out of the layout with GONE.
        if (isFocusStateShow()) {
            mBottomFocusView.setDataByMe(mData);
        } else {
            mBottomFocusView.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadDefaultData() {
        super.onLoadDefaultData();
        getTagView().setVisibility(View.GONE);
        setEmptyText(mTvScore);
        setEmptyText(mTvName);
        setEmptyText(mTvFocusScore);

        // setEmptyText already cleared the text; these calls also reset both score views to the
        // plain background.
        setText(mTvScore,"");
        setText(mTvFocusScore, "");
    }



    @Override
    public void onFocusShow() {
        if (isFocusStateShow()) {
            mTvName.setVisibility(View.INVISIBLE);
            mTvScore.setVisibility(View.INVISIBLE);
            mTvFocusScore.setVisibility(View.VISIBLE);

            mBottomFocusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNormalShow() {
        if (isFocusStateShow()) {
            mTvName.setVisibility(View.VISIBLE);
            mTvScore.setVisibility(View.VISIBLE);
            mTvFocusScore.setVisibility(View.INVISIBLE);
            mBottomFocusView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isFocusStateShow() {
        // For example, an isShow of 1 or -1 enables the focus layout, while 0 or a missing item
        // disables it.
        return mData != null && mData.isShow() != 0;
    }


    protected void updateNameText() {
        mTvName.setText(mData.getTitle());
        if (mTvName.getVisibility() != View.VISIBLE) {
            mTvName.setVisibility(View.VISIBLE);
        }
    }

    protected void updateScoreText() {
        mTvScore.setText(mData.getInfoText());
    }

    @Override
    public void viewRecycler() {
        // Checked before super clears mData, because the check reads the item.
        if (isFocusStateShow()) {
            mBottomFocusView.init();
        }
        super.viewRecycler();
    }
}
