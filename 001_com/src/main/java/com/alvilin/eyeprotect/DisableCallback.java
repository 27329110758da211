package com.alvilin.eyeprotect;

import android.os.RemoteException;

import com.alvilin.backend.EyeProtectCallback;

class DisableCallback extends EyeProtectCallback.Stub {
 final EyeProtectDisableActivity activity;
 DisableCallback(EyeProtectDisableActivity activity) {
   this.activity = activity;
 }

  @Override
  public void onEnable() throws RemoteException {

  }

  @Override
  public void onTimedChange(int type, long remindTime) throws RemoteException {

  }

  @Override
  public void onTimedReset(int type, long remindTime) throws RemoteException {

  }

  /**
   * Arrives over binder, off the UI thread. Eye protect was disabled: posting MSG_FINISH_SELF (0) makes finishing run on the
   * handler's thread. All other events are ignored.
   */
  @Override
  public void onDisable() throws RemoteException {
    activity.mUiHandler.sendEmptyMessage(0);
  }

  @Override
  public void onStart2() throws RemoteException {

  }

  @Override
  public void onStateChanged(boolean ev, String extra) throws RemoteException {

  }

  @Override
  public void onExit() throws RemoteException {

  }
}
