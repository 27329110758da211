/*
 * Links a row of two tab labels to a ViewPager and steers D-pad focus between the tabs, the pages'
 * TVRecyclerView lists and the apply-delivery view. onFinishInflate puts the tabs in a list whose
 * index equals the page number and registers this view as both focus listener and page listener.
 * mCurrentViewPageIndex is shared state: focus changes and page selection both update it.
 * dispatchKeyEvent, onFocusChange and findAFocus all read it to decide which tab should hold focus
 * or show the selected color.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.launcher.newui.widiget.CustomViewPager;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HistoryView extends ScaleLayoutParamsLinearLayout implements ViewPager.OnPageChangeListener, View.OnFocusChangeListener {

    // xml中的控件
    private CustomViewPager mViewPager;

    private TextView mTvGrubSuccess, mTvGrub;
    private DoubleTextViewLinearLayout mLinearApplyingDelivery;

    /**
     * Index 0 is the success tab and index 1 the grub tab, matching the pager's page order; every
     * lookup uses mCurrentViewPageIndex as the index.
     */
    private List<TextView> listTextView;

    private static final String TAG = "HistoryView";

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (CustomViewPager) findViewById(R.id.history_viewpager);
        mTvGrubSuccess = (TextView) findViewById(R.id.history_grub_success_tv);
        mTvGrub = (TextView) findViewById(R.id.history_grub_tv);
        mLinearApplyingDelivery = (DoubleTextViewLinearLayout) findViewById(R.id.history_appying_delivery);

        // The add order fixes the tab-to-page mapping, so swapping these two lines would open the
        // wrong page on focus.
        listTextView = new ArrayList<TextView>();
        listTextView.add(mTvGrubSuccess);
        listTextView.add(mTvGrub);

        mTvGrubSuccess.setOnFocusChangeListener(this);
        mTvGrub.setOnFocusChangeListener(this);

        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Looks ahead at where the default upward move would land, searching
                        // within this layout from the view that now has focus.
                        View nextFocusUp = FocusFinder.getInstance().findNextFocus
                                (this, findFocus(), View.FOCUS_UP);
                        // If the default move would land on either tab, focus goes to the current
                        // page's tab instead. For example, moving up from page 1's list returns to
                        // tab 1 even when tab 0 is nearer. Returning true stops the default move.
                        if (isValidateHeader(nextFocusUp)) {
                            // 上键切换的时候在viewpager中找出当前的tab焦点
                            listTextView.get(mCurrentViewPageIndex).requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down from a tab onto a TVRecyclerView is consumed, so focus stays on the
                        // tab; other downward moves reach super.
                        if (isValidateHeader(findFocus())) {
                            View nextFocusDown = FocusFinder.getInstance().findNextFocus(this,
                                    findFocus(), View.FOCUS_DOWN);
                            if (isValidateRecycleView(nextFocusDown)) {
                                // 自己处理焦点
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left is consumed while the apply-delivery view has focus, so focus
                        // cannot leave it sideways.
                        if (isValidateApplyDelivery(findFocus())) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right is blocked on the second tab, the last in the row, and on the
                        // apply-delivery view.
                        if (findFocus() != null &&
                                findFocus().getId() == R.id.history_grub_tv) {
                            return true;
                        }
                        if (isValidateApplyDelivery(findFocus())) {
                            return true;
                        }
                        break;
                }
            }
            default:
                break;
        }
        // Non-DOWN actions fall through the DOWN block into default, and any key not consumed
        // above gets the framework's normal focus handling.
        return super.dispatchKeyEvent(event);
    }

    // 焦点和选中的联动
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a tab gains focus, the pager turns to that tab's page and every tab is reset to the
        // state-list color.
        if (hasFocus) {
            for (int i = 0; i < listTextView.size(); i++) {
                if (listTextView.get(i).getId() == view.getId() && mCurrentViewPageIndex != i) {
                    try {
                        // setCurrentItem also fires onPageSelected, which sets the index and
                        // notifies the listener. If the pager throws, the exception is ignored and
                        // the index is left unchanged.
                        mViewPager.setCurrentItem(i);
                        mCurrentViewPageIndex = i;
                    } catch (Exception e) {

                    }
                }
                listTextView.get(i).setTextColor(getResources().getColorStateList(R.color.wawa_color_white_to_black));
            }
        } else {
            // When a tab loses focus and it belongs to the page on screen, it keeps a fixed yellow
            // so it still marks that page. For example, focus leaving tab 0 for page 0's list
            // turns tab 0 yellow; a tab for another page goes back to the state list.
            for (int i = 0; i < listTextView.size(); i++) {
                if (listTextView.get(i).getId() == view.getId()) {
                    if (mCurrentViewPageIndex == i) {
                        listTextView.get(i).setTextColor(getResources().getColor((R.color.base_text_color_yellow)));
                    } else {
                        listTextView.get(i).setTextColor(getResources().getColorStateList(R.color.wawa_color_white_to_black));
                    }
                }
            }
        }
    }

    /**
     * Acts only when the focused view is itself a TVRecyclerView: focus returns to the current
     * page's tab. An index other than 0 or 1 does nothing.
     */
    public void findAFocus() {
        if (isValidateRecycleView(this.findFocus())) {
            if (mCurrentViewPageIndex == 0) {
                mTvGrubSuccess.requestFocus();
            } else if (mCurrentViewPageIndex == 1) {
                mTvGrub.requestFocus();
            }
        }
    }

    // 是否在申请配送上
    private boolean isValidateApplyDelivery(View view) {
        return view != null && view.getId() == R.id.history_appying_delivery;
    }

    // 是否包含在头部上
    private boolean isValidateHeader(View view) {
        if (null == view) {
            return false;
        }
        int id = view.getId();
        return (id == R.id.history_grub_success_tv || id == R.id.history_grub_tv);
    }

    // 是否为Viewpager中的数据
    private boolean isValidateRecycleView(View view) {
        if (null == view) {
            return false;
        }
        return (view instanceof TVRecyclerView);
    }


    // 当前的页面
    private int mCurrentViewPageIndex;

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    // viewpager滑到固定的页
    @Override
    public void onPageSelected(int pos) {
        // Keeps the index in step with swipes as well as setCurrentItem calls; the listener is
        // optional.
        mCurrentViewPageIndex = pos;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollPage(pos);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    /**********
     * 监听器
     ********/
    public interface PageScrollListener {
        /**
         * Receives the index of the newly selected page.
         */
        public void onScrollPage(int pageIndex);
    }

    private PageScrollListener mOnScrollListener;

    /**
     * Holds a single listener that replaces the previous one; passing null stops notifications.
     */
    public void setOnScrollListener(PageScrollListener listener) {
        mOnScrollListener = listener;
    }

}
