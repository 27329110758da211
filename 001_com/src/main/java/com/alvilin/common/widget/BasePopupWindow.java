/*
 * Holds an anchor view, a content view and the PopupWindow built from them, and shows that popup
 * at a set gravity and offset inside the anchor's window. Call init, or a bind method followed by
 * createPopup, before showPopup. The base bindAnchor does not set contentView, so init throws
 * unless content was set first, for example through inflateContent or a subclass override.
 * Position changes take effect at the next showPopup.
 */
package com.alvilin.common.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;

public class BasePopupWindow {
    /**
     * Defaults to the top-right corner, 20 pixels down. setPosition replaces these values.
     */
    protected int gravity = Gravity.RIGHT | Gravity.TOP;
    protected int xOffset = 0;
    protected int yOffset = 20;

    protected View contentView;
    protected View anchorView;
    protected PopupWindow popupWindow;
    /**
     * Taken from the anchor's getHandler, which can be null when the anchor is not yet attached to
     * a window.
     */
    protected Handler handler;

    /**
     * Order matters: bindAnchor must run before createPopup, because createPopup needs the content
     * that binding provides.
     */
    public void init(View anchorView){
        bindAnchor(anchorView);
        createPopup();
    }

    protected void bindAnchor(View anchor) {
        if(anchor == null){
            throw new IllegalArgumentException();
        }
        anchorView = anchor;
        handler = anchor.getHandler();
    }

    /**
     * Final, so subclasses can call it from an overridden bindAnchor without recursing into their
     * own override.
     */
    protected final void bindAnchorAndContent(View anchor,View content){
        if(anchor == null || content == null){
            throw new IllegalArgumentException();
        }
        anchorView = anchor;
        handler = anchor.getHandler();
        contentView = content;
    }

    protected final void inflateContent(View anchor){
        if(anchor == null){
            throw new IllegalArgumentException();
        }
        anchorView = anchor;
        handler = anchor.getHandler();
        // Always inflates the same fixed layout, whatever the anchor is.
        contentView = View.inflate(anchor.getContext(),R.layout.layout_eye_protect_rest,null);
    }

    /**
     * Throws when no content is bound. Each call builds a new wrap-content window with outside
     * touches allowed.
     */
    protected void createPopup() {
        if(contentView == null){
            throw new IllegalArgumentException();
        }else{
            popupWindow = new PopupWindow(contentView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    public final void setPosition(int gravity,int xOffset,int yOffset){
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Throws IllegalStateException until createPopup has run.
     */
    public void showPopup(){
        if(popupWindow == null){
            throw new IllegalStateException("Popup window NOT initialized");
        }
        popupWindow.showAtLocation(anchorView, gravity,xOffset,yOffset);
    }

    public final boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing if createPopup never ran.
     */
    public void dismiss(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
}
