/*
 * Scales the newly focused view up to 1.13 and the view that lost focus back to 1.0, each over 300
 * ms, once registered as a global focus listener on a ViewTreeObserver. mOldFocusView remembers
 * the last focused view, so a change that reports no old view still shrinks the right one.
 */
package com.alvilin.common.focus;

import android.view.View;
import android.view.ViewTreeObserver;

/**
* focus变化时，执行动画效果的基类
 */
public class BaseGlobalFocusChange implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private static final String TAG = BaseGlobalFocusChange.class.getSimpleName();

    private View unableFocusView;
    protected static final float DEFAULT_SCALE_IN = 1.13f;
    private static final float DEFAULT_SCALE_OUT = 1.0f;
    protected static final int DEFAULT_TRAN_DUR_ANIM = 300;

    private View mOldFocusView;

    public BaseGlobalFocusChange() {

    }

    public BaseGlobalFocusChange(View view) {
        this.unableFocusView = view;
    }


    private void onFocusGain(View focusedView){
        // The excluded view never grows, though it is still scaled back to 1.0 when it loses
        // focus.
        if (focusedView != null && focusedView != unableFocusView){
            focusedView.animate().scaleX(DEFAULT_SCALE_IN)
                    .scaleY(DEFAULT_SCALE_IN).setDuration(DEFAULT_TRAN_DUR_ANIM)
                    .start();
        }
    }

    private void onFocusOut(View focusedView){
        if (focusedView != null) {
            focusedView.animate().scaleX(DEFAULT_SCALE_OUT)
                    .scaleY(DEFAULT_SCALE_OUT).setDuration(DEFAULT_TRAN_DUR_ANIM)
                    .start();
        }
    }

    /**
     *
     * @param oldFocus  丢失焦点的view
     * @param newFocus  获得焦点的view
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // oldFocus is null when nothing held focus before; the remembered view, or the one given
        // to setDefaultFocusView, is shrunk instead.
        View lostFocus = oldFocus == null ? mOldFocusView : oldFocus;
        onFocusOut(lostFocus);
        onFocusGain(newFocus);
        mOldFocusView = newFocus;
    }

    public void setDefaultFocusView(View focusView){
        mOldFocusView = focusView;
    }
}
