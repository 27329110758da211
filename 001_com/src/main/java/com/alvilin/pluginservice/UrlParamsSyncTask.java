/*
 * Runnable that reloads the local URL params through UrlParamsManager; the binder passed in is not
 * kept.
 */
package com.alvilin.pluginservice;

import com.alvilin.critical.urlparams.UrlParamsManager;

class UrlParamsSyncTask
  implements Runnable
{
  UrlParamsSyncTask(PluginServiceBinder binder) {}
  
  @Override
  public void run()
  {
    UrlParamsManager.loadLocalParams();
  }
}
