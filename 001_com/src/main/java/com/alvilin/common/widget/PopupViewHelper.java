/*
 * Wraps a PopupWindow that is placed relative to an anchor view. attach binds the anchor, and in
 * subclasses the content view, and then creates the window. show throws until that has happened,
 * and setPosition only stores values that the next show reads. dismiss and isShowing accept a
 * popup that was never created.
 */
package com.alvilin.common.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;

public class PopupViewHelper {

    protected Handler handler;

    protected PopupWindow popupWindow;

    protected View anchorView;

    protected View contentView;

    /**
     * Placement used until setPosition is called: right-top with a 20-pixel y offset.
     */
    protected int gravity = Gravity.RIGHT | Gravity.TOP;

    protected int xOffset = 0;

    protected int yOffset = 20;

    public void attach(View anchor) {
        bindAnchor(anchor);
        createPopup();
    }

    /**
     * 绑定锚，如果锚不存在则抛出异常
     * @param anchor
     */
    protected void bindAnchor(View anchor) {
        if (anchor != null) {
            this.anchorView = anchor;
            handler = anchor.getHandler();
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected final void bindAnchorAndContent(View anchor, View content) {
        if (anchor != null && content != null) {
            this.anchorView = anchor;
            handler = anchor.getHandler();
            this.contentView = content;
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected final void bindAnchorWithRestView(View anchor) {
        if (anchor != null) {
            this.anchorView = anchor;
            handler = anchor.getHandler();
            // Inflated with no parent; the PopupWindow below supplies the WRAP_CONTENT sizing.
            this.contentView = View.inflate(anchor.getContext(),
                    R.layout.layout_eye_protect_rest, null);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Create a popup window.
     */
    protected void createPopup() {
        // Content must be bound first, through bindAnchorAndContent, bindAnchorWithRestView or a
        // subclass.
        if (contentView == null) {
            throw new IllegalArgumentException();
        }
        
        popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * set the postion
     * 
     * @param gravity
     *            Gravity.
     * @param xOffset
     *            The popup's x scroll offset.
     * @param yOffset
     *            The popup's y scroll offset.
     */
    public final void setPosition(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Show the popup
     */
    public void show() {
        if (popupWindow == null) {
            throw new IllegalStateException(
                    "Popup window NOT initialized");
        }
        // The anchor only supplies the window token; position comes from gravity and offsets
        // within that window, not from the anchor's own bounds.
        popupWindow.showAtLocation(anchorView, gravity, xOffset, yOffset);
    }

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
    
    public void dismiss() {
        // Does nothing when createPopup never ran.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
