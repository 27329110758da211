/*
 * Shows one text tip at a time in a popup centred on an anchor view, and builds custom long
 * toasts. A single static instance holds the popup. showTip creates it on first use or swaps in
 * the new anchor and text, shows it, and queues message 0 on a DismissHandler that closes it after
 * 3000 ms. dismissTip queues that message at once and drops the instance, so the next showTip
 * builds a fresh popup. The toast methods stand apart and use the application context.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.display.scale.ScaleUtil;

import com.alvilin.base.R;
import com.alvilin.common.application.AlvilinApplication;

/**
 * <p>类描述：description: 显示文字提示弹窗和自定义Toast</p> 
 */

public class TipPopupManager {


    private Handler handler = new DismissHandler(this);

    /**
     * Package-private so that DismissHandler can dismiss it.
     */
    PopupWindow popupWindow;
    private View anchor;
    private TextView textView;
    private int verticalOffset;

    private static TipPopupManager instance;

    private TipPopupManager(View anchor, String content) {
        Context context = anchor.getContext();
        // the tip text view and its offset, as live TV's tips name them (R.layout.toast,
        // R.dimen.tips_margin_top); the numbers written here belong to another build
        textView = (TextView) View.inflate(context, R.layout.toast, null);
        ScaleUtil.scaleView((View) textView);
        ScaleUtil.scaleViewByWidth((View) textView);
        popupWindow = new PopupWindow(textView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable and not touchable, so the tip takes no keys or touches and input stays
        // with the window below it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        // The top margin dimension is truncated to int before being scaled by height, and becomes
        // the y offset from the centre.
        verticalOffset = (int) context.getResources().getDimension(
                R.dimen.tips_margin_top);
        verticalOffset = ScaleUtil.scaleHeight(verticalOffset);
        this.anchor = anchor;
        textView.setText(content);
    }

    private PopupWindow showPopup() {
        try {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, verticalOffset);
            // Removing the queued dismissal before queueing a new one restarts the 3000 ms timer,
            // so repeated tips stay up for 3 s after the last call; a failed show is printed and
            // the popup is still returned.
            handler.removeMessages(0);

            handler.sendEmptyMessageDelayed(0, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;
    }

    private void updateContent(View anchor, String content) {
        this.anchor = anchor;
        textView.setText(content);
    }

    public static void dismissTip() {
        if (null != instance) {
            instance.handler.removeMessages(0);
            // Dismissal goes through the handler with zero delay, and instance is cleared at once
            // even though the popup closes later.
            instance.handler.sendEmptyMessageDelayed(0, 0);
            instance = null;
        }
    }

    public static PopupWindow showTip(View anchor, int resId) {
        String content = anchor.getContext().getString(resId);
        if (instance == null) {
            instance = new TipPopupManager(anchor, content);
        } else {
            instance.updateContent(anchor, content);
        }
        return instance.showPopup();
    }

    /**
     * Same as showToast but takes a string resource; both inflate layout_toast, fill its message
     * view and show it at the bottom, 50 px up, for LENGTH_LONG, printing any failure.
     */
    public static void showToastResId(int stringResId) {
        try {
            View view = LayoutInflater.from(AlvilinApplication.getInstance()).inflate(
                    R.layout.layout_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.message);
            tv.setText(stringResId);
            Toast tast = new Toast(AlvilinApplication.getInstance());
            tast.setGravity(Gravity.BOTTOM, 0, 50);
            tast.setDuration(Toast.LENGTH_LONG);
            tast.setView(view);
            tast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(String string) {
        try {
            View view = LayoutInflater.from(AlvilinApplication.getInstance()).inflate(
                    R.layout.layout_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.message);
            tv.setText(string);
            Toast tast = new Toast(AlvilinApplication.getInstance());
            tast.setGravity(Gravity.BOTTOM, 0, 50);
            tast.setDuration(Toast.LENGTH_LONG);
            tast.setView(view);
            tast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
