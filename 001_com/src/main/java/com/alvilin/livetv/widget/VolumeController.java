/*
 * Shows a horizontal volume bar in a popup at the top of the anchor's window and hides it after
 * five seconds without activity. Key presses the bar handles, direct volume changes and touches on
 * the bar all call showPopup, which shows the popup and restarts the hide timer. The timer is
 * handler message 0, so each new call postpones the dismissal. The popup is not focusable, so key
 * events stay with the window below and must be passed in through handleKeyDown and handleKeyUp.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeViewHorizontal;
import com.alvilin.ui.ViewScaler;

public final class VolumeController implements VolumeViewHorizontal.VolumeTouchCallback {
    private VolumeViewHorizontal volumeView;
    private View anchor;
    private PopupWindow popup;
    private int offsetY = 0;
    /**
     * A Handler built with no looper is bound to the thread that constructs this controller;
     * message 0 dismisses the popup.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Drops any other pending dismiss so only one is handled.
                removeMessages(0);
                try {
                    if (popup != null) {
                        if (popup.isShowing())
                            popup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
            }
        };
    };

    public VolumeController(View anchor) {
        Context context = anchor.getContext();
        volumeView = (VolumeViewHorizontal) View.inflate(context, R.layout.volume_tv, null);
        volumeView.setOnTouchCallback(this);
        Resources resources = context.getResources();
        // Padding, width and offset are read in pixels and then scaled through ViewScaler, with
        // horizontal and vertical sizes scaled separately.
        int padding = (int) resources.getDimension(R.dimen.vs_paddingleft);
        int vph = (int) resources.getDimension(R.dimen.vs_paddingtop);
        padding = ViewScaler.scaleWidth(padding);
        vph = ViewScaler.scaleHeight(vph);
        volumeView.setPadding(padding, vph, padding, vph);
        int width = (int) resources.getDimension(R.dimen.vs_width);
        width = ViewScaler.scaleWidth(width);
        popup = new PopupWindow(volumeView, width, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so key presses keep going to the window below instead of the popup.
        popup.setFocusable(false);
        popup.setTouchable(true);
        offsetY = (int) resources.getDimension(R.dimen.vs_margintop);
        offsetY = ViewScaler.scaleHeight(offsetY);
        this.anchor = anchor;
    }

    private void showPopup() {
        try {
            // PopupWindow ignores showAtLocation while it is already showing, so repeat calls
            // leave it in place and only restart the timer.
            popup.showAtLocation(anchor, Gravity.TOP, 0, offsetY);
            handler.removeMessages(0);
            // Example: presses at 0 s and 3 s remove the first dismiss, so the popup hides at 8 s.
            handler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void changeVolume2(boolean keyUp, boolean changeAllChannel) {
        if (volumeView != null) {
            volumeView.changeVolume(keyUp, changeAllChannel);
            showPopup();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (volumeView != null) {
            // The popup is shown only when the volume bar consumed the key.
            if (volumeView.onKeyDown(keyCode, event)) {
                showPopup();
                ret = true;
            }

        }
        return ret;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (volumeView != null) {
            // Key releases neither show the popup nor restart the timer.
            ret = volumeView.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onVolumeTouch() {
        showPopup();
    }

}
