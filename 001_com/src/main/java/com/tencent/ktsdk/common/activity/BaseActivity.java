/*
 * Base activity that gives subclasses shared screen setup, toast helpers, a loading overlay and a
 * network error panel built from views the subclasses assign. onCreate adds each instance to the
 * static mActivityList and onDestroy removes it. onStop and onResume flip the static isActive flag
 * by checking whether this app's package owns the top task, so the flag is shared by all
 * activities. Subclasses fill in the protected view fields and override reLoad, which the refresh
 * button on the error panel calls.
 */
package com.tencent.ktsdk.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.l.b_2;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * These views are null until a subclass assigns them; every show and hide method skips any
     * view still null.
     */
    protected View mNetWorkErrorTips;
	protected TextView mTextView;
	protected TextView mExtraTextView;
	protected Button mRefreshButton;
	protected Button mSettingButton;
	protected View mLoadingProgressBar;//加载窗口的进度条
    protected View mBackgroudView;//加载窗口的背景
    /**
     * Holds only the most recent toast from showToastTips, so cancelToastTips can cancel it.
     */
    private Toast mToast = null;//这里增加一个共用的提示窗口
    private Toast mTopToast = null;
    private Toast mBottomToast = null;
    
    protected String textStr;
    protected String disconnectNetworkStr;
    
    
    //用于定义界面的返回路径
  	public static final ArrayList<Activity> mActivityList = new ArrayList<Activity>();
    
    
    /**
     * Holds the simple name of BaseActivity itself, not of the runtime subclass, unless a subclass
     * assigns it.
     */
    protected String mClassName = BaseActivity.class.getSimpleName();
    
    /**
     * Static, so it is shared by all activities. It starts true, and only onStop sets it false,
     * when the app's package is no longer in the top task.
     */
    protected static boolean isActive = true;//用此变量标示app是否在前台还是在后台
    
    public static boolean isAppOnForeground(Context context) {
        /**
         * 判断Sample应用程序是否处于前台状态，判断所依据的状态有俩，一个是存在Activity
         *  另一个是包名相等 
         */  
		//filter a null context in the begin of the method
        if (context == null) {
            return false;
        }
        // Asks only for the most recent task and compares the package of its top activity with
        // this app's package. An empty task list or a null top activity gives false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && TextUtils.equals(context.getPackageName(), topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
	
	protected String getAndroidID()
    {
        // Reads the value stored under the ANDROID_ID key; the settings lookup returns null when
        // no such value exists.
        String androidID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Needs API 14 for this flag, hence the TargetApi annotation. FLAG_KEEP_SCREEN_ON keeps
        // the display on while this window is visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The static list holds a strong reference to this activity until onDestroy removes it.
        mActivityList.add(this);
    }
	
	public String getClassName() {
        return mClassName;
    }
	
	protected void checkNetWork(){
        if(!isNetworkAvailable()){
            // Passes false, so the extra hint text is shown along with the main message.
            showNetWorkErrorTips(false);
        }else{
            hideNetWorkErrorTips();
        }
    }
	
	protected void showLoadingProgress()
    {
	    View loadingProgressBar = mLoadingProgressBar;
        if(loadingProgressBar != null)
        {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
        View backgroundView = mBackgroudView;
        if(backgroundView != null)
        {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }
    
    protected void hideLoadingProgress()
    {
	    View loadingProgressBar = mLoadingProgressBar;
        if(loadingProgressBar != null)
        {
            loadingProgressBar.setVisibility(View.GONE);
        }
        View backgroundView = mBackgroudView;
        if(backgroundView != null)
        {
            backgroundView.setVisibility(View.GONE);
        }
    }

	protected void showToastTipsBottom(String tips) {
		showToastTipsBottom(tips, Toast.LENGTH_SHORT);
	}

	protected void showToastTipsTop(String tips) {
		showToastTipsTop(tips, Toast.LENGTH_SHORT);
	}

	protected void showToastTipsBottom(String tips, int duration){
		if(TextUtils.isEmpty(tips)) {
			return;
		}
		// The bottom toast is built once, with gravity BOTTOM|CENTER and a y offset of 150 px.
		// Later calls reuse it, replacing its view and duration each time.
		if(mBottomToast == null) {
			mBottomToast = Toast.makeText(getApplicationContext(), tips, duration);
			mBottomToast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 150);
		}

		// Padding and text size are looked up by resource name on every call, and a new TextView
		// is built each time.
		int toastPading = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_margin"));
		int toastTextSize = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_textsize"));
		TextView tv = new TextView(getApplicationContext());
		tv.setBackgroundColor(getResources().getColor(android.R.color.black));
		tv.setPadding(toastPading, toastPading, toastPading, toastPading);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(tips);
		mBottomToast.setView(tv);
		mBottomToast.setDuration(duration);
		mBottomToast.show();
	}

	protected void showToastTipsTop(String tips, int duration) {
		if(TextUtils.isEmpty(tips)){
			return;
		}
		if(mTopToast == null) {
			// Same reuse as the bottom toast, but placed 150 px from the top.
			mTopToast = Toast.makeText(getApplicationContext(), tips, duration);
			mTopToast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
		}

		int toastPading = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_margin"));
		int toastTextSize = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_textsize"));
		TextView tv = new TextView(getApplicationContext());
		tv.setBackgroundColor(getResources().getColor(android.R.color.black));
		tv.setPadding(toastPading, toastPading, toastPading, toastPading);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(tips);
		mTopToast.setView(tv);
		mTopToast.setDuration(duration);
		mTopToast.show();
	}

	protected void showToastTips(String tips)
    {
        // The one-argument form defaults to LENGTH_LONG at the top, while the two-argument form
        // defaults to the bottom.
        showToastTips(tips, Toast.LENGTH_LONG, Gravity.TOP);
    }
	
	protected void showToastTips(String tips, int duration){
	    showToastTips(tips, duration, Gravity.BOTTOM);
	}
	
	protected void showToastTips(String tips, int duration, int vAlignment){
		if(TextUtils.isEmpty(tips)){
			return;
		}
		    // A new toast is made on each call. Only the newest is kept in mToast, so
		    // cancelToastTips cannot reach earlier ones.
		    Toast toast = Toast.makeText(getApplicationContext(), tips, duration);
		int toastPading = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_margin"));
		int toastTextSize = getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(BaseActivity.this, "kttv_common_video_title_toast_textsize"));
		TextView tv = new TextView(getApplicationContext());
		tv.setBackgroundColor(getResources().getColor(android.R.color.black));
		tv.setPadding(toastPading, toastPading, toastPading, toastPading);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(tips);
		toast.setView(tv);
		// For showToastTips("x") the gravity is TOP|CENTER_HORIZONTAL with a 150 px vertical
		// offset.
		toast.setGravity(vAlignment | Gravity.CENTER_HORIZONTAL, 0, 150);
		toast.show();
		this.mToast = toast;
	}
	
	/**
	 * Cancels the newest one-shot toast and both reusable toasts. Each is checked for null because
	 * it exists only after its show method has run once.
	 */
	protected void cancelToastTips() {
		if (this.mToast != null) {
			this.mToast.cancel();
		}
		if(mBottomToast != null) {
			mBottomToast.cancel();
		}
		if(mTopToast != null) {
			mTopToast.cancel();
		}
	}
    
    /**
     * Empty hook that the refresh button calls; subclasses override it to retry loading.
     */
    protected void reLoad() {
	}
    //判断网络是否连接
    protected boolean isNetworkAvailable() {
        // Returns true only when an active network exists, reports itself available and is in the
        // CONNECTED state; every other case returns false.
        Context context = this.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity== null)
        {
            return false;
        }else
        {
            // 获取网络连接管理的对象  
            NetworkInfo info = connectivity.getActiveNetworkInfo();  
            if (info != null&&info.isAvailable())
                if(info.getState() == NetworkInfo.State.CONNECTED)  
                    return true;  
        }     
        return false;
    }
    
   //显示网络错误时的信息提示界面
    protected void showNetWorkErrorTips(boolean isSetingHide){
        // When isSetingHide is true, the extra text view is left as it is rather than shown. The
        // setting button is never shown here, although hideNetWorkErrorTips hides it.
        if(mNetWorkErrorTips != null){
            mNetWorkErrorTips.setVisibility(View.VISIBLE);
        }
        if(mTextView != null){
        	mTextView.setVisibility(View.VISIBLE);
        }
        if (!isSetingHide) {
	        if(mExtraTextView !=null){
	        	mExtraTextView.setVisibility(View.VISIBLE);
	        }
        }
        if(mRefreshButton !=null){
        	mRefreshButton.setVisibility(View.VISIBLE);
        	// Focus moves to the refresh button so a key press lands on it. Each call sets a new
        	// click listener that replaces the previous one.
        	mRefreshButton.requestFocus();
        	mRefreshButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				b_2.a(v);
    				reLoad();
    				b_2.a();
    			}
    		});
        }
    }
    //隐藏网络错误提示界面
    protected void hideNetWorkErrorTips(){
    	// Hides all five error panel views, including the setting button that the show method
    	// never touches.
    	if(mNetWorkErrorTips !=null){
    		mNetWorkErrorTips.setVisibility(View.GONE);
    	}
    	if(mTextView !=null){
    		mTextView.setVisibility(View.GONE);
    	}
    	if(mExtraTextView !=null){
    		mExtraTextView.setVisibility(View.GONE);
    	}
    	if(mRefreshButton !=null){
        	mRefreshButton.setVisibility(View.GONE);
        }
    	if(mSettingButton !=null){
    		mSettingButton.setVisibility(View.GONE);
        }
    }

    public void settingNetwork() {
        TVCommonLog.i(TAG, "settingNetwork");
        try {
            // Opens Wi-Fi settings by action string. Devices with no matching activity throw
            // ActivityNotFoundException, which is logged rather than allowed to crash the app.
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            TVCommonLog.e(TAG, "ActivityNotFoundException: " + e.getMessage());
        }
    }
    
    public void setBackground(Context context, View view){//根据主题背景修改
	      // The color is looked up by resource name through ResHelper; a null context or view
	      // makes this do nothing.
	      if(context!=null && view!=null){
	        view.setBackgroundColor(context.getResources().getColor(ResHelper.getColorResIDByName(context, "kttv_common_background_color")));
	      }
	 }
    
    /**
     * Empty hook that subclasses can override; nothing in this class calls it.
     */
    protected void updateEasterEggsHelper(int bi) {
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
	    super.onResume();
		// Logs once per return from the background, because the flag is reset here and is only
		// cleared again by onStop.
		if(!isActive){
            isActive = true;
            TVCommonLog.i(this.getClass().getSimpleName(), "App active from background, the local time is " + System.currentTimeMillis());
        }
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs after this activity has stopped. If another activity of this app is now on top, the
		// flag stays true.
		boolean appOnForeground = isAppOnForeground(getApplicationContext());
		if(!appOnForeground) {    //the app run in the background
            isActive = false;
            TVCommonLog.i(this.getClass().getSimpleName(), "App back to background, the local time is " + System.currentTimeMillis());
        }
	}
	
	@Override
    protected void onDestroy() {
	    //remove this activity from the activity stack
        mActivityList.remove(this);
        
        // The activity is removed from the static list before the superclass tears it down.
        super.onDestroy();
    }
}
