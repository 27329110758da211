/*
 * Runs clean passes and plugin downloads for the plugin service on its own handler thread. A pass
 * asks PluginUpdateApi for a clean config, which onResponse parses with Gson and answers by
 * posting message 2. processCleanConfig then runs the local data-clean tasks and prepares the
 * clean plugin, downloading any of its tasks not already on the device. The download callbacks
 * take finished tasks out of the downloading and ready maps. cleanOutdatedPlugin loads the
 * installed plugin class by reflection and runs it once per task md5, tracked by CleanMarker, and
 * scheduleClean re-arms message 1 after cleanInterval. Listeners registered per key are called
 * through notifyListeners.
 */
package com.alvilin.pluginservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.plugincenter.service.cleaner.AbstractCleaner;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.plugincenter.service.updater.PluginUpdater;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.alvilin.plugincenter.service.updater.model.PluginUpdateTask;
import com.alvilin.plugincenter.service.downloader.DownloaderFactory;
import com.alvilin.pluginservice.cleaner.DataCleaner;
import com.alvilin.pluginservice.config.CleanConfig;
import com.alvilin.pluginservice.config.ClearConfigItem;
import com.alvilin.pluginservice.marker.CleanMarker;

import app.brand.zone.PluginUpdateApi;
import app.plugin.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginController
  implements AbstractDownloader.DownloadCallback, PluginUpdateApi.Callback
{
  /**
   * Delay in milliseconds before the next message 1: 1800000 ms is 30 minutes. It is static, so
   * setCleanInterval changes it for every controller.
   */
  private static int cleanInterval = 1800000;
  /**
   * Replaced by each response that onResponse parses; null until the first one arrives.
   */
  private CleanConfig cleanConfig;
  Context context;
  private AbstractDownloader downloader;
  /**
   * Tasks keyed by name: downloading holds tasks the downloader accepted, ready holds tasks found
   * already present, and a download callback removes a task from whichever map has it.
   */
  private Map<String, PluginUpdateTask> downloading;
  private Handler handler;
  /**
   * Created on the first addListener and null until then.
   */
  private Map<String, List<IPluginCallback>> listenersByKey;
  private Map<String, PluginUpdateTask> ready;
  /**
   * Set by the first scheduleClean, which is the only place that sends message 4 unconditionally;
   * afterwards triggerFullClean may resend it.
   */
  private boolean cleanFinished = false;
  /**
   * True from a trigger posting an immediate message 1 until scheduleClean clears it, so repeated
   * triggers in between queue nothing more.
   */
  private boolean cleanScheduled = false;
  private AbstractUpdater updater;
  
  public PluginController(Context context)
  {
    this.context = context;
    this.downloader = DownloaderFactory.getDownloader(context);
    this.downloading = new ConcurrentHashMap<>();
    this.ready = new ConcurrentHashMap<>();
    // A dedicated thread, so the work the handler does runs off the thread that built the
    // controller.
    HandlerThread thread = new HandlerThread("plugin_controller_thread");
    thread.start();
    this.handler = new PluginControllerHandler(this, thread.getLooper());
  }
  
  /**
   * Builds the updater on the first call and links it back to this controller, then starts it.
   * Errors are printed and swallowed.
   */
  final void checkPluginUpdate()
  {
    LogUtil.d("PluginController", "checkPluginUpdate");
    if (this.updater == null) {
      this.updater = new PluginUpdater(this.context, this.downloader);
      this.updater.setPluginController(this);
    }
    try
    {
      this.updater.start();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Runs the clean plugin at most once per task md5: an empty md5 or one CleanMarker already holds
   * skips the run. The marker is written only after clean() returns normally, so a throwing clean
   * is tried again on a later pass. scheduleClean runs in every case.
   */
  final void cleanOutdatedPlugin()
  {
    try
    {
      // A null anywhere in this chain throws, which the outer catch absorbs, and scheduling still
      // follows.
      String md5 = this.cleanConfig.getCleanPlugin().getTask().getMd5();
      if ((!StringUtil.isEmpty(md5)) && (!CleanMarker.isCleaned(this.context, md5)))
      {
        Context context = this.context;
        AbstractCleaner cleaner;
        try
        {
          Class<?> cleanerClass = PluginManager.loadPluginClass(context, "alvilin_clean_plugin");
          if (cleanerClass != null) {
            // The loaded class must have a public constructor taking a Context.
            cleaner = (AbstractCleaner) cleanerClass.getConstructor(Context.class).newInstance(context);
          } else {
            cleaner = null;
          }
        }
        catch (Throwable e)
        {
          e.printStackTrace();
          cleaner = null;
        }
        if (cleaner != null)
        {
          cleaner.clean();
          CleanMarker.markCleaned(this.context, md5);
        }
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    scheduleClean();
  }
  
  /**
   * Local clean tasks run first, and their failure does not stop the plugin step. When the config
   * names a clean plugin, the method returns without scheduleClean and leaves the end of the pass
   * to the download callbacks or message 3. A null config, or one with no clean plugin, falls
   * through to scheduleClean.
   */
  final void processCleanConfig()
  {
    try
    {
      if (this.cleanConfig != null)
      {
        List<ClearConfigItem> cleanTasks = this.cleanConfig.getCleanTasks();
        if (!CollectionUtil.isEmpty(cleanTasks))
        {
          try
          {
            new DataCleaner(this.context).clean(cleanTasks);
            LogUtil.d("PluginController", "do local clean");
          }
          catch (Throwable e)
          {
            e.printStackTrace();
          }
        }
        PluginInfo cleanPlugin = this.cleanConfig.getCleanPlugin();
        if (cleanPlugin != null)
        {
          cleanPlugin.init(this.context, "common");
          // The stored info is read under the same name that cleanOutdatedPlugin uses to load the
          // class.
          cleanPlugin.setPlugin(PluginManager.getPluginInfoFromPrefs(this.context, "alvilin_clean_plugin"));
          // When isReady holds, each task is either treated as present or handed to the
          // downloader; otherwise message 3 is posted at once.
          if (cleanPlugin.isReady())
          {
            for (PluginUpdateTask task : cleanPlugin.getTasks())
            {
              // Already available locally: treat it as downloaded
              if (PluginManager.ensurePluginReady(this.context, task))
              {
                // onDownloadSuccess looks the task up in ready, so this put is what lets the
                // direct call below find and complete it.
                this.ready.put(task.getName(), task);
                task.setUpdating(false);
                onDownloadSuccess(task.getName());
                continue;
              }
              // A task the downloader refuses is not tracked, so a later callback naming it
              // returns early.
              if (this.downloader.start(task, this)) {
                this.downloading.put(task.getName(), task);
              }
            }
          }
          else
          {
            getHandler().sendEmptyMessage(3);
          }
          return;
        }
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    scheduleClean();
  }
  
  /**
   * removeMessages before the delayed send leaves a single pending message 1; with the default
   * interval the next pass comes 30 minutes later.
   */
  private void scheduleClean()
  {
    if (!this.cleanFinished)
    {
      getHandler().sendEmptyMessage(4);
      this.cleanFinished = true;
    }
    getHandler().removeMessages(1);
    getHandler().sendEmptyMessageDelayed(1, cleanInterval);
    this.cleanScheduled = false;
    LogUtil.d("PluginController", "clean finished.");
  }
  
  /**
   * Builds a handler on a new thread when the field is null.
   */
  final Handler getHandler()
  {
    if (this.handler == null)
    {
      HandlerThread thread = new HandlerThread("plugin_controller_thread");
      thread.start();
      this.handler = new PluginControllerHandler(this, thread.getLooper());
    }
    return this.handler;
  }
  
  /**
   * Drops every pending message and quits the looper unless it is the main one.
   */
  public void release()
  {
    Handler handler = this.handler;
    if (handler != null)
    {
      handler.removeCallbacksAndMessages(null);
      Looper looper = this.handler.getLooper();
      if ((looper != null) && (!looper.equals(Looper.getMainLooper()))) {
        looper.quit();
      }
    }
  }
  
  /**
   * Like triggerClean, and once a first pass has finished it also reposts message 4 at once,
   * replacing any pending one.
   */
  public void triggerFullClean()
  {
    if (!this.cleanScheduled)
    {
      getHandler().removeMessages(1);
      getHandler().sendEmptyMessage(1);
      this.cleanScheduled = true;
    }
    if (this.cleanFinished)
    {
      getHandler().removeMessages(4);
      getHandler().sendEmptyMessage(4);
    }
  }
  
  /**
   * Looks in downloading first, then ready; a name in neither is ignored. A failure of a task
   * belonging to the current config's clean plugin, while that plugin is not ready, ends the pass
   * through scheduleClean.
   */
  @Override
  public void onDownloadFailed(String name, int errorCode)
  {
    try
    {
      PluginUpdateTask task = this.downloading.remove(name);
      if (task == null) {
        task = this.ready.remove(name);
      }
      if (task == null) {
        return;
      }
      task.setUpdating(false);
      PluginInfo pluginInfo = task.getPlugin();
      LogUtil.d("PluginController", "on download failed :" + name + ", errorCode = " + errorCode);
      // The == compares identity, so only tasks created from the current cleanConfig object match;
      // tasks from a config that has since been replaced do not.
      if ((pluginInfo != null) && (!pluginInfo.isReady()) && (this.cleanConfig != null) && (this.cleanConfig.getCleanPlugin() == pluginInfo)) {
        scheduleClean();
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Looks in ready first, the reverse of onDownloadFailed, and completes the task before clearing
   * its updating flag.
   */
  @Override
  public void onDownloadSuccess(String name)
  {
    try
    {
      PluginUpdateTask task = this.ready.remove(name);
      if (task == null) {
        task = this.downloading.remove(name);
      }
      if (task == null) {
        return;
      }
      task.complete();
      task.setUpdating(false);
      PluginInfo pluginInfo = task.getPlugin();
      LogUtil.d("PluginController", "on donwload success :" + name);
      // When the finished task belongs to the current clean plugin and that plugin is not yet
      // ready, the plugin is installed and message 3 is posted.
      if ((pluginInfo != null) && (!pluginInfo.isReady()) && (this.cleanConfig != null) && (this.cleanConfig.getCleanPlugin() == pluginInfo) && (this.cleanConfig.getCleanPlugin().getTask() != null))
      {
        this.cleanConfig.getCleanPlugin().install(this.context);
        getHandler().sendEmptyMessage(3);
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onResponse(int code, String response)
  {
    // Only code -1 is acted on; any other code returns without parsing or rescheduling.
    if (code == -1)
    {
      try
      {
        if (!StringUtil.isEmpty(response))
        {
          // An empty response or a Gson failure falls through to the failure branch, which ends
          // the pass with scheduleClean.
          this.cleanConfig = new Gson().fromJson(response, CleanConfig.class);
          LogUtil.d("PluginController", "mCleanConfig = " + this.cleanConfig);
          getHandler().sendEmptyMessage(2);
          return;
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
      try
      {
        LogUtil.d("PluginController", "request clean config failed");
        scheduleClean();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Does nothing for an empty key, a null listener or an unknown key; a list emptied here stays in
   * the map.
   */
  public void removeListener(String key, IPluginCallback listener)
  {
    if ((!StringUtil.isEmpty(key)) && (listener != null))
    {
      Map<String, List<IPluginCallback>> listenersByKey = this.listenersByKey;
      if (listenersByKey != null)
      {
        List<IPluginCallback> listeners = listenersByKey.get(key);
        if (listeners != null) {
          listeners.remove(listener);
        }
      }
    }
  }
  
  public void resumeUpdate()
  {
    AbstractUpdater updater = this.updater;
    if (updater != null)
    {
      try
      {
        updater.resume();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void triggerClean()
  {
    // Posts message 1 at once, replacing the delayed one, unless a trigger has already done so and
    // scheduleClean has not yet cleared the flag.
    if (!this.cleanScheduled)
    {
      getHandler().removeMessages(1);
      getHandler().sendEmptyMessage(1);
      this.cleanScheduled = true;
    }
  }
  
  public void startUpdate(String name)
  {
    AbstractUpdater updater = this.updater;
    if (updater != null)
    {
      try
      {
        updater.start(name);
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  // Requests the clean config; retries after a second when offline or the request is not sent
  static void requestCleanConfig(PluginController controller)
  {
    // Because of the short-circuit, no request is attempted while the device is offline.
    if ((SystemUtil.isNetworkConnected(controller.context)) && (PluginUpdateApi.getInstance().requestUrl("clean_config.json", controller))) {
      LogUtil.d("PluginController", "getCleanConfig");
    } else {
      controller.getHandler().sendEmptyMessageDelayed(1, 1000L);
    }
  }
  
  public void pauseUpdate()
  {
    AbstractUpdater updater = this.updater;
    if (updater != null)
    {
      try
      {
        updater.pause();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Duplicates are kept: adding the same listener twice under a key makes notifyListeners call it
   * twice.
   */
  public void addListener(String key, IPluginCallback listener)
  {
    if ((StringUtil.isEmpty(key)) || (listener == null)) {
      return;
    }
    if (this.listenersByKey == null) {
      this.listenersByKey = new HashMap<>();
    }
    List<IPluginCallback> listeners = this.listenersByKey.get(key);
    if (listeners == null) {
      listeners = new ArrayList<>();
    }
    listeners.add(listener);
    this.listenersByKey.put(key, listeners);
  }
  
  /**
   * Calls onNotify on each non-null listener for the key; a RemoteException from one is printed
   * and the rest are still called.
   */
  public void notifyListeners(String key)
  {
    if ((StringUtil.isEmpty(key)) || (CollectionUtil.isEmpty(this.listenersByKey))) {
      return;
    }
    List<IPluginCallback> listeners = this.listenersByKey.get(key);
    if (!CollectionUtil.isEmpty(listeners))
    {
      for (IPluginCallback listener : listeners)
      {
        if (listener != null) {
          try
          {
            listener.onNotify();
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * The new value applies from the next scheduleClean; a message already queued keeps its old
   * delay.
   */
  public static void setCleanInterval(int interval)
  {
    cleanInterval = interval;
  }
}
