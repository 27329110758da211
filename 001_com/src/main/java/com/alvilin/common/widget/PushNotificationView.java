/*
 * Shows an AbsPushMessage as a system-alert overlay in the top-right corner, reusing the
 * hot-recommend layout. The icon comes from the message's URL through ImageFetcher, the title from
 * getInfo, and the progress from the message at the current time. bind builds the view and starts
 * a per-second countdown on the timer view, and show adds the view to the WindowManager. The
 * countdown calls dismiss when it runs out. Any touch calls the listener's dismiss, not this
 * view's, so closing on touch is left to the listener.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.notification.AbsPushMessage;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.notification.Dismissible;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

/**
 * PushNotificationView
 * Used to display the push message notification
 */
public final class PushNotificationView {

    private Context context;
    private View rootView;
    private RecycleSafeImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView timerView;
    private ProgressBar progressBar;

    private boolean showing = false;

    private WindowManager windowManager;

    private AbsPushMessage pushMessage;
    private Dismissible listener;

    private ImageFetcher imageFetcher;

    /**
     * Seconds left, taken from the message in bind.
     */
    private long countDown = 0;
    /**
     * Decrements before display. With 3, bind shows 3, the next ticks show 2, 1 and 0, and the
     * tick after that dismisses, four seconds in all. A tick while not showing neither counts nor
     * reposts, which ends the countdown.
     */
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            timerView.setWidth(timerView.getWidth());
            timerView.setHeight(timerView.getHeight());
            if (countDown > 0 && showing) {
                timerView.setText(String.valueOf(--countDown));
                timerView.postDelayed(this, 1000);
            } else if (showing) {
                dismiss();
            }
            LogUtil.i("PushMessageNotifyView", "dismiss notification count down: " + countDown);
        }
    };

    /**
     * Fetcher and window manager are looked up once, so bind and show never see a null
     * windowManager.
     */
    public PushNotificationView(Context context){
        this.context = context;
        imageFetcher = ImageFetcher.getImageFetcher(this.context);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns silently for a null or invalid message or a null context, and keeps any earlier
     * state. The countdown starts here, not in show, so show must run within a second or the first
     * tick ends it.
     */
    public final void bind(AbsPushMessage message) {
        LogUtil.i("PushMessageNotifyView", "create push message notification, push message = " + message);
        if(message == null || !message.isValid() || context == null){
            return;
        }
        pushMessage = message;

        countDown = pushMessage.getCountDown();
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_livetv_hot_recommend_popup_view, null);
        iconView = (RecycleSafeImageView) rootView.findViewById(R.id.channel_icon);
        titleView = (TextView) rootView.findViewById(R.id.channel_titile);
        messageView = ((TextView) rootView.findViewById(R.id.footer_msg));
        timerView = ((TextView) rootView.findViewById(R.id.footer_timer));
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progress_bar));

        imageFetcher.loadImage(pushMessage.getImageUrl(), iconView);
        titleView.setText(pushMessage.getInfo());
        // Progress depends on the time at bind and is not refreshed while shown.
        long millis = SystemUtil.currentTimeMillis();
        progressBar.setProgress(pushMessage.getProgress(millis));

        if (countDown > 0) {
            timerView.setText(String.valueOf(countDown));
            timerView.setVisibility(View.VISIBLE);
            timerView.postDelayed(countDownTask, 1000);
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }

        if (messageView.isInTouchMode()) {
            messageView.setText(R.string.push_msg_click_to_hot_tv_channel);
        }

        // Needs a listener. Without one, touches pass through unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(windowManager != null && pushMessage != null && listener != null){
                    listener.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Does nothing when already showing or when bind never built a view. Unlike the hot-program
     * view, it does not watch outside touches. showing is set only after addView returns, so a
     * failing addView leaves it false.
     */
    public final void show(){
        if(showing){
            return;
        }
        if(rootView != null){
            LogUtil.i("PushMessageNotifyView","going to show notification >>>>>> ");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.x = 0;
            params.y = ScaleUtil.scaleSize(20);
            params.windowAnimations = R.style.AnimationRightInOut;
            windowManager.addView(rootView, params);
            showing = true;
        }
    }

    /**
     * The countdown is not cancelled here, but its next tick sees showing false and stops.
     */
    public final void dismiss() {
        LogUtil.i("PushMessageNotifyView", "dismiss notification >>>>>> ");
        if (showing && windowManager != null) {
            windowManager.removeView(rootView);
            showing = false;
        }
    }

    public final boolean isShowing() {
        LogUtil.i("PushMessageNotifyView", "is notification showing: " + showing);
        return showing;
    }

    public final void setListener(Dismissible listener) {
        this.listener = listener;
    }

    public final AbsPushMessage getPushMessage() {
        return pushMessage;
    }
}
