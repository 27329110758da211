/*
 * Shows short messages in two ways: one shared PopupWindow centred over an anchor view, and a new
 * system Toast with a custom layout on each call. showAtAnchor builds the shared popup on its
 * first call and otherwise only swaps its text and anchor. showPopup then shows it and restarts a
 * handler timer that closes it after DISMISS_TIME milliseconds. The static dismiss method sends
 * that same timer message with no delay and drops the shared instance. showToastRes and
 * showToastText work apart from the shared popup and use only the application context.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.AlvilinApplication;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

public final class AlvilinToast {
    private static AlvilinToast instance;
    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed, so the popup closes three seconds
     * after the last show.
     */
    private final static int DISMISS_TIME = 3000;
    private final static int SHOW_POPUP = 0;
    private TextView messageView;
    private PopupWindow popupWindow;
    private View anchorView;
    private int yOffset;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so the
     * first showAtAnchor call must run on a looper thread. The SHOW_POPUP message dismisses the
     * popup despite its name.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case SHOW_POPUP:
                    // Drops any other queued copy, so a pending dismissal cannot fire a second
                    // time after this one.
                    removeMessages(SHOW_POPUP);
                    // A failing dismiss is printed and swallowed so the handler keeps working for
                    // later messages.
                    try{
                        if(popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The inflated layout's root must itself be a TextView, or the cast fails. Because the popup
     * is neither focusable nor touchable, key and touch input keep going to the screen beneath it.
     */
    private AlvilinToast(View view,String msg){
        Context context = view.getContext();
        messageView = (TextView) View.inflate(context,R.layout.alvilin_toast,null);
        ScaleUtil.scaleView(messageView);
        ScaleUtil.scaleViewContent(messageView);
        popupWindow = new PopupWindow(messageView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);

        Resources rs = context.getResources();
        // The dimension is read in pixels, then passed through ScaleUtil.scaleDimen before it is
        // used as the vertical offset from the centre.
        yOffset = (int)rs.getDimension(R.dimen.toast_y_offset);
        yOffset = ScaleUtil.scaleDimen(yOffset);

        // Uses the same path as a reused instance, so both cases set the anchor and text the same
        // way.
        updateMessage(view, msg);
    }

    /**
     * Each call restarts the dismiss timer; for example, calls at 0 s and 2 s close the popup at 5
     * s. The popup is returned even when showing it threw.
     */
    private PopupWindow showPopup(){
        try{
            popupWindow.showAtLocation(anchorView, Gravity.CENTER,
                    0, yOffset);
            scheduleDismiss(DISMISS_TIME);
        }catch (Exception e){
            e.printStackTrace();
        }
        return popupWindow;
    }

    /**
     * Removing before posting keeps at most one dismissal queued; a delay of 0 closes the popup on
     * the handler's next turn.
     */
    private void scheduleDismiss(int t){
        handler.removeMessages(SHOW_POPUP);
        handler.sendEmptyMessageDelayed(SHOW_POPUP, t);
    }

    private void updateMessage(View view,String msg){
        this.anchorView = view;
        messageView.setText(msg);
    }

    /**
     * The popup closes later on the handler, but the instance is cleared at once, so a following
     * showAtAnchor builds a new popup.
     */
    public static void dismiss(){
        if(instance != null){
            instance.scheduleDismiss(0);
            instance = null;
        }
    }

    /**
     * The resource text is resolved through the anchor's context.
     */
    public static PopupWindow showAtAnchor(View view,int resId){
        String msg = view.getContext().getString(resId);
        if(instance == null){
            instance = new AlvilinToast(view,msg);
        }else{
            // A reused instance keeps its first handler, and with it the looper of the first
            // caller.
            instance.updateMessage(view,msg);
        }
        return instance.showPopup();
    }

    /**
     * A new Toast is built on each call, so several calls queue several toasts. Its layout must
     * hold a TextView with the id message. Any failure is printed and swallowed.
     */
    public static void showToastRes(int resId) {
        try {
            View toast = LayoutInflater.from(AlvilinApplication.getAppContext()).inflate(R.layout.layout_toast, null);
            TextView messageView = (TextView) toast.findViewById(R.id.message);
            messageView.setText(resId);
            Toast mToast = new Toast(AlvilinApplication.getAppContext());
            // Bottom-centred, 50 pixels above the bottom edge, shown for the long Toast duration.
            mToast.setGravity(Gravity.BOTTOM, 0, 50);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(toast);
            mToast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as showToastRes, except that it takes the text directly instead of a string resource.
     */
    public static void showToastText(String msg) {
        try {
            View toast = LayoutInflater.from(AlvilinApplication.getAppContext()).inflate(R.layout.layout_toast, null);
            TextView messageView = (TextView) toast.findViewById(R.id.message);
            messageView.setText(msg);
            Toast mToast = new Toast(AlvilinApplication.getAppContext());
            mToast.setGravity(Gravity.BOTTOM, 0, 50);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(toast);
            mToast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
