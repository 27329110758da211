/*
 * Slides its own content up by the head panel's height once the vertical grid selects position 6
 * or higher, and back down when the selection returns below 6. The grid reports selections through
 * onChildSelected, and scrollByPosition keeps isScroll so each direction is applied once per
 * crossing of that boundary. smoothScrollBy drives a Scroller that computeScroll steps through on
 * each redraw.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import app.display.scale.ScaleUtil;

public class RecommendListView extends ScaleLayoutParamsRelativeLayout implements OnChildSelectedListener {


    private static final String TAG = "RecommendListView";
    private Scroller mScroller;
    private VerticalGridView mVerticalGridView;
    private LinearLayout mLLHeadView;
    private ChildSelectListener mChildSelectLisntener;

    public RecommendListView(@NonNull Context context) {
        super(context);
    }

    public RecommendListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {

        // Each frame moves to the scroller's current offset and asks for another frame until the
        // scroll ends; mScroller is created in onFinishInflate, so this needs inflation to have
        // finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }


    /**
     * True while the head panel is scrolled out of view; it stops the same scroll from repeating
     * while the selection moves within one range.
     */
    private boolean isScroll;

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        scrollByPosition(position);
    }


    /**
     * focusChild 回调 ，根据 postion 决定是否 显示顶部 anim 视图
     */
    public void scrollByPosition(int position) {

        // Example: moving from position 5 to 6 scrolls up by the head height, moving on to 7 does
        // nothing, and going back to 3 scrolls down again.
        if (position < 6) {
            if (isScroll) {
                Log.i(TAG, "position 0 and scrolled , need reset");
                scrollToDown();
                isScroll = false;
            }
        } else {
            if (!isScroll) {
                Log.i(TAG, "position > 0 and have no scroll ,need scroll");
                scrollToTop();
                isScroll = true;
            }
        }
    }


    private void scrollToDown() {
        // 还原成初始状态，向上移动（负数show出headview面板，正数hide--）
        smoothScrollBy(0, -mLLHeadView.getHeight());
    }

    private void scrollToTop() {
        // 从初始化状态看，直接向下移动；移动值为headview的高度
        smoothScrollBy(0, mLLHeadView.getHeight());
    }

    /**
     * 开始滚动指定的距离
     *
     * @param offX 需要滚动的x轴距离
     * @param offY 需要滚动的y轴距离
     */
    public void smoothScrollBy(int offX, int offY) {
        // 设置mScroller的滚动偏移量
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), offX, offY);
        // startScroll begins at the scroller's final position, so a new scroll issued during an
        // animation is added to the old target; a final y of 0 plus an offset of 120 gives 120,
        // and -120 returns to 0.
        invalidate();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ScaleUtil.scaleView(this);

        mScroller = new Scroller(getContext());

        mLLHeadView = (LinearLayout) findViewById(R.id.ll_head);
        mVerticalGridView = findViewById(R.id.vt_recommend);
        // Selections in the grid now reach onChildSelected and drive the head-panel scrolling.
        mVerticalGridView.setOnChildSelectedListener(this);


    }


    public void setChildSelectListener(ChildSelectListener childSelectLisntener) {
    }

    public interface ChildSelectListener {

    }
}
