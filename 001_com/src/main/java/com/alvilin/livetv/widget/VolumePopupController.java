/*
 * Shows a horizontal volume bar in a popup near the top of the anchor's window and hides it five
 * seconds after the last volume change or handled key press. Each show goes through showPopup,
 * which restarts that timer on a DismissHandler; the handler reaches the popup through the
 * package-private popup field.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeViewHorizontal;

import app.display.scale.ScaleUtil;

public class VolumePopupController implements VolumeViewHorizontal.TouchCallback {
    
    /**
     * Created with the field, so it posts to the looper of the thread that constructs this
     * controller.
     */
    private Handler handler = new DismissHandler(this);
    
    private VolumeViewHorizontal volumeView;
    
    private View anchorView;
    
    PopupWindow popup;
    
    private int yOffset;
    
    public VolumePopupController(View anchorView) {
        Context context = anchorView.getContext();
        volumeView = (VolumeViewHorizontal) View.inflate(context, R.layout.volume_horizontal_view, null);
        volumeView.setOnTouchCallback(this);
        
        Resources res = context.getResources();
        int padding = ScaleUtil.scaleWidth((int) res.getDimension(R.dimen.volume_popuwindow_padding));
        int vPadding = ScaleUtil.scaleHeight((int) res.getDimension(R.dimen.volume_popuwindow_vertical_padding));
        volumeView.setPadding(padding, vPadding, padding, vPadding);
        
        int w = (int) res.getDimension(R.dimen.volume_popuwindow_width);
        w = ScaleUtil.scaleWidth(w); 
        popup = new PopupWindow(volumeView, w, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so key events stay with the window below; they reach the bar only through
        // handleKeyDown and handleKeyUp.
        popup.setFocusable(false);
        popup.setTouchable(true);
        
        yOffset = (int) res.getDimension(R.dimen.volume_popuwindow_y_offset);
        yOffset = ScaleUtil.scaleHeight(yOffset);
        this.anchorView = anchorView;
    }
    
    private void showPopup() {
        try {
            popup.showAtLocation(anchorView, Gravity.TOP, 0, yOffset);
            
            // Removing the pending dismiss first makes the five-second countdown restart from the
            // latest call instead of firing early.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void adjustVolume(boolean up, boolean showUi) {
        if (null != volumeView) {
            volumeView.changeVolume(up, showUi);
            showPopup();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The popup is shown only when the volume view consumed the key.
        if (null != volumeView && volumeView.onKeyDown(keyCode, event)) {
            showPopup();
            return true;
        }
        return false;
    }

    /**
     * Key-up neither shows the popup nor restarts the timer.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (null != volumeView) {
            return volumeView.onKeyUp(keyCode, event);
        }
        return false;
    }
    
    public void show() {
        showPopup();
    }
}
