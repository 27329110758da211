/*
 * Shows a horizontal volume control in a popup near the top of the anchor's window and hides it
 * five seconds after the latest activity. The host forwards key events through onKeyDown2 and
 * onKeyUp2. Any of three events shows the popup and restarts the hide timer through hideHandler: a
 * key the volume view handles, a call to showVolume, or a volume-change callback from the view.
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

import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeViewHorizontal;

/**
 * 音量调节弹窗
 * 
 */
public final class VolumePopup implements VolumeViewHorizontal.OnVolumeChangeListener {
    private PopupWindow popupWindow;

    private VolumeViewHorizontal volumeView;

    private int marginTop;

    private View anchorView;

    /**
     * 声音界面隐藏handler
     */
    private Handler hideHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 0:
                removeMessages(0);
                try {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    public VolumePopup(final View anchorView) {
        Context context = anchorView.getContext();
        volumeView = (VolumeViewHorizontal) View.inflate(context, R.layout.volume_tv, null);
        volumeView.setListener(this);
        Resources res = context.getResources();
        // Padding, width and top margin come from dimension resources and are scaled with
        // ViewScaler, horizontal values by width and vertical values by height.
        int valuePadding = ViewScaler.scaleWidth((int) res.getDimension(R.dimen.vs_paddingleft));
        int valuePadding1 = ViewScaler.scaleHeight((int) res.getDimension(R.dimen.vs_paddingtop));
        volumeView.setPadding(valuePadding, valuePadding1, valuePadding, valuePadding1);

        int valueWidth = ViewScaler.scaleWidth((int) res.getDimension(R.dimen.vs_width));

        popupWindow = new PopupWindow(volumeView, valueWidth, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A non-focusable popup leaves key focus with the host window, which is why keys reach the
        // volume view only through the forwarding methods.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        marginTop = ViewScaler.scaleHeight((int) res.getDimension(R.dimen.vs_margintop));
        this.anchorView = anchorView;
    }

    private void showPopup() {
        try {
            popupWindow.showAtLocation(anchorView, Gravity.TOP,
                    0, marginTop);
            // Dropping any pending hide before posting a new one makes the 5000 ms count start
            // from the latest call.
            hideHandler.removeMessages(0);
            hideHandler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showVolume(final boolean muted) {
        if (volumeView != null) {
            volumeView.setMuted(muted);
            showPopup();
        }
    }

    public final boolean onKeyDown2(final int keyCode, final KeyEvent event) {
        if (volumeView != null && volumeView.onKeyDown(keyCode, event)) {
            showPopup();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Key releases go to the view but never show the popup or touch the timer.
     */
    public final boolean onKeyUp2(final int keyCode, final KeyEvent event) {
        return (volumeView != null)?volumeView.onKeyUp(keyCode, event):false;
    }

    @Override
    public final void onVolumeChanged() {
        showPopup();
    }
}
