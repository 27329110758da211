/*
 * Base activity for the launcher's screens. It links each instance to the application's activity
 * registry, the analytics sessions and a network watcher, and it checks for app updates. A boolean
 * extra, read in onCreate and onNewIntent, decides whether the instance acts as the entrance. Only
 * an entrance schedules the delayed update check, opens the network screen with the first-prompt
 * flag, and needs a second Back press while the exit popup shows. Subclasses only supply the view
 * the exit popup anchors to.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.NetworkMonitor;
import com.alvilin.common.widget.ToastHelper;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.util.UpdateHelper;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.AlvilinApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public abstract class EntranceActivity extends Activity implements NetworkMonitor.NetworkStateListener {

    private NetworkMonitor lifecycleHelper;
    private PopupWindow exitPopup;
    
    /**
     * Defaults to true, so an activity started without the extra is treated as the entrance.
     */
    private boolean isEntrance = true;
    private Handler updateCheckHandler;
    /**
     * Set in onDestroy and read by the update callback, so a late update result does not create a
     * dialog for a finished activity.
     */
    boolean destroyed = false;
    UpdateHelper updateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AlvilinApplication) getApplication()).registerActivity(this);
        // Read before the update check below, because isEntrance decides whether that check is
        // scheduled at all.
        readEntranceExtra(getIntent());
        lifecycleHelper = new NetworkMonitor(this, this);
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
        // Two minutes, given in milliseconds.
        MobclickAgent.setSessionContinueMillis(2 * 60 * 1000);

        // check update
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int errorCode, UpdateResponse updateResponse) {
                switch (errorCode) {
                case 0:
                    // An errorCode of 0 is the only case that shows anything; every other code is
                    // ignored.
                    if (!destroyed) {
                        updateHelper = new UpdateHelper();
                        updateHelper.show(EntranceActivity.this, updateResponse);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        UrlParamsModel.initLocalDefaultParams(this);
        if (isEntrance) {
            // delayed update check for the entrance activity
            updateCheckHandler = new Handler();
            // The delay is 30000 ms, so the check runs 30 seconds after creation unless onDestroy
            // removes it first.
            updateCheckHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    UmengUpdateAgent.update(EntranceActivity.this);
                }
            }, 30000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only refreshes the entrance flag; the delayed update check is decided once in onCreate
        // and is not rescheduled here.
        readEntranceExtra(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SystemUtil.isNetworkConnected(this)) {
            // An entrance activity opens the network screen with first_network_prompt true. A loss
            // reported later through onNetworkStateChanged passes false.
            startNetworkActivity(isEntrance);
        } 
        MobclickAgent.onResume(this);
        ((AlvilinApplication) getApplication()).moveActivityToTop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AlvilinApplication) getApplication()).unregisterActivity(this);
        // Set first, so an update result arriving after this point skips creating a new helper.
        destroyed = true;
        if (updateCheckHandler != null) {
            // Passing null removes every pending callback on this handler, including the 30-second
            // update check.
            updateCheckHandler.removeCallbacksAndMessages(null);
        }
        if (updateHelper != null) {
            updateHelper.dismiss();
        }
        lifecycleHelper.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the entrance, the first Back press shows the exit prompt and consumes the key. A
        // second press while that popup is still showing falls through to the default Back
        // handling. A non-entrance activity never intercepts Back.
        if (isEntrance && keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPopup == null || !exitPopup.isShowing()) {
                exitPopup = ToastHelper.show(getAnchorView(), R.string.exit_prompt);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChanged(boolean online) {
        // Only a loss of connection opens the network screen; regaining it does nothing here.
        if (!online) {
            startNetworkActivity(false);
        }
    }

    private void readEntranceExtra(Intent intent) {
        // The current value is the default, so an intent without the extra keeps whatever flag the
        // activity already had.
        isEntrance = intent.getBooleanExtra("intent.extra.is_entrance_actvitiy", isEntrance);
    }

    private void startNetworkActivity(boolean firstNetworkPrompt) {
        Intent intent = new Intent(this, NetworkActivity.class);
        intent.putExtra("intent.extra.first_network_prompt", firstNetworkPrompt);
        SystemUtil.startActivity(this, intent);
    }

    /**
     * Anchor for the exit popup; called each time Back creates a new popup.
     */
    public abstract View getAnchorView();
}
