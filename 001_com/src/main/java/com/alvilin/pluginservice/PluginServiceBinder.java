/*
 * Binder stub through which remote callers drive the service's PluginController. Each controller
 * call forwards to service.controller when it is set, so calls after dispose do nothing until
 * restart builds a new controller. Other calls start a URL params reload on a new thread, sync
 * online params, or store a remote time callback in TimeService.
 */
package com.alvilin.pluginservice;

import android.os.RemoteException;

import app.time.RemoteTime;
import app.time.TimeService;

import com.alvilin.critical.params.OnlineParamsManager;

class PluginServiceBinder
  extends IPluginService.Stub
{
  /**
   * The controller is read through this on every call, so dispose and restart take effect for
   * later calls.
   */
  final PluginService service;
  
  PluginServiceBinder(PluginService service)
  {
    this.service = service;
  }
  
  @Override
  public void addListener(String key, IPluginCallback listener)
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.addListener(key, listener);
    }
  }
  
  @Override
  public void removeListener(String key, IPluginCallback listener)
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.removeListener(key, listener);
    }
  }
  
  @Override
  public void refreshUrlParams()
    throws RemoteException
  {
    // A fresh thread lets the binder call return without waiting for the local params to load.
    new Thread(new UrlParamsSyncTask(this)).start();
  }
  
  @Override
  public void resumeUpdate()
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.resumeUpdate();
    }
  }
  
  @Override
  public void resumeCleaning()
    throws RemoteException
  {
    if (this.service.controller != null) {
      // resumeCleaning maps to the full trigger, which also reposts message 4 after a first pass.
      this.service.controller.triggerFullClean();
    }
  }
  
  @Override
  public void pauseUpdate()
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.pauseUpdate();
    }
  }
  
  @Override
  public void startUpdate(String name)
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.startUpdate(name);
    }
  }
  
  @Override
  public void start()
    throws RemoteException
  {
    if (this.service.controller != null) {
      this.service.controller.triggerClean();
    }
  }
  
  @Override
  public void dispose()
    throws RemoteException
  {
    if (this.service.controller != null) {
      // release stops the controller's looper; clearing the field makes the forwarding methods
      // skip later calls.
      this.service.controller.release();
      this.service.controller = null;
    }
  }
  
  @Override
  public void restart()
    throws RemoteException
  {
    // Disposing first stops the old controller's looper before the new one starts its own thread.
    dispose();
    // As onCreate and onStartCommand do: a new controller, whose first clean pass is followed by
    // the update check.
    this.service.controller = new PluginController(this.service);
    this.service.controller.triggerClean();
  }
  
  @Override
  public void syncOnlineParams()
    throws RemoteException
  {
    OnlineParamsManager.syncOnlineParams();
  }
  
  @Override
  public void registerCallback(RemoteTime remoteTime)
    throws RemoteException
  {
    // The remote time object is stored statically in TimeService.
    TimeService.setRemoteTime(remoteTime);
  }
}
