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

/**
 * Singleton that updates plugins one at a time on a background HandlerThread, with an optional
 * dependency group that must all end up in a version range before being copied into place.
 */
public class PluginUpdate
{
  private static final String TAG = "PluginUpdate";
  /**
   * Static state is shared by every caller and cleared only by reset().
   */
  private static PluginUpdate instance = null;
  private static boolean isInit = false;
  public static Map<String, Object> mLocalValues = new HashMap();
  public static Map<String, PluginInfo> mPlugins = new HashMap();
  /**
   * Queue of plugin names; the head is the next one updateStartSingleUpdate picks.
   */
  private static List<String> mToUpdatePlugins = new ArrayList();
  private static Map<String, PluginUpgradeItem> mAlreadyUpdatedPlugins = new HashMap();
  public static List<PluginDepend> mUpdateDependGroup = new ArrayList();
  public static List<PluginDepend> mAlreadyUpdateDepend = new ArrayList();
  private List<String> checkPluginList;
  private Context mContext = null;
  private int lastProgessValue = -1;
  public Handler mUpdateHandler;
  public HandlerThread mUpdateHandlerThread;
  private DynamicLibsUpgradeCallBack upgradeCallback;
  private PluginUpdateHelper sdkUpdateHelper = null;
  private UpdateListener updateListener = new UpdateListener()
  {
    // Chain step after each plugin finishes: record the result, then start the next group member,
    // apply or abandon a finished group, or run the next queued plugin. reset() runs only when
    // nothing is left to start.
    public void onUpdateFinished(int paramInt, String paramString, PluginUpgradeItem paramPluginUpgradeItem)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("onUpdateFinished modulename: ");
      localStringBuilder.append(paramString);
      localStringBuilder.append(" errorcode: ");
      localStringBuilder.append(paramInt);
      Log.i("PluginUpdate", localStringBuilder.toString());
      PluginUpdate.mToUpdatePlugins.remove(paramString);
      PluginUpdate.mAlreadyUpdatedPlugins.put(paramString, paramPluginUpgradeItem);
      // The helper is reset before the next startUpdate so the following plugin starts from a
      // clean helper.
      PluginUpdate.this.sdkUpdateHelper.reset();
      if (PluginUpdate.mUpdateDependGroup != null)
      {
        localStringBuilder = new StringBuilder();
        localStringBuilder.append("mUpdateDependGroup size: ");
        localStringBuilder.append(PluginUpdate.mUpdateDependGroup.size());
        Log.i("PluginUpdate", localStringBuilder.toString());
      }
      List<PluginDepend> localList = PluginUpdate.mUpdateDependGroup;
      if ((localList != null) && (localList.size() > 0))
      {
        // Move the finished plugin from the pending group to the done list; a name not in the
        // group leaves both lists unchanged.
        paramInt = PluginUpdate.this.isGroupContain(paramString);
        if (paramInt > -1)
        {
          PluginUpdate.mAlreadyUpdateDepend.add((PluginDepend)PluginUpdate.mUpdateDependGroup.get(paramInt));
          PluginUpdate.mUpdateDependGroup.remove(paramInt);
        }
        // A group is applied only after its last member finishes, so partial groups are never
        // copied.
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
          PluginUpdate.this.startGroupUpdate();
        }
      }
      else if (!PluginUpdate.this.startSingleUpdate())
      {
        PluginUpdate.this.reset();
      }
    }
    
    public void onUpdateProgress(float paramFloat, String paramString)
    {
      // The fraction is scaled to a whole percent, e.g. 0.503 becomes 50. Out-of-range and
      // repeated values are ignored.
      int i = (int)(100.0F * paramFloat);
      if ((i >= 0) && (i <= 100) && (i != PluginUpdate.this.lastProgessValue))
      {
        // Together these conditions log only at exactly 50 and 100 percent.
        if (((i % 5 == 0) || (i >= 99)) && ((i == 50) || (i == 100)))
        {
          StringBuilder localStringBuilder = new StringBuilder();
          localStringBuilder.append("onUpdateProgress pluginNm: ");
          localStringBuilder.append(paramString);
          localStringBuilder.append(", percent: ");
          localStringBuilder.append(i);
          Log.i("PluginUpdate", localStringBuilder.toString());
        }
        PluginUpdate.this.lastProgessValue = i;
      }
    }
  };
  
  private PluginUpdate() {}
  
  /**
   * isInit takes this result, so a failed helper init leaves the singleton permanently
   * uninitialised.
   */
  private boolean SDKUpdateInit(Context paramContext)
  {
    this.mContext = paramContext;
    this.sdkUpdateHelper = new PluginUpdateHelper(this.mContext);
    if (this.sdkUpdateHelper.helperInit()) {
      return init();
    }
    return false;
  }
  
  /**
   * Returns true unless some finished group member's effective version lies outside its depend's
   * [min, max]. With nothing to check it returns true.
   */
  private boolean checkGroupValid()
  {
    boolean bool = true;
    PluginDepend localPluginDepend = null;
    if ((mAlreadyUpdateDepend != null) && (mAlreadyUpdateDepend.size() > 0) && (mAlreadyUpdatedPlugins != null) && (!mAlreadyUpdatedPlugins.isEmpty()))
    {
      for (int i = 0; i < mAlreadyUpdateDepend.size(); i++)
      {
        localPluginDepend = (PluginDepend)mAlreadyUpdateDepend.get(i);
        if (localPluginDepend != null)
        {
          int i1 = localPluginDepend.getMiniVersion();
          int i2 = localPluginDepend.getMaxVersion();
          PluginUpgradeItem localPluginUpgradeItem = (PluginUpgradeItem)mAlreadyUpdatedPlugins.get(localPluginDepend.getPluginName());
          if (localPluginUpgradeItem != null)
          {
            int m;
            // Effective version: the new code only if the update succeeded and a new URL was
            // given, else the local code. E.g. min 3, max 5, local 2, new 4: success gives 4
            // (valid), failure gives 2 (invalid).
            if (localPluginUpgradeItem.mUpdateResult)
            {
              if (TextUtils.isEmpty(localPluginUpgradeItem.mNewVersionUrl)) {
                m = localPluginUpgradeItem.mLocalVersionCode;
              } else {
                m = localPluginUpgradeItem.mNewVersionCode;
              }
            }
            else {
              m = localPluginUpgradeItem.mLocalVersionCode;
            }
            // A negative bound on either side disables the range check for that plugin.
            if ((i1 >= 0) && (i2 >= 0))
            {
              StringBuilder localStringBuilder = new StringBuilder();
              localStringBuilder.append("newVerCode: ");
              localStringBuilder.append(localPluginUpgradeItem.mNewVersionCode);
              localStringBuilder.append(", updateResult: ");
              localStringBuilder.append(localPluginUpgradeItem.mUpdateResult);
              localStringBuilder.append(", localVerCode: ");
              localStringBuilder.append(localPluginUpgradeItem.mLocalVersionCode);
              Log.i("PluginUpdate", localStringBuilder.toString());
              localStringBuilder = new StringBuilder();
              localStringBuilder.append("checkGroupValid, minVer: ");
              localStringBuilder.append(i1);
              localStringBuilder.append(", maxVer: ");
              localStringBuilder.append(i2);
              localStringBuilder.append(", versionCode: ");
              localStringBuilder.append(m);
              Log.i("PluginUpdate", localStringBuilder.toString());
              if ((m < i1) || (m > i2)) {
                bool = false;
              }
            }
            else
            {
              StringBuilder localStringBuilder = new StringBuilder();
              localStringBuilder.append("pluginNm: ");
              localStringBuilder.append(localPluginDepend.getPluginName());
              localStringBuilder.append(" isn't check");
              Log.i("PluginUpdate", localStringBuilder.toString());
            }
          }
        }
        else
        {
          Log.e("PluginUpdate", "checkGroupValid can't get depend");
        }
      }
    }
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("checkGroupValid success = ");
    localStringBuilder.append(bool);
    Log.i("PluginUpdate", localStringBuilder.toString());
    if ((!bool) && (localPluginDepend != null))
    {
      PluginInfo localPluginInfo = new PluginInfo();
      localPluginInfo.setPluginName(localPluginDepend.getPluginName());
      localPluginInfo.setPluginVersion(localPluginDepend.getVersion());
      PluginUtils.report(9, localPluginInfo, "checkGroupValid fail ");
    }
    return bool;
  }
  
  private void dropUpdatePlugins()
  {
    Log.i("PluginUpdate", "dropDependUpdatePlugins");
    if ((mToUpdatePlugins == null) || (mUpdateDependGroup == null)) {
      return;
    }
    int i = 0;
    while (i < mUpdateDependGroup.size())
    {
      mToUpdatePlugins.remove(((PluginDepend)mUpdateDependGroup.get(i)).getPluginName());
      i += 1;
    }
  }
  
  /**
   * Initialisation runs once, under the class lock; later calls return the same instance even if
   * init failed.
   */
  public static synchronized PluginUpdate getInstance()
  {
    if (instance == null)
    {
      instance = new PluginUpdate();
      PluginUpdate localPluginUpdate = instance;
      boolean bool = localPluginUpdate.SDKUpdateInit(UniSDKShell.getContext());
      isInit = bool;
    }
    PluginUpdate localPluginUpdate = instance;
    return localPluginUpdate;
  }
  
  private boolean init()
  {
    // Must run first: the PluginInfo constructors below read each plugin's stored value from
    // mLocalValues.
    initLocalValues();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginInstallDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk");
    String str1 = localStringBuilder.toString();
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginBaseDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk");
    String str2 = localStringBuilder.toString();
    // Each plugin's base and install dirs are the helper's dirs joined with the plugin name, e.g.
    // <installDir>/unisdk.
    PluginInfo localPluginInfo1 = new PluginInfo("unisdk", "unisdk.jar", null, str2, str1, 1, (String)mLocalValues.get("unisdk"));
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginInstallDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_player");
    str1 = localStringBuilder.toString();
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginBaseDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_player");
    str2 = localStringBuilder.toString();
    PluginInfo localPluginInfo2 = new PluginInfo("unisdk_player", "unisdk_player.jar", null, str2, str1, 1, (String)mLocalValues.get("unisdk_player"));
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginInstallDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_core");
    str1 = localStringBuilder.toString();
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginBaseDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_core");
    str2 = localStringBuilder.toString();
    PluginInfo localPluginInfo3 = new PluginInfo("unisdk_core", null, null, str2, str1, 3, (String)mLocalValues.get("unisdk_core"));
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginInstallDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_p2p");
    str1 = localStringBuilder.toString();
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginBaseDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_p2p");
    str2 = localStringBuilder.toString();
    PluginInfo localPluginInfo4 = new PluginInfo("unisdk_p2p", null, null, str2, str1, 3, (String)mLocalValues.get("unisdk_p2p"));
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginInstallDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_ckey");
    str1 = localStringBuilder.toString();
    localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.sdkUpdateHelper.getPluginBaseDir());
    localStringBuilder.append(File.separator);
    localStringBuilder.append("unisdk_ckey");
    str2 = localStringBuilder.toString();
    PluginInfo localPluginInfo5 = new PluginInfo("unisdk_ckey", null, null, str2, str1, 3, (String)mLocalValues.get("unisdk_ckey"));
    mPlugins.put(localPluginInfo1.getPluginName(), localPluginInfo1);
    mPlugins.put(localPluginInfo2.getPluginName(), localPluginInfo2);
    mPlugins.put(localPluginInfo3.getPluginName(), localPluginInfo3);
    mPlugins.put(localPluginInfo4.getPluginName(), localPluginInfo4);
    mPlugins.put(localPluginInfo5.getPluginName(), localPluginInfo5);
    // Only these two are queued by update(); the other three are updated only when startUpdate is
    // called with their names, as group updates do.
    checkPluginList = new ArrayList();
    checkPluginList.add(localPluginInfo1.getPluginName());
    checkPluginList.add(localPluginInfo2.getPluginName());
    return true;
  }
  
  private static void initLocalValues()
  {
    mLocalValues = PluginUtils.getSharepreferenceMap(UniSDKShell.getContext());
  }
  
  /**
   * Returns the index of the first non-null group entry with this name, or -1. The name must not
   * be null.
   */
  private int isGroupContain(String paramString)
  {
    List localList = mUpdateDependGroup;
    if ((localList != null) && (localList.size() > 0)) {
      for (int i = 0; i < mUpdateDependGroup.size(); i++) {
        if ((mUpdateDependGroup.get(i) != null) && (paramString.equals(((PluginDepend)mUpdateDependGroup.get(i)).getPluginName()))) {
          return i;
        }
      }
    }
    return -1;
  }
  
  private void recycleUpdateThread()
  {
    Log.i("PluginUpdate", "recycleUpdateThread");
    if (this.mUpdateHandler != null) {
      this.mUpdateHandler = null;
    }
    if (this.mUpdateHandlerThread != null)
    {
      // quit() discards messages still queued on the looper, so posted but unstarted updates are
      // dropped.
      this.mUpdateHandlerThread.quit();
      this.mUpdateHandlerThread = null;
    }
  }
  
  /**
   * Ends a run: clears all shared lists and notifies the upgrade callback, which is the only
   * completion signal.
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
  
  private void startCopyGroupToDest()
  {
    if ((mAlreadyUpdateDepend != null) && (mAlreadyUpdateDepend.size() > 0)) {
      // Runs on the update thread, after the last group member's download task has finished.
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
                PluginInfo localPluginInfo = (PluginInfo)PluginUpdate.mPlugins.get(((PluginDepend)PluginUpdate.mAlreadyUpdateDepend.get(i)).getPluginName());
                // The installed copy is deleted before the cached copy is copied in, so a failure
                // between the two leaves that plugin without an installed copy.
                PluginUtils.recursionDeleteFile(new File(PluginUpdate.this.sdkUpdateHelper.getPluginInstallDir() + File.separator + localPluginInfo.getPluginName()));
                PluginUpdate.this.sdkUpdateHelper.copyFile(PluginUpdate.this.sdkUpdateHelper.getPluginCacheDir() + File.separator + localPluginInfo.getPluginName(), PluginUpdate.this.sdkUpdateHelper.getPluginInstallDir());
                PluginUtils.saveIntForModule(PluginUpdate.this.mContext, localPluginInfo.getPluginName(), "plugin_last_right_type", 0);
                PluginUtils.saveIntForModule(PluginUpdate.this.mContext, localPluginInfo.getPluginName(), "plugin_need_update", 1);
              }
              Log.i("PluginUpdate", "startCopyGroupToDest success");
            }
            catch (Exception localException1)
            {
              localException1.printStackTrace();
              StringBuilder localStringBuilder = new StringBuilder();
              localStringBuilder.append("startCopyGroupToDest fail , exception msg = ");
              localStringBuilder.append(localException1.getMessage());
              Log.e("PluginUpdate", localStringBuilder.toString());
              try
              {
                for (int i = 0; i < PluginUpdate.mAlreadyUpdateDepend.size(); i++)
                {
                  // On any failure every group member is flagged as not needing update, including
                  // members already copied before the exception.
                  PluginUtils.saveIntForModule(PluginUpdate.this.mContext, ((PluginDepend)PluginUpdate.mAlreadyUpdateDepend.get(i)).getPluginName(), "plugin_need_update", 0);
                  PluginUtils.saveIntForModule(PluginUpdate.this.mContext, ((PluginDepend)PluginUpdate.mAlreadyUpdateDepend.get(i)).getPluginName(), "plugin_last_right_type", 0);
                  Log.i("PluginUpdate", "startCopyGroupToDest fail ,saveIntForModule PLUGIN_LAST_RIGHT_TYPE_BASE ");
                }
              }
              catch (Exception localException2)
              {
                localException2.printStackTrace();
              }
            }
          }
          finally
          {
            // Runs whether the copy succeeded or not, so queued single plugins are still processed
            // afterwards.
            if (!PluginUpdate.this.startSingleUpdate()) {
              PluginUpdate.this.reset();
            }
          }
        }
      });
    }
  }
  
  private void startGroupUpdate()
  {
    List localList = mUpdateDependGroup;
    if ((localList != null) && (localList.size() > 0))
    {
      // Group members are updated in list order; the head is removed in onUpdateFinished, so the
      // next call picks the following member.
      String str = ((PluginDepend)mUpdateDependGroup.get(0)).getPluginName();
      startUpdate(str);
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("startGroupUpdate moduleName = ");
      localStringBuilder.append(str);
      Log.i("PluginUpdate", localStringBuilder.toString());
      return;
    }
  }
  
  private boolean startSingleUpdate()
  {
    Object localObject = mToUpdatePlugins;
    if ((localObject != null) && (((List)localObject).size() > 0))
    {
      localObject = (String)mToUpdatePlugins.get(0);
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("startSingleUpdate modulename: ");
      localStringBuilder.append((String)localObject);
      Log.i("PluginUpdate", localStringBuilder.toString());
      startUpdate((String)localObject);
      return true;
    }
    return false;
  }
  
  public void addToGroupAlreadyUpdated(PluginDepend paramPluginDepend)
  {
    List localList = mAlreadyUpdateDepend;
    if (localList != null) {
      localList.add(paramPluginDepend);
    }
  }
  
  public void addToGroupUpdate(List<PluginDepend> paramList)
  {
    List localList = mUpdateDependGroup;
    if (localList != null) {
      localList.addAll(paramList);
    }
  }
  
  public Map<String, Object> getLocalValues()
  {
    return mLocalValues;
  }
  
  /**
   * Returns the last non-null group entry with this name, or null if none or the group is empty.
   */
  public PluginDepend getPluginDepend(String paramString)
  {
    Object localObject = mUpdateDependGroup;
    if ((localObject != null) && (((List)localObject).size() > 0))
    {
      localObject = null;
      for (int i = 0; i < mUpdateDependGroup.size(); i++) {
        if ((mUpdateDependGroup.get(i) != null) && (paramString.equals(((PluginDepend)mUpdateDependGroup.get(i)).getPluginName()))) {
          localObject = (PluginDepend)mUpdateDependGroup.get(i);
        }
      }
      return (PluginDepend)localObject;
    }
    return null;
  }
  
  /**
   * Null until initialisation succeeded, and for plugins removed by update().
   */
  public PluginInfo getPluginInfo(String paramString)
  {
    if (!isInit) {
      return null;
    }
    return (PluginInfo)mPlugins.get(paramString);
  }
  
  public void setOnSDKUpdateListener(UpdateListener paramUpdateListener)
  {
    this.sdkUpdateHelper.setOnSDKUpdateListener(paramUpdateListener);
  }
  
  /**
   * lastProgessValue is cleared so the new plugin's first progress value is not taken for a repeat
   * of the previous plugin's.
   */
  public synchronized void startUpdate(String paramString)
  {
    this.lastProgessValue = -1;
    if (!isInit)
    {
      Log.e("PluginUpdate", "isInit = false ");
      return;
    }
    // An unknown name or failed init returns before posting, so no finish callback follows for it.
    if (mPlugins.get(paramString) == null)
    {
      Log.e("PluginUpdate", "mPlugins.get(moduleName) == null ");
      return;
    }
    // The helper holds one current plugin; this relies on updates running one at a time through
    // the finish callback chain.
    this.sdkUpdateHelper.setCurrentPluginUpdate((PluginInfo)mPlugins.get(paramString));
    this.mUpdateHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          boolean bool = PluginUpdate.this.sdkUpdateHelper.getUpdateInfo();
          if (bool) {
            PluginUpdate.this.sdkUpdateHelper.download();
          }
        }
        catch (Exception localException)
        {
          StringBuilder localStringBuilder = new StringBuilder();
          localStringBuilder.append("startUpdate catch exception msg = ");
          localStringBuilder.append(localException.getMessage());
          Log.e("PluginUpdate", localStringBuilder.toString());
          localException.printStackTrace();
        }
        finally
        {
          // Runs whether the check or download succeeded, failed or threw.
          PluginUpdate.this.sdkUpdateHelper.onFinished();
        }
      }
    });
  }
  
  /**
   * Starts a full run. The plugin model type decides which jar plugins are dropped, and the
   * removal from mPlugins and checkPluginList persists on the singleton for later calls.
   */
  public void update(DynamicLibsUpgradeCallBack paramDynamicLibsUpgradeCallBack)
  {
    this.upgradeCallback = paramDynamicLibsUpgradeCallBack;
    if ((mPlugins != null) && (mPlugins.size() >= 1) && (this.checkPluginList != null) && (this.checkPluginList.size() >= 1))
    {
      int i = DynamicLoadDex.mPluginModelType;
      if (i == 0)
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
      else if (1 == i)
      {
        if ((mPlugins != null) && (mPlugins.containsKey("unisdk_player"))) {
          mPlugins.remove("unisdk_player");
        }
        if ((this.checkPluginList != null) && (this.checkPluginList.contains("unisdk_player"))) {
          this.checkPluginList.remove("unisdk_player");
        }
      }
      // A new HandlerThread is started on every call; recycleUpdateThread in reset() quits it.
      this.mUpdateHandlerThread = new HandlerThread("PluginUpdateHandlerThread");
      this.mUpdateHandlerThread.start();
      this.mUpdateHandler = new Handler(this.mUpdateHandlerThread.getLooper());
      setOnSDKUpdateListener(this.updateListener);
      Set<String> localSet = mPlugins.keySet();
      if (mToUpdatePlugins != null) {
        mToUpdatePlugins.clear();
      } else {
        mToUpdatePlugins = new ArrayList();
      }
      // The queue starts as a copy of checkPluginList, so removing finished names does not alter
      // the check list.
      mToUpdatePlugins.addAll(this.checkPluginList);
      Iterator localIterator = localSet.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("key: ");
        localStringBuilder.append(str);
        Log.d("PluginUpdate", localStringBuilder.toString());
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
  
  public static abstract interface DynamicLibsUpgradeCallBack
  {
    public abstract void libsUpgradeFinished();
  }
  
  public static abstract interface UpdateListener
  {
    public abstract void onUpdateFinished(int paramInt, String paramString, PluginUpgradeItem paramPluginUpgradeItem);
    
    public abstract void onUpdateProgress(float paramFloat, String paramString);
  }
}
