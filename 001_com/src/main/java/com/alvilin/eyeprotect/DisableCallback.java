package com.alvilin.eyeprotect;

import android.os.RemoteException;

import com.alvilin.backend.EyeProtectCallback;

class DisableCallback extends EyeProtectCallback.Stub {
 final EyeProtectDisableActivity activity;
 DisableCallback(EyeProtectDisableActivity activity) {
   this.activity = activity;
 }

  @Override
  public void onReset() throws RemoteException {

  }

  @Override
  public void onTimerStart(int type, long remindTime) throws RemoteException {

  }

  @Override
  public void onTimerStop(int type, long remindTime) throws RemoteException {

  }

  /**
   * Arrives over binder, off the UI thread. Posting MSG_FINISH_SELF (0) makes finishing run on the
   * handler's thread. All other events are ignored.
   */
  @Override
  public void onStop2() throws RemoteException {
    activity.mUiHandler.sendEmptyMessage(0);
  }

  @Override
  public void onStart2() throws RemoteException {

  }
}
