/*
 * Updates a fixed set of SDK plugins one at a time on a background HandlerThread. update() queues
 * plugin names, starts the thread and registers updateListener with the helper, and startUpdate()
 * posts a task that fetches update info and downloads. Each finished plugin comes back through
 * onUpdateFinished, which dequeues it and starts the next. Entries in a dependency group are
 * updated first, then checked against version bounds before being copied from the cache dir into
 * the install dir. All progress lives in static collections shared through the singleton, and
 * reset() clears them and fires the caller's callback.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginUpdate
{
  private static final String TAG = "PluginUpdate";
  /**
   * Created lazily by getInstance().
   */
  private static PluginUpdate instance = null;
  /**
   * True only when both the helper's init and init() succeeded; getPluginInfo and startUpdate
   * return early while it is false.
   */
  private static boolean isInit = false;
  /**
   * Preference values keyed by plugin name; init() passes each plugin's entry as the last
   * PluginInfo argument.
   */
  public static Map<String, Object> mLocalValues = new HashMap();
  /**
   * Registry of known plugins by name, filled by init() and trimmed by update() according to the
   * plugin model type.
   */
  public static Map<String, PluginInfo> mPlugins = new HashMap();
  /**
   * Pending plugin names; the head is always the next one started, and onUpdateFinished removes a
   * name once it completes.
   */
  private static List<String> mToUpdatePlugins = new ArrayList();
  /**
   * Result of every finished plugin in the current run, read by checkGroupValid to find the
   * version actually in place.
   */
  private static Map<String, PluginUpgradeItem> mAlreadyUpdatedPlugins = new HashMap();
  /**
   * Group dependencies not yet updated; each is moved to mAlreadyUpdateDepend as its update
   * finishes.
   */
  public static List<PluginDepend> mUpdateDependGroup = new ArrayList();
  public static List<PluginDepend> mAlreadyUpdateDepend = new ArrayList();
  /**
   * Names queued by update(); init() adds only the two dex plugins, so the so plugins are
   * registered but never queued from here.
   */
  private List<String> checkPluginList;
  private Context mContext = null;
  /**
   * Last percent handled; startUpdate sets it back to -1 so the first report for a new plugin
   * always passes the change check.
   */
  private int lastProgessValue = -1;
  /**
   * Created by update() and nulled by recycleUpdateThread; startUpdate and startCopyGroupToDest
   * post to it, so update() must run first.
   */
  public Handler mUpdateHandler;
  public HandlerThread mUpdateHandlerThread;
  private DynamicLibsUpgradeCallBack upgradeCallback;
  private PluginUpdateHelper sdkUpdateHelper = null;
  /**
   * Drives the run: each finish picks the next group member or queued plugin, or ends the run with
   * reset().
   */
  private UpdateListener updateListener = new UpdateListener()
  {
    public void onUpdateFinished(int errorCode, String pluginName, PluginUpgradeItem upgradeItem)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("onUpdateFinished modulename: ");
      builder.append(pluginName);
      builder.append(" errorcode: ");
      builder.append(errorCode);
      Log.i("PluginUpdate", builder.toString());
      // Dropping the name lets startSingleUpdate pick the following plugin; the stored item is
      // later read for version checks.
      PluginUpdate.mToUpdatePlugins.remove(pluginName);
      PluginUpdate.mAlreadyUpdatedPlugins.put(pluginName, upgradeItem);
      PluginUpdate.this.sdkUpdateHelper.reset();
      if (PluginUpdate.mUpdateDependGroup != null)
      {
        builder = new StringBuilder();
        builder.append("mUpdateDependGroup size: ");
        builder.append(PluginUpdate.mUpdateDependGroup.size());
        Log.i("PluginUpdate", builder.toString());
      }
      List<PluginDepend> group = PluginUpdate.mUpdateDependGroup;
      if ((group != null) && (group.size() > 0))
      {
        // Only a finished plugin that belongs to the group moves it to the done list.
        int index = PluginUpdate.this.isGroupContain(pluginName);
        if (index > -1)
        {
          PluginUpdate.mAlreadyUpdateDepend.add(PluginUpdate.mUpdateDependGroup.get(index));
          PluginUpdate.mUpdateDependGroup.remove(index);
        }
        // Group done: if versions fit, the copy runs on the handler thread and then continues the
        // queue itself; otherwise the queue continues here, or the run ends when it is empty.
        if (PluginUpdate.mUpdateDependGroup.size() == 0)
        {
          if (PluginUpdate.this.checkGroupValid()) {
            PluginUpdate.this.startCopyGroupToDest();
          } else {
            PluginUpdate.this.dropUpdatePlugins();
            if (!PluginUpdate.this.startSingleUpdate()) {
              PluginUpdate.this.reset();
            }
          }
        }
        else {
          // Group members remain, so the next group head is started instead of the queue.
          PluginUpdate.this.startGroupUpdate();
        }
      }
      else if (!PluginUpdate.this.startSingleUpdate())
      {
        PluginUpdate.this.reset();
      }
    }
    
    public void onUpdateProgress(float progress, String pluginName)
    {
      // Progress is a fraction, e.g. 0.503 becomes 50.
      int percent = (int)(100.0F * progress);
      if ((percent >= 0) && (percent <= 100) && (percent != PluginUpdate.this.lastProgessValue))
      {
        // Only 50 and 100 satisfy the second half, and both satisfy the first, so just those two
        // percents are logged.
        if (((percent % 5 == 0) || (percent >= 99)) && ((percent == 50) || (percent == 100)))
        {
          StringBuilder builder = new StringBuilder();
          builder.append("onUpdateProgress pluginNm: ");
          builder.append(pluginName);
          builder.append(", percent: ");
          builder.append(percent);
          Log.i("PluginUpdate", builder.toString());
        }
        // Stored for every in-range change, so a repeated percent is ignored.
        PluginUpdate.this.lastProgessValue = percent;
      }
    }
  };
  
  private PluginUpdate() {}
  
  /**
   * The helper must initialise before the plugin registry is built; the result becomes isInit.
   */
  private boolean SDKUpdateInit(Context context)
  {
    this.mContext = context;
    this.sdkUpdateHelper = new PluginUpdateHelper(this.mContext);
    if (this.sdkUpdateHelper.helperInit()) {
      return init();
    }
    return false;
  }
  
  /**
   * Each finished dependency's effective version is the new code when the update succeeded with a
   * non-empty new URL, else the local code; it must lie within min and max inclusive. E.g. min 3,
   * max 5, successful update to 6 gives false. Empty lists leave the result true.
   */
  private boolean checkGroupValid()
  {
    boolean valid = true;
    PluginDepend depend = null;
    if ((mAlreadyUpdateDepend != null) && (mAlreadyUpdateDepend.size() > 0) && (mAlreadyUpdatedPlugins != null) && (!mAlreadyUpdatedPlugins.isEmpty()))
    {
      for (int i = 0; i < mAlreadyUpdateDepend.size(); i++)
      {
        depend = mAlreadyUpdateDepend.get(i);
        if (depend != null)
        {
          int minVersion = depend.getMiniVersion();
          int maxVersion = depend.getMaxVersion();
          PluginUpgradeItem upgradeItem = mAlreadyUpdatedPlugins.get(depend.getPluginName());
          if (upgradeItem != null)
          {
            int versionCode;
            if (upgradeItem.mUpdateResult)
            {
              if (TextUtils.isEmpty(upgradeItem.mNewVersionUrl)) {
                versionCode = upgradeItem.mLocalVersionCode;
              } else {
                versionCode = upgradeItem.mNewVersionCode;
              }
            }
            else {
              versionCode = upgradeItem.mLocalVersionCode;
            }
            // A negative bound on either side skips the check for that dependency.
            if ((minVersion >= 0) && (maxVersion >= 0))
            {
              StringBuilder builder = new StringBuilder();
              builder.append("newVerCode: ");
              builder.append(upgradeItem.mNewVersionCode);
              builder.append(", updateResult: ");
              builder.append(upgradeItem.mUpdateResult);
              builder.append(", localVerCode: ");
              builder.append(upgradeItem.mLocalVersionCode);
              Log.i("PluginUpdate", builder.toString());
              builder = new StringBuilder();
              builder.append("checkGroupValid, minVer: ");
              builder.append(minVersion);
              builder.append(", maxVer: ");
              builder.append(maxVersion);
              builder.append(", versionCode: ");
              builder.append(versionCode);
              Log.i("PluginUpdate", builder.toString());
              if ((versionCode < minVersion) || (versionCode > maxVersion)) {
                valid = false;
              }
            }
            else
            {
              StringBuilder builder = new StringBuilder();
              builder.append("pluginNm: ");
              builder.append(depend.getPluginName());
              builder.append(" isn't check");
              Log.i("PluginUpdate", builder.toString());
            }
          }
        }
        else
        {
          Log.e("PluginUpdate", "checkGroupValid can't get depend");
        }
      }
    }
    StringBuilder builder = new StringBuilder();
    builder.append("checkGroupValid success = ");
    builder.append(valid);
    Log.i("PluginUpdate", builder.toString());
    // The report carries the last dependency visited by the loop.
    if ((!valid) && (depend != null))
    {
      PluginInfo pluginInfo = new PluginInfo();
      pluginInfo.setPluginName(depend.getPluginName());
      pluginInfo.setPluginVersion(depend.getVersion());
      PluginUtils.report(9, pluginInfo, "checkGroupValid fail ");
    }
    return valid;
  }
  
  /**
   * Removes from the queue every name still listed in the dependency group.
   */
  private void dropUpdatePlugins()
  {
    Log.i("PluginUpdate", "dropDependUpdatePlugins");
    if ((mToUpdatePlugins == null) || (mUpdateDependGroup == null)) {
      return;
    }
    int i = 0;
    while (i < mUpdateDependGroup.size())
    {
      mToUpdatePlugins.remove(mUpdateDependGroup.get(i).getPluginName());
      i += 1;
    }
  }
  
  /**
   * Synchronized lazy creation; isInit is set only on this first call, so a failed init is not
   * retried.
   */
  public static synchronized PluginUpdate getInstance()
  {
    if (instance == null)
    {
      instance = new PluginUpdate();
      isInit = instance.SDKUpdateInit(UniSDKShell.getContext());
    }
    return instance;
  }
  
  /**
   * Registers five plugins whose install and base dirs are the helper's dir plus separator plus
   * the plugin name, e.g. <installDir>/unisdk_core. Two are dex jars and three are so libraries;
   * only the dex pair goes into checkPluginList. Always returns true.
   */
  private boolean init()
  {
    initLocalValues();
    StringBuilder builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginInstallDir());
    builder.append(File.separator);
    builder.append("unisdk");
    String installDir = builder.toString();
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginBaseDir());
    builder.append(File.separator);
    builder.append("unisdk");
    String baseDir = builder.toString();
    PluginInfo unisdkInfo = new PluginInfo("unisdk", "unisdk.jar", null, baseDir, installDir, PluginInfo.type_dex, (String)mLocalValues.get("unisdk"));
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginInstallDir());
    builder.append(File.separator);
    builder.append("unisdk_player");
    installDir = builder.toString();
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginBaseDir());
    builder.append(File.separator);
    builder.append("unisdk_player");
    baseDir = builder.toString();
    PluginInfo playerInfo = new PluginInfo("unisdk_player", "unisdk_player.jar", null, baseDir, installDir, PluginInfo.type_dex, (String)mLocalValues.get("unisdk_player"));
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginInstallDir());
    builder.append(File.separator);
    builder.append("unisdk_core");
    installDir = builder.toString();
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginBaseDir());
    builder.append(File.separator);
    builder.append("unisdk_core");
    baseDir = builder.toString();
    PluginInfo coreInfo = new PluginInfo("unisdk_core", null, null, baseDir, installDir, PluginInfo.type_so, (String)mLocalValues.get("unisdk_core"));
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginInstallDir());
    builder.append(File.separator);
    builder.append("unisdk_p2p");
    installDir = builder.toString();
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginBaseDir());
    builder.append(File.separator);
    builder.append("unisdk_p2p");
    baseDir = builder.toString();
    PluginInfo p2pInfo = new PluginInfo("unisdk_p2p", null, null, baseDir, installDir, PluginInfo.type_so, (String)mLocalValues.get("unisdk_p2p"));
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginInstallDir());
    builder.append(File.separator);
    builder.append("unisdk_ckey");
    installDir = builder.toString();
    builder = new StringBuilder();
    builder.append(this.sdkUpdateHelper.getPluginBaseDir());
    builder.append(File.separator);
    builder.append("unisdk_ckey");
    baseDir = builder.toString();
    PluginInfo ckeyInfo = new PluginInfo("unisdk_ckey", null, null, baseDir, installDir, PluginInfo.type_so, (String)mLocalValues.get("unisdk_ckey"));
    mPlugins.put(unisdkInfo.getPluginName(), unisdkInfo);
    mPlugins.put(playerInfo.getPluginName(), playerInfo);
    mPlugins.put(coreInfo.getPluginName(), coreInfo);
    mPlugins.put(p2pInfo.getPluginName(), p2pInfo);
    mPlugins.put(ckeyInfo.getPluginName(), ckeyInfo);
    checkPluginList = new ArrayList();
    checkPluginList.add(unisdkInfo.getPluginName());
    checkPluginList.add(playerInfo.getPluginName());
    return true;
  }
  
  private static void initLocalValues()
  {
    mLocalValues = PluginUtils.getSharepreferenceMap(UniSDKShell.getContext());
  }
  
  /**
   * Returns the first matching index or -1; pluginName must not be null.
   */
  private int isGroupContain(String pluginName)
  {
    List group = mUpdateDependGroup;
    if ((group != null) && (group.size() > 0)) {
      for (int i = 0; i < mUpdateDependGroup.size(); i++) {
        if ((mUpdateDependGroup.get(i) != null) && (pluginName.equals(mUpdateDependGroup.get(i).getPluginName()))) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * quit() stops the looper and drops messages still pending on it.
   */
  private void recycleUpdateThread()
  {
    Log.i("PluginUpdate", "recycleUpdateThread");
    if (this.mUpdateHandler != null) {
      this.mUpdateHandler = null;
    }
    if (this.mUpdateHandlerThread != null)
    {
      this.mUpdateHandlerThread.quit();
      this.mUpdateHandlerThread = null;
    }
  }
  
  /**
   * Ends a run by clearing all shared lists and calling the caller's callback.
   */
  private void reset()
  {
    Log.i("PluginUpdate", "reset");
    recycleUpdateThread();
    mAlreadyUpdateDepend.clear();
    mAlreadyUpdatedPlugins.clear();
    mToUpdatePlugins.clear();
    mUpdateDependGroup.clear();
    if (this.upgradeCallback != null) {
      this.upgradeCallback.libsUpgradeFinished();
    }
  }
  
  /**
   * Does nothing when no group member finished; otherwise the copy runs on the update thread.
   */
  private void startCopyGroupToDest()
  {
    if ((mAlreadyUpdateDepend != null) && (mAlreadyUpdateDepend.size() > 0)) {
      this.mUpdateHandler.post(new Runnable()
      {
        public void run()
        {
          try
          {
            try
            {
              // Replace each installed group plugin with the downloaded copy from the cache dir
              for (int i = 0; i < PluginUpdate.mAlreadyUpdateDepend.size(); i++)
              {
                PluginInfo pluginInfo = PluginUpdate.mPlugins.get(PluginUpdate.mAlreadyUpdateDepend.get(i).getPluginName());
                // A name absent from mPlugins throws here, and the catch then clears the flags for
                // the whole group.
                PluginUtils.recursionDeleteFile(new File(PluginUpdate.this.sdkUpdateHelper.getPluginInstallDir() + File.separator + pluginInfo.getPluginName()));
                PluginUpdate.this.sdkUpdateHelper.copyFile(PluginUpdate.this.sdkUpdateHelper.getPluginCacheDir() + File.separator + pluginInfo.getPluginName(), PluginUpdate.this.sdkUpdateHelper.getPluginInstallDir());
                // Marks the module as needing update with the base right type; the catch below
                // sets both flags back to 0 on failure.
                PluginUtils.saveIntForModule(PluginUpdate.this.mContext, pluginInfo.getPluginName(), "plugin_last_right_type", 0);
                PluginUtils.saveIntForModule(PluginUpdate.this.mContext, pluginInfo.getPluginName(), "plugin_need_update", 1);
              }
              Log.i("PluginUpdate", "startCopyGroupToDest success");
            }
            catch (Exception e)
            {
              e.printStackTrace();
              StringBuilder builder = new StringBuilder();
              builder.append("startCopyGroupToDest fail , exception msg = ");
              builder.append(e.getMessage());
              Log.e("PluginUpdate", builder.toString());
              try
              {
                for (int i = 0; i < PluginUpdate.mAlreadyUpdateDepend.size(); i++)
                {
                  PluginUtils.saveIntForModule(PluginUpdate.this.mContext, PluginUpdate.mAlreadyUpdateDepend.get(i).getPluginName(), "plugin_need_update", 0);
                  PluginUtils.saveIntForModule(PluginUpdate.this.mContext, PluginUpdate.mAlreadyUpdateDepend.get(i).getPluginName(), "plugin_last_right_type", 0);
                  Log.i("PluginUpdate", "startCopyGroupToDest fail ,saveIntForModule PLUGIN_LAST_RIGHT_TYPE_BASE ");
                }
              }
              catch (Exception saveException)
              {
                saveException.printStackTrace();
              }
            }
          }
          finally
          {
            // Whether or not the copy succeeded, the queue continues, and an empty queue ends the
            // run.
            if (!PluginUpdate.this.startSingleUpdate()) {
              PluginUpdate.this.reset();
            }
          }
        }
      });
    }
  }
  
  /**
   * Starts the group head without removing it; onUpdateFinished does the removal.
   */
  private void startGroupUpdate()
  {
    List group = mUpdateDependGroup;
    if ((group != null) && (group.size() > 0))
    {
      String pluginName = mUpdateDependGroup.get(0).getPluginName();
      startUpdate(pluginName);
      StringBuilder builder = new StringBuilder();
      builder.append("startGroupUpdate moduleName = ");
      builder.append(pluginName);
      Log.i("PluginUpdate", builder.toString());
      return;
    }
  }
  
  /**
   * Returns false on an empty queue so callers know to call reset().
   */
  private boolean startSingleUpdate()
  {
    List<String> queue = mToUpdatePlugins;
    if ((queue != null) && (queue.size() > 0))
    {
      String pluginName = mToUpdatePlugins.get(0);
      StringBuilder builder = new StringBuilder();
      builder.append("startSingleUpdate modulename: ");
      builder.append(pluginName);
      Log.i("PluginUpdate", builder.toString());
      startUpdate(pluginName);
      return true;
    }
    return false;
  }
  
  public void addToGroupAlreadyUpdated(PluginDepend depend)
  {
    List updatedDepends = mAlreadyUpdateDepend;
    if (updatedDepends != null) {
      updatedDepends.add(depend);
    }
  }
  
  public void addToGroupUpdate(List<PluginDepend> depends)
  {
    List group = mUpdateDependGroup;
    if (group != null) {
      group.addAll(depends);
    }
  }
  
  public Map<String, Object> getLocalValues()
  {
    return mLocalValues;
  }
  
  /**
   * The loop does not stop at a match, so the last matching dependency is returned, unlike
   * isGroupContain, which returns the first.
   */
  public PluginDepend getPluginDepend(String pluginName)
  {
    List group = mUpdateDependGroup;
    if ((group != null) && (group.size() > 0))
    {
      PluginDepend depend = null;
      for (int i = 0; i < mUpdateDependGroup.size(); i++) {
        if ((mUpdateDependGroup.get(i) != null) && (pluginName.equals(mUpdateDependGroup.get(i).getPluginName()))) {
          depend = mUpdateDependGroup.get(i);
        }
      }
      return depend;
    }
    return null;
  }
  
  /**
   * Returns null until init has succeeded.
   */
  public PluginInfo getPluginInfo(String pluginName)
  {
    if (!isInit) {
      return null;
    }
    return mPlugins.get(pluginName);
  }
  
  public void setOnSDKUpdateListener(UpdateListener listener)
  {
    this.sdkUpdateHelper.setOnSDKUpdateListener(listener);
  }
  
  /**
   * Sets the helper's current plugin, then posts the work; onFinished runs in finally even after
   * an exception, so the listener chain always moves on.
   */
  public synchronized void startUpdate(String pluginName)
  {
    this.lastProgessValue = -1;
    if (!isInit)
    {
      Log.e("PluginUpdate", "isInit = false ");
      return;
    }
    if (mPlugins.get(pluginName) == null)
    {
      Log.e("PluginUpdate", "mPlugins.get(moduleName) == null ");
      return;
    }
    this.sdkUpdateHelper.setCurrentPluginUpdate(mPlugins.get(pluginName));
    this.mUpdateHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if (PluginUpdate.this.sdkUpdateHelper.getUpdateInfo()) {
            PluginUpdate.this.sdkUpdateHelper.download();
          }
        }
        catch (Exception e)
        {
          StringBuilder builder = new StringBuilder();
          builder.append("startUpdate catch exception msg = ");
          builder.append(e.getMessage());
          Log.e("PluginUpdate", builder.toString());
          e.printStackTrace();
        }
        finally
        {
          PluginUpdate.this.sdkUpdateHelper.onFinished();
        }
      }
    });
  }
  
  /**
   * The size checks run before trimming. Model 0 removes both dex plugins, which empties
   * checkPluginList, so the queue is empty and reset() fires the callback at once. Model 1 removes
   * only unisdk_player; other values keep both.
   */
  public void update(DynamicLibsUpgradeCallBack callback)
  {
    this.upgradeCallback = callback;
    if ((mPlugins != null) && (mPlugins.size() >= 1) && (this.checkPluginList != null) && (this.checkPluginList.size() >= 1))
    {
      int modelType = DynamicLoadDex.mPluginModelType;
      if (modelType == 0)
      {
        Log.i("PluginUpdate", "no support plugin model, check so library only.");
        if ((mPlugins != null) && (mPlugins.containsKey("unisdk"))) {
          mPlugins.remove("unisdk");
        }
        if ((mPlugins != null) && (mPlugins.containsKey("unisdk_player"))) {
          mPlugins.remove("unisdk_player");
        }
        if ((this.checkPluginList != null) && (this.checkPluginList.contains("unisdk"))) {
          this.checkPluginList.remove("unisdk");
        }
        if ((this.checkPluginList != null) && (this.checkPluginList.contains("unisdk_player"))) {
          this.checkPluginList.remove("unisdk_player");
        }
      }
      else if (1 == modelType)
      {
        if ((mPlugins != null) && (mPlugins.containsKey("unisdk_player"))) {
          mPlugins.remove("unisdk_player");
        }
        if ((this.checkPluginList != null) && (this.checkPluginList.contains("unisdk_player"))) {
          this.checkPluginList.remove("unisdk_player");
        }
      }
      // Each call starts a new thread; reset() quits it at the end of the run.
      this.mUpdateHandlerThread = new HandlerThread("PluginUpdateHandlerThread");
      this.mUpdateHandlerThread.start();
      this.mUpdateHandler = new Handler(this.mUpdateHandlerThread.getLooper());
      setOnSDKUpdateListener(this.updateListener);
      Set<String> pluginNames = mPlugins.keySet();
      if (mToUpdatePlugins != null) {
        mToUpdatePlugins.clear();
      } else {
        mToUpdatePlugins = new ArrayList();
      }
      mToUpdatePlugins.addAll(this.checkPluginList);
      Iterator iterator = pluginNames.iterator();
      while (iterator.hasNext())
      {
        String key = (String)iterator.next();
        StringBuilder builder = new StringBuilder();
        builder.append("key: ");
        builder.append(key);
        Log.d("PluginUpdate", builder.toString());
      }
      if (!startSingleUpdate()) {
        reset();
      }
    }
    else
    {
      Log.e("PluginUpdate", "need upgrade plugin list is empty.");
    }
  }
  
  /**
   * Called from reset() when a run ends.
   */
  public static abstract interface DynamicLibsUpgradeCallBack
  {
    public abstract void libsUpgradeFinished();
  }
  
  /**
   * Implemented by updateListener; the helper receives it through setOnSDKUpdateListener.
   */
  public static abstract interface UpdateListener
  {
    public abstract void onUpdateFinished(int errorCode, String pluginName, PluginUpgradeItem upgradeItem);
    
    public abstract void onUpdateProgress(float progress, String pluginName);
  }
}
