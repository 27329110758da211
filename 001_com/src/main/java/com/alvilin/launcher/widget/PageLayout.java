/*
 * Holds the item tiles of one launcher page, zooms the focused tile in and the tile losing focus
 * out, and draws a shadow around the focused tile. Items join through addItem, which also makes
 * this layout their focus listener. requestChildFocus remembers the last focused item and, when
 * focus arrives from outside the items, redirects focus to that item. mFocusFromOutside keeps
 * onFocusChange from zooming out the briefly focused item, and mNeedRequestFocus replays the
 * animation and shadow when the window shows again.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class PageLayout extends ScaleLayoutParamsRelativeLayout implements OnFocusChangeListener {
    private static final String TAG = "PageView";

    private View mLastFocus;
    /**
     * Set only while focus is being redirected from outside; the next loss of focus consumes it
     * instead of playing a zoom-out.
     */
    private boolean mFocusFromOutside;

    private Drawable mShadowDrawable;
    private Rect mShadowPadding;
    private boolean mDrawShadow = false;
    private Context mContext;

    //窗口重新可见时需要重新播放焦点动画
    private boolean mNeedRequestFocus = false;


    public PageLayout(Context context) {
        super(context);
        mShadowPadding = new Rect();
        initView(context);
        mContext = context;
    }
    
    public void reset(){
        // Forgets the remembered item, so the next focus that arrives from outside stays where it
        // lands.
        mLastFocus = null;
        ViewParent scrollView = getParent();
        if(scrollView instanceof PageScrollView){
            ((PageScrollView)scrollView).reset();
        }
    }

    private void initView(Context context) {
        setChildrenDrawingOrderEnabled(true);
        // Not clipping to padding lets the enlarged tile and its shadow draw into the padding
        // area.
        setClipToPadding(false);
        mShadowDrawable = context.getResources().getDrawable(R.drawable.program_info_recommend_item_bg);
        if (mShadowDrawable != null) {
            // The drawable's padding is kept so that updateShadow can push the bounds outward and
            // leave the visible shadow outside the tile.
            mShadowDrawable.getPadding(mShadowPadding);
        }
    }

    public void addItem(ItemLayout itemLayout, RelativeLayout.LayoutParams params) {
        if (itemLayout == null || params == null) {
            return;
        }
        itemLayout.addOnFocusChangeListener(this);
        itemLayout.setLayoutParams(params);
        addView(itemLayout);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View indexFocus = getRootView().findFocus();
        //view的焦点不在ItemLayout中，说明是从外部切换过来的
        boolean isFromSiderBar = (indexFocus != null && !(indexFocus instanceof ItemLayout));

        if (isFromSiderBar && null != mLastFocus && mLastFocus != focused) {
            //焦点恢复到上次的item
            View lastFocus = mLastFocus;
            super.requestChildFocus(child, focused);
            mFocusFromOutside = true;//标记焦点是从外部过来的(下面会判断)
            // requestFocus re-enters this method. With focus now on an item, it takes the else
            // branch, zooms the remembered item in and places the shadow. The item focused in
            // between never gets a zoom-in.
            lastFocus.requestFocus();
        } else {
            super.requestChildFocus(child, focused);
            mLastFocus = focused;
            playFocusAnim(focused, true);
            updateShadow(child);
            invalidate();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {//焦点消失
            // A redirected loss skips the zoom-out once and clears the flag, since that item was
            // never zoomed in.
            if (!mFocusFromOutside || mLastFocus == null) {//焦点不是从外部过来的, 播放清除动画
                playFocusAnim(view, false);
            } else {
                mFocusFromOutside = false;
            }
        }
    }

    public void playFocusAnim(View view, boolean hasFocus){
        if (hasFocus) {
            bringChildToFront(view);
            int translationY = 0;
            onFocusGain(view, translationY);
        }else{
            onFocusClear(view, 0);
        }
    }
    
    private void onFocusGain(View view, final int translationY){
        Log.d(TAG, "onFocusGain translationY = " + translationY);
        ZoomScaleInAnimator z = new ZoomScaleInAnimator();
        z.setYTranslation(translationY);
        AnimUtil.AnimationComposer composer = AnimUtil.with(z).duration(60);
        composer.interpolate(new DecelerateInterpolator());
        composer.withListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                mDrawShadow = false;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // focus change gain, show shadow
                if (hasFocus()) {
                    // Reached only if the layout still has focus after the 60 ms zoom, so no
                    // shadow is left on a page that focus has already left.
                    mDrawShadow = true;
                    invalidate();
                }
            }

        });
        composer.playOn(view);

    }

    private void onFocusClear(View view, final int translationY){
        // focus change lose, no shadow
        mDrawShadow = false;
        invalidate();
        ZoomScaleOutAnimator z = new ZoomScaleOutAnimator();
        z.setYTranslation(translationY);
        AnimUtil.AnimationComposer composer = AnimUtil.with(z).duration(60);
        composer.interpolate(new DecelerateInterpolator());
        composer.playOn(view);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw shadow
        super.dispatchDraw(canvas);
        if (mDrawShadow) {
            mShadowDrawable.draw(canvas);
        }
    }

    private void updateShadow(View child) {
        if (!(child instanceof ItemLayout)) {
            return;
        }
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        //坐标转换
        offsetDescendantRectToMyCoords(child, rect);

        // An empty rect means the item has not been laid out yet, so the animation and shadow are
        // replayed when the window becomes visible.
        if (rect.width() == 0 || rect.height() == 0) {
            mNeedRequestFocus = true;
        }
        double xAxisValue = 0.1;
        double yAxisValue = 0.1;
        // Grows the rect by 10% in each direction, half on each side. A 300×200 item at
        // (100,50,400,250) gets 15 and 10 pixels and becomes (85,40,415,260), before the
        // drawable's padding is added on every side.
        int addWidth = (int) Math.round((rect.width() * xAxisValue) / 2);
        int addHeight = (int) Math.round((rect.height() * yAxisValue) / 2);
        int l = rect.left - addWidth;
        int t = rect.top - addHeight;
        int r = rect.right + addWidth;
        int b = rect.bottom + addHeight;
        //处理图片内边距
        Log.d(TAG, "updateShadow scaleLeft =" +l +"scaleTop = " + t );
        final Rect bounds = new Rect(l - mShadowPadding.left, t - mShadowPadding.top, r + mShadowPadding.right, b + mShadowPadding.bottom);
        mShadowDrawable.setAlpha(255);
        mShadowDrawable.setBounds(bounds);
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Replays only when marked, visible, outside touch mode, with a remembered item and focus
        // still inside this page. The work is posted to run later on the UI thread.
        if (mNeedRequestFocus && visibility == View.VISIBLE && !isInTouchMode() && (mLastFocus != null) && hasFocus()) {
            Log.d(TAG, "onWindowVisibilityChanged ~~~~~~~~~~");
            mNeedRequestFocus = false;
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        playFocusAnim(mLastFocus, true);
                        updateShadow(mLastFocus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
    
    /**
     * Makes view the target of the next redirect and of the replay in onWindowVisibilityChanged.
     */
    public void refreshLastFocus(View view){
        mNeedRequestFocus = true;
        mLastFocus = view;
    }
}
