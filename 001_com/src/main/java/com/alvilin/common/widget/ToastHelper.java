/*
 * Shows short text messages in two ways: one reusable popup centered over a given view that hides
 * itself after three seconds, and a custom-layout system toast near the bottom of the screen. The
 * popup path keeps a single static instance. show builds it on first use and afterwards only swaps
 * its anchor view and text. dismiss posts an immediate hide message and drops the instance, so the
 * next show builds a fresh popup. All popup hiding goes through the handler's message 0.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

public final class ToastHelper {
    /**
     * Shared popup owner; null until the first show and again right after dismiss.
     */
    private static ToastHelper instance;
    /**
     * View the popup is shown over; replaced on every show so a reused popup follows the latest
     * caller.
     */
    private View anchorView;
    // Message 0 dismisses the popup if it is still showing.
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Clears any duplicate hide still queued so that one delivered message ends
                    // the current timer.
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
    
    private PopupWindow popupWindow;

    private TextView messageView;

    /**
     * Vertical offset from screen center in pixels after scaling; positive values move the popup
     * down.
     */
    private int yOffset;

    private ToastHelper(View view, String message) {
        Context context = view.getContext();
        messageView = (TextView) View.inflate(context, R.layout.alvilin_toast, null);
        ViewScaler.scalePadding(messageView);
        ViewScaler.scaleLayoutParamsPerAxis(messageView);
        popupWindow = new PopupWindow(messageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Neither focusable nor touchable, so the popup never takes input away from the screen
        // beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        yOffset = (int) context.getResources().getDimension(R.dimen.toast_y_offset);
        yOffset = ViewScaler.scaleHeight(yOffset);
        updateContent(view, message);
    }
    
    private PopupWindow showPopup() {
        try {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, yOffset);
            // Restarts the three-second timer on each show, so repeated shows keep the popup up
            // until three seconds after the last one.
            scheduleDismiss(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;
    }
    
    private void scheduleDismiss(int duration) {
        // Dropping the queued message first keeps at most one hide pending; a duration of 0 hides
        // on the handler's next pass.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, duration);
    }
    
    private void updateContent(View view, String message) {
        anchorView = view;
        messageView.setText(message);
    }
    
    public static void dismiss() {
        if (instance == null) {
            return;
        }
        // The hide runs later through the handler, so the popup stays visible until that message
        // is handled even though the instance is cleared at once.
        instance.scheduleDismiss(0);
        instance = null;
    }

    public static PopupWindow show(View view, int strId) {
        String message = view.getContext().getString(strId);
        if (instance == null) {
            instance = new ToastHelper(view, message);
        } else {
            // Reuses the existing popup and views; only the anchor and text change, so layout
            // scaling and the offset are not recomputed.
            instance.updateContent(view, message);
        }
        return instance.showPopup();
    }

    public static void showToast(int strId) {
        try {
            LayoutInflater inflater = LayoutInflater.from(AlvilinApplication.getInstance());
            View layout = inflater.inflate(R.layout.layout_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.message);
            text.setText(strId);
            Toast toast = new Toast(AlvilinApplication.getInstance());
            // Anchored at the bottom, lifted 50 pixels, and kept for the long toast duration.
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the resource-id variant, but the caller passes text that is already resolved.
     */
    public static void showToast(String str) {
        try {
            LayoutInflater inflater = LayoutInflater.from(AlvilinApplication.getInstance());
            View layout = inflater.inflate(R.layout.layout_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.message);
            text.setText(str);
            Toast toast = new Toast(AlvilinApplication.getInstance());
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
