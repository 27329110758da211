/*
 * Presenter that shows a splash image and then moves to the main screen at most once, driven by
 * numbered Handler messages. loadSplash asks SplashImageLoader for an image, and onLoaded stores
 * it and posts message 1 to display it. Displaying the image schedules a time-up message after
 * mShowTime and a retry at 5000 ms, and the jump happens only once the time is up. After the jump,
 * all pending messages are cleared and the activity is finished 5000 ms later; onResume also adds
 * a 7000 ms fallback jump in case no image ever shows. onDestroy recycles the bitmap and drops all
 * messages.
 */
package com.alvilin.launcher.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.launcher.metro2.SplashImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashWorker implements SplashContract.Presenter, SplashImageLoader.ImageLoadCallback {
    int mShowTime = 3000;//给一个默认值
    private static final String TAG = "SplashWorker";
    /**
     * Set once the jump has been made; both jump paths check it, so jumpToMain runs at most once.
     */
    private volatile boolean mJumped = false;
    /**
     * Set by message 2; until then, message 4 does nothing.
     */
    private volatile boolean mTimeUp = false;
    private final SplashContract.View2 mView;
    private Bitmap mBitmap;
    
    private String mSource = "default";
    
    private final Context mContext;

    public SplashWorker(Context context, SplashContract.View2 view) {
        mContext = context;
        mView = view;
    }
    
    @Override
    public void loadSplash(boolean checkUpdate) {
        SplashImageLoader.preloadSplash(mContext, this, checkUpdate);
    }

    @Override
    public void start() {

        // A missing key falls back to 2000 ms on webox devices and 3000 ms elsewhere, and a parse
        // error keeps the current value. showSplashImage uses whatever mShowTime holds at the
        // moment it schedules message 2.
        OnlineParamsLoader.readParamConfig(new ParamParser("splash_config") {

            @Override
            public void parse(String configString) {
                try {
                    JSONObject jsonObject = new JSONObject(configString);
                    if (DeviceCompatibilitySetting.isWeboxDevice()) {
                        mShowTime = jsonObject.optInt("webox_splash_show_time", 2000);
                    } else {
                        mShowTime =  jsonObject.optInt("no_webox_splash_show_time", 3000);
                    }
                    LogUtil.t(TAG, "mShowTime = " + mShowTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // This shows nothing unless an image or an error has already arrived; otherwise display
        // waits for message 1 from onLoaded.
        showSplashImage();
    }
    
    
    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume ");
        // Fallback 7000 ms after resume: message 5 jumps and finishes even if no image ever
        // arrived. It jumps only if no jump has happened yet.
        mHandler.sendEmptyMessageDelayed(5, 5000 + 2000);
    }
    
    @Override
    public void onStop() {
        LogUtil.d(TAG, "onStop ");
    }

    @Override
    public void onDestroy() {
        try {
            if (mBitmap != null && !mBitmap.isRecycled()) {
            	mBitmap.recycle();
                mBitmap = null;
            }
            mHandler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized void tryJumpToMain() {
        // The time must be up and no jump made yet. Clearing messages cancels the 7000 ms fallback
        // and any duplicate timers left by a second display.
        if (mTimeUp && !mJumped) {
        	mJumped = true;
        	mView.jumpToMain();

            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(3, 5000);
            mView.statistic("56dd4320a310b195a187dcd7", mSource);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // 1 shows the image, 2 marks the time as up, 3 finishes the activity, 4 retries the
            // jump and 5 is the fallback jump.
            switch (msg.what) {
                case 1:
                    showSplashImage();
                    break;
                case 2:
                    mTimeUp = true;
                    tryJumpToMain();
                    break;
                case 3:
                    mView.finishActivity();
                    break;
                case 4:
                    tryJumpToMain();
					break;
                case 5:
                    if (!mJumped) {
                        mJumped = true;
                        mView.jumpToMain();
                        mHandler.sendEmptyMessageDelayed(3, 5000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public synchronized void onLoaded(Bitmap bitmap, String source){
    	mSource = source;
    	mBitmap = bitmap;
    	mHandler.sendEmptyMessage(1);
    }

    private void showSplashImage() {
        // Shows only with a bitmap or an "error" source. In the error case the drawable gets a
        // null bitmap.
        if (mBitmap != null || StringUtil.isEquals(mSource, "error")) {
            mView.getImageView().setImageDrawable(
                    new RecycleSafeBitmapDrawable(mContext.getResources(), mBitmap));
            mHandler.sendEmptyMessageDelayed(2, mShowTime);
            mHandler.sendEmptyMessageDelayed(4, 5000);
        }
    }
}
