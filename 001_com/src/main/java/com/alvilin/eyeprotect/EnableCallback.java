package com.alvilin.eyeprotect;

import android.os.RemoteException;

import com.alvilin.backend.EyeProtectCallback;

/**
 * The activity argument is not kept and every event is ignored. The enable page closes itself
 * after the click instead.
 */
class EnableCallback extends EyeProtectCallback.Stub {
 EnableCallback(EyeProtectEnableActivity activity) {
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

  @Override
  public void onStop2() throws RemoteException {

  }

  @Override
  public void onStart2() throws RemoteException {

  }
}
