/*
 * Shows a QR code screen for VIP renewal driven by RenewController. ButterKnife binds the main
 * view and the error stub, after which the title and scan message are set and the controller is
 * started with the main view. The controller is released once, in onPause when finishing or in
 * onDestroy, and onDestroy also asks the account center for fresh VIP info.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.launcher.renew.RenewController;
import com.alvilin.launcher.widget.QRCodeViewLogin;
import com.alvilin.livevideo.widget.NetWorkErrorView;

public class VipRenewActivity extends Activity {
    private static final String TAG = "VipRenewActivity";

    private RenewController mRenewController;
    /**
     * Set after the first release so any later call to releaseRenew does nothing.
     */
    private boolean isDestroyed;

    /**
     * Filled by ButterKnife.bind through the generated binding class, so this field and mViewStub
     * cannot be private.
     */
    QRCodeViewLogin mMain;

    ViewStub mViewStub;

    private NetWorkErrorView mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_renew_activity_main);
        ButterKnife.bind(this);
        mMain.setTitle(getResources().getString(R.string.str_vip_renew_title));
        mMain.showScanState(getResources().getString(R.string.message_caontent));
        // The main view's touch mode is passed to the controller.
        mRenewController = new RenewController(mMain.isInTouchMode(), new RenewStateListener(this));
        mRenewController.start(mMain);
        mRenewController.setTag(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRenew();
        VideoAccountCenter.requestVipInfo("back_pressed_refresh");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing when finishing stops the controller before destruction; the onDestroy call
        // then returns early.
        if (isFinishing()) {
            releaseRenew();
        }
    }

    private void releaseRenew() {
        if(isDestroyed) {
            return;
        }
        if (mRenewController != null) {
            mRenewController.release();
        }
        isDestroyed = true;
    }


    final void initErrorView() {
        try {
            // If inflation throws, the error is swallowed and mErrorView keeps its previous value,
            // so an earlier view is shown again.
            mErrorView = (NetWorkErrorView) mViewStub.inflate();
        } catch (Exception e) {
        }
        if (mErrorView != null) {
            mErrorView.show();
            mErrorView.setClickListener(new ErrorReloadListener(this));
        }
    }
}
