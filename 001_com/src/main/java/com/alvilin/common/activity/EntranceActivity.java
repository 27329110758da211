/*
 * Abstract base for screens that may be the app's entry point. handlerIntent sets mIsEntrance from
 * intent extras in onCreate and onNewIntent. Entrance screens request permissions, register for
 * upgrade callbacks and, on back, close every activity and destroy the backend. A custom
 * network-change broadcast and each resume feed onNetWorkChange, and a disconnect tip appears
 * while the app is in the foreground. Upgrade info is posted to the UI thread as an
 * UpgradeInfoTask, and the dialogs send the user's choice to UpgradeManager and clear the sticky
 * upgrade notification.
 */
package com.alvilin.common.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.widget.UpgradeDialog;
import com.alvilin.livevideo.R;
import com.alvilin.upgrade.widget.FullScreenUpgradeDialog;
import app.core.permission.PermissionUtil;
import app.upgrade.UpgradeManager;
import app.upgrade.model.UpgradeInfo;

import java.util.List;

public abstract class EntranceActivity extends AlvilinActivity 
		implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, 
		FullScreenUpgradeDialog.OnStartUpgradeListener, UpgradeManager.UpgradeCallback {
	private static final String TAG = "EntranceActivity";
	
	/**
	 * When this extra is true, mIsEntrance becomes false whatever the entrance extra says.
	 */
	public static final String KEY_START_FROM_MAINACTIVITY = "intent.extra.STARTFROMMAINACTIVITY";

	/**
	 * Recomputed from the intent by handlerIntent before onCreate reads it.
	 */
	protected boolean mIsEntrance = true;
	protected boolean mActivityDestroyFlag = false;
	
	/**
	 * notify upgrade notification flag
	 */
	private boolean mNotifedUpgrade = false;
	
	/**
	 * Registered in onCreate, then unregistered and nulled in onDestroy.
	 */
	private BroadcastReceiver mNetworkStateReceiver;
	
	/**
	 * Created on the first full-screen show and reused after that. onDestroy releases it.
	 */
	private FullScreenUpgradeDialog mFullScreenDialog;
	
	/**
	 * Package-private so UpgradeConfirmListener can dismiss it.
	 */
	UpgradeDialog mUpgradeDialog;

	/**
	 * Set only when the activity is an entrance.
	 */
	private PermissionUtil mPermissionUtil;
	
	/**
	 * Listens for an app-defined action, separate from the system connectivity receiver in
	 * AlvilinActivity.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("alvilin.intent.action.NETWORK_CHANGE");
		mNetworkStateReceiver = new NetworkStateReceiver(this);
		registerReceiver(mNetworkStateReceiver, filter);
	}
	
	/**
	 * On disconnect, the tip uses the quit wording for entrance screens, then subclasses get
	 * false. Otherwise they get true.
	 */
	private void checkNetwork() {
		if (!SystemUtil.isNetworkConnected(this)) {
			launchNetworkPrompt(mIsEntrance);
			onNetWorkChange(false);
		} else {
			onNetWorkChange(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the mIsEntrance check below, because it recomputes the flag from the
		// launch intent.
		handlerIntent(getIntent());
		if (mIsEntrance) {
            mPermissionUtil = PermissionUtil.getInstance();
            mPermissionUtil.init(this);
            mPermissionUtil.check();

            // The result comes back through onRequestPermissionsResult, which forwards it to the
            // same PermissionUtil.
            mPermissionUtil.requestPermission(1);
			UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
			// getInstance may return null. onDestroy undoes this registration.
			if (upgradeManager != null) {
				upgradeManager.registerUpgradeCallback(this);
			}
		}
		initReceiver();
		checkNetworkType(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// Only re-evaluates mIsEntrance, and getIntent() still returns the launch intent.
		handlerIntent(intent);
	}

	@Override
	protected void onBindBackendService() {
		LogUtil.i(TAG, "onBindBackendService >>>>> " + mNotifedUpgrade);
		// Only NewUiMainActivity instances post the notice. Example: a first bind without upgrade
		// info removes the sticky and leaves the flag false. A later bind with info posts it and
		// sets the flag, so further binds do nothing.
		if (this instanceof NewUiMainActivity && !mNotifedUpgrade) {
			final UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
			if (upgradeManager != null && upgradeManager.hasUpgradeInfo()) {
				NotificationDispatcher.putSticky(
						"alvilin.intent.action.UPGRADE_NOTIFICATION",
						new Bundle());
				mNotifedUpgrade = true;
			} else {
				NotificationDispatcher.removeSticky(
						"alvilin.intent.action.UPGRADE_NOTIFICATION");
			}
		}
	}

	/**
	 * The entrance extra defaults to true. A null intent leaves the current value.
	 */
	protected void handlerIntent(Intent intent) {
		if(null != intent) {
			mIsEntrance = intent.getBooleanExtra("intent.extra.is_entrance_activity", true);
			if (intent.getBooleanExtra(KEY_START_FROM_MAINACTIVITY, false)) {
				mIsEntrance = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Entrance screens skip AlvilinActivity's back handling, including its path statistics,
		// and shut down the whole app instead.
		if (mIsEntrance) {
			finishAll();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Failures while closing activities or the backend are printed and not thrown.
	 */
	public void finishAll() {
		try {
			AlvilinApplication.finishAllActivities();
			AlvilinApplication.getBackend().destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityDestroyFlag = true;
		if(null != mPermissionUtil){
            mPermissionUtil.release();
        }
		// The null check mirrors onCreate, so non-entrance screens pass through safely.
		UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
		if (upgradeManager != null) {
			upgradeManager.unregisterUpgradeCallback(this);
		}
		unregisterReceiver(mNetworkStateReceiver);
		mNetworkStateReceiver = null;
		if (mFullScreenDialog != null) {
			mFullScreenDialog.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any leftover tip before checkNetwork may show a new one.
		TipPopupManager.dismissTip();
		checkNetwork();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TipPopupManager.dismissTip();
	}

	public void onNetWorkChange(boolean networkConnected) {
	}

	/**
	 * Public relay into the onNetWorkChange subclass hook.
	 */
	public void onNetWorkChangeListener(boolean networkConnected) {
		onNetWorkChange(networkConnected);
	}

	/**
	 * Reads the top activity of the first running task. It returns an empty string when the
	 * manager, task list, task or component is null.
	 */
	private String getTopPackageName() {
		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		if(null != am) {
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			if(null != runningTasks) {
				ActivityManager.RunningTaskInfo runningTask = runningTasks.get(0);
				if(null != runningTask){
					ComponentName componentName = runningTask.topActivity;
					if(null != componentName){
						return componentName.getPackageName();
					}
				}
			}
		}
		return "";
	}

	private boolean isRunningForeground () {
		String packageName = this.getPackageName();
		String topActivityPackageName = getTopPackageName();
		LogUtil.i(TAG, "packageName=" + packageName + ",topActivityPackageName=" + topActivityPackageName);
		// Uses a prefix match. For example, own package "a.b" and top "a.b.c" count as foreground,
		// and an empty value on either side counts as background.
		if(StringUtil.isEmpty(packageName) || StringUtil.isEmpty(topActivityPackageName)
				|| !topActivityPackageName.startsWith(packageName)) {
			LogUtil.i(TAG, "---> isRunningBackGround");
			return false;
		}
		LogUtil.i(TAG, "---> isRunningForeGround");
		return true;
	}

	/**
	 * needQuit picks the message. Nothing is shown while another app is on top.
	 */
	final void launchNetworkPrompt(boolean needQuit) {
		if(isRunningForeground()){
			TipPopupManager.showTip(getWindow().getDecorView(),
					needQuit ? 
							R.string.network_disconnect_1 : R.string.network_disconnect_2);
		}
	}

	@Override
	public void onHasUpgrade(UpgradeInfo upgradeInfo) {
		// A null info is ignored. The fields are copied and the dialog work is posted to the UI
		// thread, whatever thread the callback uses.
		if (upgradeInfo == null){
			return;
		}
		final boolean isForce = upgradeInfo.force;
		final boolean isFullScreen = upgradeInfo.fullscreen;
		final String versionName = upgradeInfo.title;
		final String readme = upgradeInfo.readme;
		final String url = upgradeInfo.backgroundFile;
		runOnUiThread(new UpgradeInfoTask(this, isFullScreen, 
				versionName, url, isForce, readme));
	}
	
	final void showFullScreenUpgradeDialog(String versionName,
			String readme, boolean isForce, String picPath) {
		try {
			Log.v("EntranceActivity", 
					"showUpgradeView >>>>>>>>>>> ");
			// Listeners are attached only at creation. Later calls just replace the info and show
			// the dialog again.
			if (mFullScreenDialog == null) {
				mFullScreenDialog = 
						new FullScreenUpgradeDialog(this);
				mFullScreenDialog.setOnDismissListener(this);
				mFullScreenDialog.setOnShowListener(this);
				mFullScreenDialog.setOnStartUpgradeListener(this);
			}
			mFullScreenDialog.setUpgradeInfo(isForce, 
					readme, versionName, picPath);
			mFullScreenDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	final void showUpgradeDialog(String versionName, String readme) {
		try {
			// The dialog is reused, and new confirm and cancel listeners are bound on every call.
			if (mUpgradeDialog == null) {
				mUpgradeDialog = new UpgradeDialog(this);
			}
			mUpgradeDialog.setDialogTitle(versionName);
			mUpgradeDialog.setInfo(readme);
			mUpgradeDialog.setOkeyButtonTitle(R.string.upgrade_now);
			mUpgradeDialog.setCancelButtonTitle(R.string.upgrade_a_week_late);
			mUpgradeDialog.setOkeyAndCancelListener(
					new UpgradeConfirmListener(this), 
					new UpgradeCancelListener(this));
			mUpgradeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onUpgradeDialogShowing() {
	}

	protected void onUpgradeDialogDismiss() {
		
	}

	final void clearUpgradeNotify() {
		NotificationDispatcher.removeSticky(
				"alvilin.intent.action.UPGRADE_NOTIFICATION");
	}

	/**
	 * Only the full-screen dialog registers this activity as its show listener, so the hook
	 * follows that dialog.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		onUpgradeDialogShowing();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		onUpgradeDialogDismiss();
	}

	/**
	 * Full-screen dialog path: starts the user upgrade and clears the sticky notice, and errors
	 * are printed.
	 */
	@Override
	public void onStartUpgrade() {
		try {
			final UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
			if (upgradeManager != null) {
				upgradeManager.startUpgradeByUser();
			}
			this.clearUpgradeNotify();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
