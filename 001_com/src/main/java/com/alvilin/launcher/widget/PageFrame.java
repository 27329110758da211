/*
 * Frame around a PageScrollView and the FrameLayout that holds its status views. After inflation
 * it hands the container to the scroll view. Its other methods pass page, scroll and focus
 * requests straight through to the scroll view.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvilin.launcher.metro.view.PageScrollView;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

/**
 * 包含PageScrollView及其状态容器的页面框架
 * 
 * 
 */
public class PageFrame extends RelativeLayout {
    private PageScrollView scrollView; // 滚动栏
    private FrameLayout statusContainer;

    public PageFrame(Context context) {
        super(context);
        // Marks the layout as drawing nothing of its own so that its onDraw is skipped; each
        // constructor repeats this.
        setWillNotDraw(true);
    }

    public PageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    public PageFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (PageScrollView) findViewById(R.id.page_scroll);
        statusContainer = (FrameLayout) findViewById(R.id.page_status_container);
        // 设置滚动栏的状态容器
        scrollView.setContainer(statusContainer);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus entering the frame always goes to the scroll view, and its result is reported back
        // as whether focus was taken.
        return scrollView.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * 更新滚动栏,根据桌面显示隐藏来选择状态
     * 
     */
    final void updateScroll(boolean active, boolean resumePeriod) {
        scrollView.updateScroll(active, resumePeriod);
    }

    final void setPage(Page page) {
        scrollView.setPage(page);
    }

    final void refresh() {
        scrollView.resetPage();
    }

    /**
     * Returns hasFurtherPages of the scroll view unchanged.
     */
    final boolean isStatusHidden() {
        final PageScrollView scrollView = this.scrollView;
        return scrollView.hasFurtherPages();
    }
    /**
     * Delegates to requestFirstChildFocus on the scroll view and returns its result unchanged.
     */
    public final boolean isScrolledToStart() {
        return scrollView.requestFirstChildFocus();
    }
}
