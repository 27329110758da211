/*
 * A titled row holding a LeanbackFocusRecyclerView, with both child views injected by ButterKnife
 * once inflation finishes.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import app.display.scale.ScaleUtil;

public class RecommendSetView extends ScaleLayoutParamsRelativeLayout {

    /**
     * Assigned by RecommendSetView_ViewBinding through ButterKnife.bind, so they stay null until
     * onFinishInflate has run.
     */
    TextView mTitle;
    LeanbackFocusRecyclerView mRecyclerView;
    /**
     * Kept so getTitle can return the title without reading the TextView.
     */
    private String mTitleText;


    public RecommendSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        ButterKnife.bind(RecommendSetView.this);


    }

    public void setTitle(String title) {
        this.mTitleText = title;
        mTitle.setText(title);
    }

    public String getTitle() {
        return mTitleText;
    }

    public void setRecyclerViewLayoutParams(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        // Left and right margins become 69 scaled, the top becomes the current top margin scaled,
        // and the bottom becomes 0; the top is read from the margin already in place, so each call
        // scales it again.
        layoutParams.setMargins(ScaleUtil.scaleMargin(69),ScaleUtil.scaleMargin(topMargin),ScaleUtil.scaleMargin(69),0);
        mRecyclerView.setLayoutParams(layoutParams);
    }

    public LeanbackFocusRecyclerView getRecyclerView() {
        return mRecyclerView;
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
