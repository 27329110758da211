/*
 * Shows a hot-program push message as a system-alert overlay in the top-right corner, with an
 * icon, title, footer text, a countdown and a progress bar. bind builds the view from the message,
 * show adds it to the WindowManager, and startCountDown ticks once a second on the given handler
 * until it hides the view and reports onDismiss. Touches inside report onClick, and an outside
 * touch hides the view and reports onDismiss. hide recycles the message's icon bitmap, so bind
 * must run before hide and the icon cannot be shown again.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.notification.HotTvPushMsg;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

public final class HotProgramPopupView {
    HotTvPushMsg pushMsg;

    WindowManager windowManager;

    private Context context;

    private RecycleSafeImageView channelIconView;
    private TextView timerView;
    private View popupView;

    private Handler handler;
    /**
     * Tick length in milliseconds.
     */
    private int countDownInterval = 1000;
    /**
     * Seconds left. It stays 0 when the message has no positive countdown.
     */
    private int countDown = 0;

    private boolean showing = false;

    HotProgramListener listener;

    public HotProgramPopupView(Context context) {
        this.context = context;
    }

    /**
     * Decrements before checking. With 3 seconds the view shows 2, then 1, and on the third tick
     * hides and reports onDismiss. With no countdown (0), the first tick gives -1 and hides at
     * once. While the view is not showing, it stops without hiding.
     */
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            countDown--;
            // Pins the timer to its current pixel size so a shorter number does not shrink it.
            timerView.setWidth(timerView.getWidth());
            timerView.setHeight(timerView.getHeight());
            if(countDown > 0 && handler != null){
                if(isShowing()){
                    timerView.setText("" + countDown);
                    handler.postDelayed(this,countDownInterval);
                }
            }else{
                //结束时，隐藏窗口并通知
                hide();
                if(listener != null){
                    listener.onDismiss(pushMsg);
                }
            }
        }
    };

    /**
     * pushMsg is assigned before the null check, so a null argument leaves it null and throws.
     * Each call inflates a fresh view.
     */
    public final void bind(HotTvPushMsg msg){
        pushMsg = msg;
        if(pushMsg == null){
            throw new IllegalArgumentException();
        }

        popupView = LayoutInflater.from(context).inflate(R.layout.layout_livetv_hot_recommend_popup_view,null);
        channelIconView = (RecycleSafeImageView)popupView.findViewById(R.id.channel_icon);
        if(pushMsg.icon != null){
            channelIconView.setImageBitmap(pushMsg.icon);
            channelIconView.setVisibility(View.VISIBLE);
        }else{
            channelIconView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView)popupView.findViewById(R.id.channel_titile);
        if(!StringUtil.isEmpty(pushMsg.title)){
            titleView.setText(pushMsg.title);
            titleView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE, unlike GONE for the icon, keeps the title's space in the layout.
            titleView.setVisibility(View.INVISIBLE);
        }

        // The footer text is replaced only in touch mode; otherwise the layout's own text stays.
        if(popupView.isInTouchMode()){
            TextView msgView = ((TextView) popupView.findViewById(R.id.footer_msg));
            msgView.setText(R.string.push_msg_click_to_hot_tv_channel);
        }
        timerView = ((TextView) popupView.findViewById(R.id.footer_timer));
        // countDown is set only here, so a non-positive value leaves the previous count in place.
        if(pushMsg.countDownSeconds > 0){
            timerView.setText("" + pushMsg.countDownSeconds);
            timerView.setVisibility(View.VISIBLE);
            countDown = pushMsg.countDownSeconds;
        }else{
            timerView.setVisibility(View.INVISIBLE);
        }
        ProgressBar bar = ((ProgressBar) popupView.findViewById(R.id.progress_bar));
        // Clamps progress into 0..100 and writes it back to the message; for example 130 becomes
        // 100.
        if(pushMsg.progress > 100){
            pushMsg.progress = 100;
        }else if(pushMsg.progress < 0){
            pushMsg.progress = 0;
        }
        bar.setProgress(pushMsg.progress);

        // ACTION_OUTSIDE arrives only because show sets FLAG_WATCH_OUTSIDE_TOUCH, and
        // windowManager is non-null only after show. Every other action, including each down, move
        // and up, reports onClick and consumes the event.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("LiveTvHotProgramPopupWindowView","pop view get touch event:" + event.getAction());
                if(windowManager != null && pushMsg != null){
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        hide();
                        if(listener != null){
                            listener.onDismiss(pushMsg);
                        }
                    }else{
                        if(listener != null){
                            listener.onClick(pushMsg);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public final HotTvPushMsg getPushMsg(){
        return pushMsg;
    }
    
    /**
     * Does nothing until bind has built popupView. TYPE_SYSTEM_ALERT needs the overlay permission.
     * FLAG_NOT_FOCUSABLE leaves key input with the window beneath. The y offset of 20 is passed
     * through ScaleUtil.
     */
    public final void show(){
        int gravity = Gravity.RIGHT | Gravity.TOP;
        if(popupView != null){
            LogUtil.d("LiveTvHotProgramPopupWindowView", "show!");
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = gravity;
            params.x = 0;
            params.y = ScaleUtil.scaleSize(20);
            params.windowAnimations = R.style.AnimationRightInOut;
            showing = true;
            windowManager.addView(popupView, params);
        }
    }

    /**
     * The first tick comes one interval after this call, on h's looper. bind must have run first
     * so timerView exists, and show too, or the first tick stops the countdown.
     */
    public final void startCountDown(Handler h){
        handler = h;
        handler.postDelayed(countDownTask,countDownInterval);
    }

    /**
     * The window is removed only while showing, but the icon is recycled every time. The image
     * view is cleared first so it never draws a recycled bitmap. A second call skips the recycling
     * because the icon is already null.
     */
    public final void hide() {
        if(showing && windowManager != null){
            LogUtil.i("LiveTvHotProgramPopupWindowView","hidePopupWindow");
            windowManager.removeView(popupView);
            showing = false;
        }

        if(pushMsg.icon != null){
            channelIconView.setImageBitmap(null);
            pushMsg.icon.recycle();
            pushMsg.icon = null;
        }
    }

    public final void setListener(HotProgramListener listener) {
        this.listener = listener;
    }
    
    public final boolean isShowing() {
        return showing;
    }
    
    /**
     * Receives the bound message on a click, and on dismissal by timeout or an outside touch.
     */
    public interface HotProgramListener{
        void onClick(HotTvPushMsg pushMsg);
        void onDismiss(HotTvPushMsg pushMsg);
    }
}
