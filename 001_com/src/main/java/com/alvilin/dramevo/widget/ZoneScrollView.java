/*
 * Relative layout for a zone list that finds its SlideGridView child after inflation, attaches a
 * scroll-state listener and gives it a scaled 1013 by 1000 size. It also keeps a flag, set through
 * setLableState, that same-package code can read.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;

/**
 * 类描述：专区列表中的ScrollView
 */
public class ZoneScrollView extends RelativeLayout {

    private static final String TAG = "ProgramScrollView";

    /**
     * Holds the grid found in onFinishInflate; it is null until then.
     */
    SlideGridView mGridView = null;

    boolean mIsNotMainLable = false;

    private ProgramTopRecommendView.RecommendStateListener mFetcherStateListener = new FiveChildClickListener(this);

    public ZoneScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZoneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoneScrollView(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate~~~~~~~~~~");

        // The layout must contain a SlideGridView under this id, because the next line calls it
        // without a null check.
        mGridView = (SlideGridView) this.findViewById(2131362806);
        mGridView.setScrollStateListener(mGridViewScrollStateListener);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        if (params != null) {
            params.width = ScaleUtil.scaleWidth(1013);
            params.height = ScaleUtil.scaleHeight(1000);
            mGridView.setLayoutParams(params);
        }
    }

    public void setLableState(boolean state) {
        this.mIsNotMainLable = state;
    }

    /**
     * Field initializers run before any constructor body, so this listener exists by the time
     * onFinishInflate attaches it, even though it is declared last.
     */
    private SlideGridView.ScrollStateListener mGridViewScrollStateListener = new IntroTextLayoutListener(this);

}
