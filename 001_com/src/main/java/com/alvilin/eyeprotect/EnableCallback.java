/*
 * Binder callback that EyeProtectEnableActivity registers with the backend service. Every event
 * method is empty, so backend events are received and ignored. The constructor takes the activity
 * but keeps no reference to it.
 */
package com.alvilin.eyeprotect;

import android.os.RemoteException;

import com.alvilin.backend.EyeProtectCallback;

class EnableCallback extends EyeProtectCallback.Stub {
 EnableCallback(EyeProtectEnableActivity activity) {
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

  @Override
  public void onDisable() throws RemoteException {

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
