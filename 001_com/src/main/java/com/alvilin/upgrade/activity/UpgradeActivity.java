/*
 * Shows an upgrade prompt built from the launching intent's extras and hands the button click to a
 * bound upgrade service. onCreate reads the extras, fills the UpgradeView and starts binding. The
 * connection callback stores the service stub, which onClick and unbindUpgradeService check for
 * null before use. When the backend service hook runs, the same intent's extras go to
 * AboutUsActivity and an upgrade-notification action is sent. With the force flag set, back
 * presses are ignored, so the back key cannot dismiss the screen.
 */
package com.alvilin.upgrade.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.launcher.AboutUsActivity;
import com.alvilin.livevideo.R;
import com.alvilin.upgrade.IUpgradeService;
import com.alvilin.upgrade.widget.UpgradeView;

/**
 * 升级提示界面：显示新版本信息，点击按钮后交由升级服务处理
 */
public class UpgradeActivity extends AlvilinActivity implements View.OnClickListener {
    private static final String TAG = "UpgradeActivity";
    /**
     * Set from the force_upgrade extra and false when the intent or that extra is absent.
     */
    private boolean mForceUpgrade;
    private UpgradeView mUpgradeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String bgPath = null;
        String bgDivider = null;
        String upgradeInfo = null;
        // A null intent leaves all three strings null and the force flag false, and the view is
        // still populated with those nulls.
        if (intent != null) {
            mForceUpgrade = intent.getBooleanExtra("force_upgrade", false);
            bgPath = intent.getStringExtra("background_file");
            bgDivider = intent.getStringExtra("version");
            upgradeInfo = intent.getStringExtra("upgradeInfo");
        }
        setContentView(R.layout.upgrade_layout);
        mUpgradeView = (UpgradeView) findViewById(R.id.upgrade_view);
        mUpgradeView.setOnClickListenerForButton(this);
        mUpgradeView.setUpgradeInfo(bgPath, bgDivider, upgradeInfo);
        // Binding is asynchronous, so mUpgradeService stays null until onServiceConnected runs,
        // and clicks before then do nothing.
        bindUpgradeService();
    }
    
    @Override
    public void onBackPressed() {
        if (mForceUpgrade) {
            Log.v(TAG, "force upgrade , do nothing >>>>>");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the view's resources first, then drops the service binding.
        mUpgradeView.release();
        unbindUpgradeService();
    }

    @Override
    public boolean allowHotTvPushMessage() {
        return false;
    }
    
    /*******************************************************************
     **************************Upgrade Service************************
     *******************************************************************/
    private IUpgradeService mUpgradeService = null;
    private ServiceConnection mUpgradeConnection = new ServiceConnection() {

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the stub makes onClick skip its call and unbindUpgradeService skip
            // unbinding after a disconnect.
            mUpgradeService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the IUpgradeService interface that onClick
            // calls.
            mUpgradeService = IUpgradeService.UpgradeServiceStub.asInterface(service);
        }
    };
    
    private void bindUpgradeService() {
        Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.UPGRADESERVER");
        // Limiting the intent to this app's package makes the implicit action resolve only to a
        // service inside it.
        intent.setPackage(getPackageName());
        bindService(intent, mUpgradeConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUpgradeService() {
        try {
            // Unbinding happens only after a connection has delivered a stub, and any exception
            // from unbindService is logged, not rethrown.
            if (null != mUpgradeService) {
                unbindService(mUpgradeConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        try {
            Log.v(TAG, "upgrade service >>> " + mUpgradeService);
            if (null != mUpgradeService) {
                // The remote call can throw RemoteException, which is only logged, so a failed
                // check leaves the screen as it is.
                mUpgradeService.checkUpdate();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onBindBackendService() {
        Intent intent = getIntent();
        if (intent != null) {
            // Passes the "version" extra as the new version and the "md5" extra as the checksum.
            notifyUpgrade(intent.getStringExtra("version"),intent.getStringExtra("upgradeInfo"), intent.getStringExtra("md5"));
        }
    }
    
    private void notifyUpgrade(String newVersion, String upgradeInfo, String md5) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("state", true);
            // The notification action is skipped when the backend service is null, but
            // AboutUsActivity still receives the version, info and checksum.
            if (mBackendService != null) {
                mBackendService.sendAction("alvilin.intent.action.UPGRADE_NOTIFICATION", bundle);
            }
            AboutUsActivity.setUpgradeInfo(newVersion, upgradeInfo, md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
