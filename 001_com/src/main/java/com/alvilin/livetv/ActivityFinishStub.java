/*
 * Binder push-callback stub that finishes the given TvUiActivity on every onPushState call,
 * whatever the state value.
 */
package com.alvilin.livetv;

import android.os.RemoteException;

import com.alvilin.backend.WeixinPushCallback;

class ActivityFinishStub extends WeixinPushCallback.WeixinPushCallbackStub {
    final TvUiActivity activity;

    ActivityFinishStub(TvUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPushState(boolean state) throws RemoteException {
        activity.finish();
    }
}
