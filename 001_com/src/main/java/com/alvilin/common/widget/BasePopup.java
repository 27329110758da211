/*
 * Wraps a PopupWindow placed relative to an anchor view, with subclasses supplying the anchor and
 * the content. attachTo runs onBind, which must set anchorView and contentView, then builds a
 * wrap-content popup around contentView that closes on outside touches. show then places it at the
 * stored gravity and offsets. The calls must come in that order: show before attachTo throws
 * IllegalStateException, and attachTo that leaves contentView null throws
 * IllegalArgumentException.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected View anchorView;
    protected View contentView;
    protected PopupWindow popupWindow;

    /**
     * By default the popup sits at the top right, 20 px down; setPosition replaces all three
     * values before the next show.
     */
    protected int gravity = Gravity.RIGHT | Gravity.TOP;
    protected int xOffset = 0;
    protected int yOffset = 20;

    public void attachTo(View view) {
        onBind(view);

        createPopupWindow();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        if (popupWindow == null) {
            throw new IllegalStateException("Popup window NOT initialized");
        }
        popupWindow.showAtLocation(anchorView, gravity, xOffset, yOffset);
    }
    
    /**
     * Helper for onBind overrides: records parent as the anchor and inflates layoutId with no
     * parent, using the anchor's context.
     */
    protected void initViews(View parent, int layoutId) {
        if (parent == null) {
            throw new IllegalArgumentException();
        }

        anchorView = parent;
        parent.getHandler();
        Context context = parent.getContext();
        contentView = View.inflate(context, layoutId, null);
    }

    protected void createPopupWindow() {
        if (contentView == null) {
            throw new IllegalArgumentException();
        }

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void setPosition(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    // 子类需要重写此方法来绑定锚点和内容View
    protected void onBind(View parent) {
        throw new NullPointerException();
    }
    
}
