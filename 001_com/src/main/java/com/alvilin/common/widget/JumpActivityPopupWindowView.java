/*
 * Builds a countdown popup from a PopupMessage and shows it as a system alert window in the top
 * right corner. Callers first call a create overload, which inflates the view and sets the
 * starting count, then call show to add it to the window manager, then call startCountDown to tick
 * once per interval on the given handler. A touch inside the popup reports onTouched. Closing by
 * countdown or by an outside touch reports onWindowCancel, while a direct dismiss does not. Every
 * dismiss also recycles the icon bitmap.
 */
package com.alvilin.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.notification.popup.PopupMessage;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

public class JumpActivityPopupWindowView implements OnTouchListener {
	
    private static final String TAG = "JumpActivityPopupWindowView";
    private Context mContext;
    private PopupMessage mBasicInfo;
    
    private View mPopView;
    private RecycleSafeImageView mChannelIconImageView;
    private TextView mTextView;
    private TextView mCountView;
    private ProgressBar mProgressBar;
    
    private WindowManager mWindowManager;
    
    /**
     * The tick interval in milliseconds. A count of 10 closes the popup about ten seconds after
     * startCountDown.
     */
    private int DELAY_MILLIS = 1000;
    private int DEFAULT_COUNT_DOWN_SECONDS = 10;
    
    private Handler mHandler;
    /**
     * Remaining seconds. createDefaultView sets it only for a positive total. With zero, the first
     * tick drives it to -1 and the popup closes after one interval.
     */
    private int mCountTime = 0;
    private boolean mIsShown = false;
    private Object mExtraData = null;
    
    private Runnable mCountDownThread = new Runnable() {
        @Override
        public final void run() {
            // The count drops before the check, so a count of 3 shows 2, then 1, and the third
            // tick closes the popup. If the popup is already hidden, the tick simply stops
            // rescheduling.
            mCountTime--;
            // Pins the count view to its current pixel size so that shorter numbers, such as going
            // from 10 to 9, do not resize it.
            mCountView.setWidth(mCountView.getWidth());
            mCountView.setHeight(mCountView.getHeight());
            if (mCountTime > 0 && mHandler != null) {
                if(isShown()) {
                    mCountView.setText(mCountTime + "");
                    mHandler.postDelayed(this, DELAY_MILLIS);
                }
            } else {
                _dismiss();
            }
        }
    };;
    
    public interface OnStatusChangeListener {
        void onTouched();
        void onWindowCancel();
    }
    
    private OnStatusChangeListener mOnStatusChangeListener;

    public JumpActivityPopupWindowView(Context context) {
        mContext = context;
    }
    
    /**
     * A PopupMessage must already be set, or setView throws IllegalArgumentException.
     */
    public void create() {
        mPopView = setView();
    }
    
    public void create(PopupMessage info) {
        mBasicInfo = info;
        create();
    }
    
    public void create(String channelTitle, Bitmap icon, int icon_size, int count_seconds) {
        mBasicInfo = new PopupMessage(channelTitle, icon, icon_size, count_seconds);
        create();
    }
    
    /**
     * Uses no icon and the default count of ten seconds.
     */
    public void create(String channelTitle) {
        create(channelTitle, null, 0, DEFAULT_COUNT_DOWN_SECONDS);
    }
    
    public PopupMessage getViewData() {
        return mBasicInfo;
    }
    
    public void setExtraData(Object data) {
        mExtraData = data;
    }
    
    public Object getExtraData() {
        return mExtraData;
    }
    
    //显示推送窗口
    public void show() {
        // Does nothing until a create call has built the view.
        if (mPopView != null){
            LogUtil.d(TAG, "show!");
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            // The flags leave focus with the window below and still deliver ACTION_OUTSIDE for
            // touches beyond the popup, which onTouch uses to close it.
            p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            p.format = PixelFormat.TRANSLUCENT;
            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.TOP | Gravity.RIGHT; 
            p.x = 0;
            // With TOP and RIGHT gravity, the popup sits flush right, 20 scaled units down from
            // the top.
            p.y = ScaleUtil.scale(20);
            p.windowAnimations = R.style.AnimationRightInOut;
            mIsShown = true;
            mWindowManager.addView(mPopView, p);
        }
    }
    
    /**
     * Call this after create, because the first tick writes to mCountView. Call it after show as
     * well, or the first tick finds the popup hidden and stops.
     */
    public void startCountDown(Handler handler) {
        mHandler = handler;
        handler.postDelayed(mCountDownThread, DELAY_MILLIS);
    }
    
    /**
     * The closing path for countdown end and outside touches. Unlike dismiss, it notifies the
     * listener.
     */
    private void _dismiss() {
        dismiss();
        callbackWindowCancel();
    }
    
    //隐藏推送窗口
    public void dismiss() {
        // The guard keeps a second call from removing the view twice. Bitmap recycling still runs
        // on each call.
        if(mIsShown && mWindowManager != null) {
            LogUtil.i(TAG, "hidePopupWindow");
            mWindowManager.removeView(mPopView);
            mIsShown = false;
        }
        recycleIconBitmap();
    }
    
    private void recycleIconBitmap(){
        try {
            if (mBasicInfo != null 
                    && mBasicInfo.bitmap != null 
                    && !mBasicInfo.bitmap.isRecycled()) {
                mBasicInfo.bitmap.recycle();
                // Clearing the reference means a later create from the same message shows no icon
                // instead of a recycled bitmap.
                mBasicInfo.bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void callbackTouched() {
        // Exceptions thrown by the listener are caught and printed, so they do not escape into
        // touch handling or the countdown.
        try {
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener.onTouched();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void callbackWindowCancel() {
        try {
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener.onWindowCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setOnStatusChangeListener(OnStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }
    
    public boolean isShown() {
        return mIsShown;
    }
    
    public View setView(){
        if (mBasicInfo == null ) {
            throw new IllegalArgumentException();
        }
        return createDefaultView(mBasicInfo.label, mBasicInfo.bitmap, mBasicInfo.iconSize, mBasicInfo.countDownSeconds);
    }
    
    @SuppressLint("InflateParams")
    protected View createDefaultView(String channelTitle, Bitmap icon, int icon_size, int totalTime) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_livetv_hot_recommend_popup_view, null);
        mChannelIconImageView = (RecycleSafeImageView)view.findViewById(R.id.channel_icon);
        if (icon != null && !icon.isRecycled()) {
            mChannelIconImageView.setImageBitmap(icon);
            mChannelIconImageView.setVisibility(View.VISIBLE);
        } else {
            mChannelIconImageView.setVisibility(View.GONE);
        }
        
        mTextView = (TextView)view.findViewById(R.id.channel_titile);
        if (StringUtil.isNotEmpty(channelTitle)) {
            mTextView.setText(channelTitle);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.INVISIBLE);
        }
        
        // The footer hint depends on whether the view is in touch mode.
        if (view.isInTouchMode()) {
            ((TextView)view.findViewById(R.id.footer_msg)).setText(R.string.push_msg_click_to_enter);
        } else {
            ((TextView)view.findViewById(R.id.footer_msg)).setText(R.string.push_msg_press_menu_to_enter);
        }
        
        mCountView = (TextView) view.findViewById(R.id.footer_timer);
        // A total of zero or less hides the timer and leaves mCountTime unchanged.
        if(totalTime > 0){
            mCountView.setText(String.valueOf(totalTime));
            mCountView.setVisibility(View.VISIBLE);
            mCountTime = totalTime;
        } else {
            mCountView.setVisibility(View.INVISIBLE);
        }
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.INVISIBLE);
        
        view.setOnTouchListener(this);
        
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.d(TAG, "pop view get touch event:" + event.getAction());
        // Touches are ignored until show sets mWindowManager. After that, an outside touch closes
        // the popup and returns false, and any other touch is reported and consumed.
        if (mWindowManager != null) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                _dismiss();
            } else {
                callbackTouched();
                return true;
            }
        }
        return false;
    }

}
