/*
 * Routes D-pad focus on a program list screen between its top bar buttons, category column and
 * content list. onFinishInflate looks up the child views by id, and dispatchKeyEvent reads them on
 * each key-down to redirect focus before normal dispatch: down from login or VIP goes to the
 * content's default focus, left or up from the content's first item goes to the category list or
 * the login button, and right from a filter label goes to the content. When g.isApi17OrLower() is
 * true, fixBottomViewShadow also plays an alpha animation on the parent of the item that focus is
 * about to reach.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.d.g;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.TVRecyclerView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramWidget extends ScaleLayoutParamsRelativeLayout {

    private static final String TAG = "ProgramWidget";
    /**
     * Set in onFinishInflate and null before it runs, so key handling depends on the layout
     * holding these ids.
     */
    private TopBarItem mLogin;
    private TopBarItem mSearch;
    private TopBarItem mVip;
    private VerticalGridView mCategory;
    private TVRecyclerView mContent;


    public ProgramWidget(Context context) {
        super(context);
    }

    public ProgramWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses FocusFinder on this layout to predict the view that focus reaches from currentView in
     * direction; if that is a recommend or list item, the animation runs on its parent rather than
     * the item. Any exception is printed and swallowed, so key dispatch carries on.
     */
    private void fixBottomViewShadow(View currentView, int direction) {
        if (g.isApi17OrLower()) {
            try {
                // 修复焦点出现位置 不正确的问题, 获取当前的焦点控件即焦点变化后的控件
                View nextView = FocusFinder.getInstance().findNextFocus(this, currentView, direction);
                if (nextView instanceof ProgramRecommendItem || nextView instanceof ProgramListItem) {
                    //播放焦点动画
                    ((ViewGroup)nextView.getParent()).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN is intercepted; up events always go straight to super.
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // findFocus gives the focused descendant, or null when nothing inside this layout has
            // focus.
            View currentFocus = findFocus();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (currentFocus != null && (currentFocus == mLogin || currentFocus == mVip)) {
                        fixBottomViewShadow(currentFocus,View.FOCUS_DOWN);
                        // Returning true consumes the key, so the normal focus search never runs
                        // and the content gets focus even when it isn't directly below.
                        mContent.requestDefaultFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (currentFocus != null) {
                        // findViewByPosition(0) is null while the first item isn't laid out; the
                        // comparison then fails and the key falls through.
                        if (currentFocus == mContent.getLayoutManager().findViewByPosition(0)) {
                            mCategory.requestFocus();
                            return true;
                        }
                    }
                    // Runs for every left press that isn't redirected, including when currentFocus
                    // is null.
                    fixBottomViewShadow(currentFocus,View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    //修复焦点出现位置 不正确的问题
                    fixBottomViewShadow(currentFocus,View.FOCUS_RIGHT);
                    if (currentFocus != null) {
                        // The animation step above has already run for the predicted target before
                        // this jump.
                        if (currentFocus instanceof FilterLabelItemView || currentFocus instanceof FilterItemLableFilter) {
                            mContent.requestDefaultFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the content's first item goes to the login button instead of
                    // whatever the focus search would pick.
                    if (currentFocus != null && currentFocus == mContent.getLayoutManager().findViewByPosition(0)) {
                        mLogin.requestFocus();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Unhandled keys and all non-down actions follow the normal focus path.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogin = findViewById(R.id.layout_login);
        mSearch = findViewById(R.id.layout_search);
        mVip = findViewById(R.id.layout_vip);
        mCategory = findViewById(R.id.vg_category);
        mContent = findViewById(R.id.rv_content);
    }
}
