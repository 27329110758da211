/*
 * Runs a plugin update cycle on one background handler thread. It fetches a super config listing
 * plugin config files, requests each config file in turn, and turns the parsed configs into
 * per-plugin download tasks. Each file is first looked for locally in several places; otherwise it
 * is downloaded over BT, falling back to HTTP, or over HTTP alone. File entities are tracked by
 * name in the copy, BT and HTTP maps until a downloader reports success or failure. Once every
 * queue and map is empty, it schedules the next check, uploads per-file download records and
 * clears the external HTTP cache directory.
 */
package com.alvilin.plugincenter.service.updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.entity.FileEntity;
import com.alvilin.plugincenter.service.updater.entity.PluginConfig;
import com.alvilin.plugincenter.service.updater.entity.PluginItem;
import com.alvilin.plugincenter.service.updater.entity.UpdateItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own downloader callbacks, which are passed as `this` to each `start` call. Most
 * state-changing methods are synchronized on this instance, so callbacks and handler messages
 * never interleave inside them. `mIsUpdating` marks a cycle in progress, `mRequesting` stays true
 * until the super config has been parsed, and `mStopped` makes late responses and callbacks skip
 * the finish logic.
 */
public class PluginUpdater extends AbstractUpdater implements AbstractDownloader.DownloadCallback {

  private static final String TAG = "PluginUpdater";

  /**
   * Passed to `requestConfig` as the request target for the super config, under index
   * `TYPE_GET_SUPER_CONFIG`.
   */
  private static final String SUPER_CONFIG_FILE_NAME = "plugin_super_config.json";

  /**
   * Response index for the super config. Plugin config requests take their indices from
   * `sRequestIndex`, which starts at 1, so their indices never equal 0.
   */
  private static final int TYPE_GET_SUPER_CONFIG = 0;

  /**
   * Delay in ms between two plugin config requests, and before retrying one that could not be
   * sent.
   */
  private static final int DURATION_BETWEEN_REQUESTS = 5000;

  /**
   * Download type values, set by `onDownloadSuccess` from the map in which an entity name was
   * found.
   */
  private static final int DOWNLOAD_TYPE_BT = 1;

  private static final int DOWNLOAD_TYPE_HTTP = 2;

  private static final int DOWNLOAD_TYPE_COPY = 3;

  /**
   * BT downloader errors are codes below this value. `onDownloadFailed` adds 100 to one before
   * recording it, so -103 is recorded as a BT state of -3.
   */
  private static final int BT_DOWNLOADER_ERROR_BASE = -100;

  /**
   * Passed to `onDownloadFailed` when the HTTP fallback could not be started after a BT failure.
   * Being above -100, it takes the HTTP path there.
   */
  private static final int HTTP_ADD_FAILED_ERROR = -6;

  /**
   * Makes `onDownloadFailed` skip all bookkeeping and only run the finish check. It is tested
   * before the BT range, even though -200 is below -100.
   */
  private static final int UNKNOWN_DOWNLOADER_ERROR = -200;

  /**
   * Record state meaning "no result". `createDownloadRecord` never writes it over an existing
   * state. State 1 means success, and negative values are error codes.
   */
  private static final int DOWNLOADER_STATE_IDEL = 0;

  private static final int DOWNLOADER_STATE_SUCCESS = 1;

  /**
   * 600000 ms. After this long, a cycle that is still running is stopped and started again.
   */
  private static final int DURATION_BETWEEN_CHECK_RESTART = 10 * 60 * 1000;

  /**
   * 300000 ms wait after a null super config response.
   */
  private static final int DURATION_BAD_RESPONSE_RETRY_LOOP = 5 * 60 * 1000;

  /**
   * 60000 ms wait after the super config request could not be sent.
   */
  private static final int DURATION_NETWORK_ERROR_RETRY_LOOP = 60 * 1000;

  /**
   * Message codes handled on the updater thread. Each posting site removes pending copies first
   * where duplicates would matter.
   */
  private static final int MESSAGE_REQUEST_SUPER_CONFIG = 1;

  private static final int MESSAGE_REQUEST_PLUGIN_CONFIG = 2;

  private static final int MESSAGE_CHECK_UPDATE = 3;

  private static final int MESSAGE_DOWNLOAD_UPDATE = 4;

  private static final int MESSAGE_RESTART_CHECK_UPDATE = 5;
  
  private static final int MESSAGE_UPLOAD_DOWNLOAD_RECORDS = 6;

  /**
   * Shared by every instance because it is static. It grows by one for each plugin config request
   * that was sent, and maps the response index back to its `UpdateItem` through `mRequestingMap`.
   */
  private static int sRequestIndex = 1;

  private boolean mIsUpdating = false;

  private boolean mRequesting = false;

  private boolean mStopped = false;

  /**
   * Plugin config files still to request, kept sorted and consumed from the head.
   */
  private List<UpdateItem> mConfigFileList = new Vector<UpdateItem>();

  /**
   * Plugins with pending updates, sorted and popped one at a time by `downloadUpdate`.
   */
  private List<PluginItem> mTaskList = new Vector<PluginItem>();

  /**
   * Plugins with files still in flight, keyed by plugin name. An entry is removed when all of a
   * plugin's files succeed or one of its HTTP downloads fails.
   */
  private Map<String, PluginItem> mUpdatingPluginMap = new ConcurrentHashMap<String, PluginItem>();

  /**
   * These three maps key lists of file entities by file name, so several plugins that share one
   * file wait on a single download. Exactly one map holds a name at a time, and that map tells
   * `onDownloadSuccess` how the file was obtained.
   */
  private Map<String, List<FileEntity>> mCopyFileMap = new ConcurrentHashMap<String, List<FileEntity>>();

  private Map<String, List<FileEntity>> mHttpFileMap = new ConcurrentHashMap<String, List<FileEntity>>();

  private Map<String, List<FileEntity>> mBtFileMap = new ConcurrentHashMap<String, List<FileEntity>>();

  /**
   * Plugin config requests awaiting a response, keyed by request index.
   */
  private Map<Integer, UpdateItem> mRequestingMap = new ConcurrentHashMap<Integer, UpdateItem>();

  private Handler mHandler;

  /**
   * One JSON download record per file name, waiting to be uploaded. It is cleared after a
   * successful upload or after three failed attempts.
   */
  private Map<String, JSONObject> mUploadMap = new ConcurrentHashMap<String, JSONObject>();

  /**
   * Counts consecutive failed record uploads. It is reset to 0 whenever a fresh upload is posted.
   */
  private int mUploadFailedTime;
  
	private static final String DATA_UPLOAD_URL = "http://report.example";
	private static final String API_PLUGIN_FILE_DOWNLOAD = "newPluginFileDownload";

	private static final String KEY_NAME = "name";
	private static final String KEY_PLUGIN_VERSION = "plugin_version";
	private static final String KEY_CLIENT_VERSION = "client_version";
	private static final String KEY_LENGTH = "length";
	private static final String KEY_TIME = "time";
	private static final String KEY_NET_TYPE = "net_type";
	private static final String KEY_DEVICE_MODEL = "device_model";
	private static final String KEY_BT_STATE = "bt_state";
	private static final String KEY_HTTP_STATE = "http_state";

  /**
   * Creates the handler thread at once, so messages can be posted as soon as construction ends.
   */
  public PluginUpdater(Context context, AbstractDownloader httpDownloader,
      AbstractDownloader btDownloader) {
    super(context, httpDownloader, btDownloader);
    createHandler();
  }

  /**
   * All messages run on a single dedicated thread, so handler-driven work such as config requests,
   * download scheduling and record uploads runs serially.
   */
  private void createHandler() {
    HandlerThread thread = new HandlerThread("plugin_updater_thread");
    thread.start();
    mHandler = new Handler(thread.getLooper()) {

      @Override
      public void handleMessage(Message msg) {
        logMessage(msg.what);
        switch (msg.what) {
          case MESSAGE_REQUEST_SUPER_CONFIG:
            requestSuperConfig();
            break;
          case MESSAGE_REQUEST_PLUGIN_CONFIG:
            requestPluginConfig();
            break;
          case MESSAGE_CHECK_UPDATE:
            checkUpdate();
            break;
          case MESSAGE_DOWNLOAD_UPDATE:
            downloadUpdate();
            break;
          case MESSAGE_RESTART_CHECK_UPDATE:
            // Fires 10 minutes after `checkUpdate`. If that cycle has not finished, `stop` cancels
            // the downloads and clears all queues, and `checkUpdate` then clears `mStopped` and
            // begins a new cycle.
            if (mIsUpdating) {
              stop();
              mIsUpdating = false;
              checkUpdate();
            }
            break;
            
          case MESSAGE_UPLOAD_DOWNLOAD_RECORDS:
            // Records are uploaded on this thread. Upload attempts that fail are retried after 3
            // s: failures one and two reschedule, and on the third the records are dropped and the
            // counter is reset.
            boolean success = uploadRecordToserver();
            if(!success){
            	mUploadFailedTime++;
            	if(mUploadFailedTime < 3){
            		getHandler().sendEmptyMessageDelayed(MESSAGE_UPLOAD_DOWNLOAD_RECORDS, 3 * 1000);
            	}else{
            		
            		mUploadMap.clear();
            		Log.d(TAG, "try upload download record to server failed 3 times, quit upload record>>>>>>>");
            		mUploadFailedTime= 0;
            		return;
            	}
            }
            break;

          default:
            break;
        }

      }

      // Maps a message code to its constant name, only for the debug log.
      private void logMessage(int what) {
        String msg;
        switch (what) {
          case MESSAGE_REQUEST_SUPER_CONFIG:
            msg = "MESSAGE_REQUEST_SUPER_CONFIG";
            break;
          case MESSAGE_REQUEST_PLUGIN_CONFIG:
            msg = "MESSAGE_REQUEST_PLUGIN_CONFIG";
            break;
          case MESSAGE_CHECK_UPDATE:
            msg = "MESSAGE_CHECK_UPDATE";
            break;
          case MESSAGE_DOWNLOAD_UPDATE:
            msg = "MESSAGE_DOWNLOAD_UPDATE";
            break;
          case MESSAGE_RESTART_CHECK_UPDATE:
            msg = "MESSAGE_RESTART_CHECK_UPDATE";
            break;
          case MESSAGE_UPLOAD_DOWNLOAD_RECORDS:
        	  msg = "MESSAGE_UPLOAD_DOWNLOAD_RECORDS";
        	  break;
          default:
            msg = "MESSAGE_UNKNOWN";
            break;
        }
        Log.d(TAG, "handling message " + msg);
      }
    };
  }

  /**
   * A request that cannot be sent is retried after one minute. The response arrives later through
   * `onResponse` with index 0.
   */
  private void requestSuperConfig() {
    boolean requested = requestConfig(TYPE_GET_SUPER_CONFIG, SUPER_CONFIG_FILE_NAME,
        true);
    if (!requested) {
      getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_SUPER_CONFIG,
          DURATION_NETWORK_ERROR_RETRY_LOOP);
    }
  }

  @Override
  public synchronized void requestPluginConfig() {
    if (!(mConfigFileList == null || mConfigFileList.isEmpty())) {
      UpdateItem file = mConfigFileList.get(0);
      if (file != null) {
        if (mConfigFileIgnoreList != null) {
          if (mConfigFileIgnoreList.contains(file.getName())) {
            mConfigFileList.remove(file);
            getHandler().sendEmptyMessage(MESSAGE_REQUEST_PLUGIN_CONFIG);
            return;
          }
        }
        Log.d(TAG, "try to request --> " + file.getUrl());
        boolean requested = requestConfig(sRequestIndex, file.getUrl(), true);
        if (requested) {
          mRequestingMap.put(sRequestIndex, file);
          sRequestIndex++;
          mConfigFileList.remove(file);
        }
      }
    }
    // Re-arms itself every 5 s until the list is drained, so config requests are spaced out rather
    // than sent together.
    if (!(mConfigFileList == null || mConfigFileList.isEmpty())) {
      getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_PLUGIN_CONFIG,
          DURATION_BETWEEN_REQUESTS);
    }
  }

  @Override
  public synchronized void onResponse(int index, String config) {
    Log.d(TAG, "on response --> type = " + index);
    // Responses that arrive after `stop` or `destory` set `mStopped` are dropped, so a stale
    // response cannot queue work into a cleared cycle.
    if (mStopped) {
      // if updater has been stoped , ignore the reqponses.
      return;
    }
    if (index == TYPE_GET_SUPER_CONFIG) {
      try {
        if (config == null) {
          Log.d(TAG, "bad response for " + SUPER_CONFIG_FILE_NAME
              + ", retry after 5 mins");
          // Any pending retry is replaced, so only one super config request is ever scheduled.
          getHandler().removeMessages(MESSAGE_REQUEST_SUPER_CONFIG);
          getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_SUPER_CONFIG,
              DURATION_BAD_RESPONSE_RETRY_LOOP);
        } else {
          Gson gson = new Gson();
          // The super config is parsed by Gson as a JSON array of `UpdateItem` objects. The result
          // is merged and sorted before the first plugin config request is posted.
          List<UpdateItem> configFiles = gson.fromJson(config,
              new TypeToken<List<UpdateItem>>() {}.getType());
          if (!(configFiles == null || configFiles.isEmpty())) {
            mConfigFileList.addAll(configFiles);
            Collections.sort(mConfigFileList);
            getHandler().sendEmptyMessage(MESSAGE_REQUEST_PLUGIN_CONFIG);
          }
          // Cleared even when the list is empty. This lets `onFinishUpdate` consider the cycle
          // complete, and lets `start` issue a restart.
          mRequesting = false;
        }
      } catch (Throwable e) {

        Log.d(TAG, "Exception occured while parsing " + SUPER_CONFIG_FILE_NAME);
      }
    } else {
      // Removing the entry before parsing means a repeated response for the same index is ignored.
      UpdateItem item = mRequestingMap.remove(index);
      if (item != null) {
        if (config != null && !config.trim().isEmpty()) {
          // The config is parsed into `PluginConfig`, with the item's save directory passed along.
          // `getUpdateItems` yields the plugins that need work; if there are none, the finish
          // check runs in case this was the last outstanding config.
          PluginConfig pluginConfig = new PluginConfig(mContext, config,
              item.getFileSaveDir());
          List<PluginItem> updateItems = pluginConfig.getUpdateItems(mContext);
          if (updateItems != null && !updateItems.isEmpty()) {
            mTaskList.addAll(updateItems);
            Collections.sort(mTaskList);
            getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
          } else {
            onFinishUpdate();
          }
        }
      }
    }
  }

  @Override
  public synchronized void start() throws Throwable {
    if (!mIsUpdating) {
      mIsUpdating = true;
      getHandler().removeMessages(MESSAGE_CHECK_UPDATE);
      getHandler().sendEmptyMessage(MESSAGE_CHECK_UPDATE);
    } else {
      if (!mRequesting) {
        getHandler().removeMessages(MESSAGE_RESTART_CHECK_UPDATE);
        getHandler().sendEmptyMessage(MESSAGE_RESTART_CHECK_UPDATE);
      }
    }
  }
  
  @Override
  public void start(String name) throws Throwable {
  }

  @Override
  public synchronized void checkUpdate() {
    Log.d(TAG, "update started.");
    mIsUpdating = true;
    mStopped = false;
    mRequesting = true;
    checkLocalFile();
    getHandler().removeMessages(MESSAGE_REQUEST_SUPER_CONFIG);
    getHandler().sendEmptyMessage(MESSAGE_REQUEST_SUPER_CONFIG);

    getHandler().removeMessages(MESSAGE_RESTART_CHECK_UPDATE);
    getHandler().sendEmptyMessageDelayed(MESSAGE_RESTART_CHECK_UPDATE,
        DURATION_BETWEEN_CHECK_RESTART);
  }

  /**
   * Pops one plugin per message and dispatches each of its update files. Files found locally are
   * recorded in the copy map, and success is reported immediately. Other files go to BT when the
   * entity supports it and the BT downloader is available, and to HTTP otherwise. A file is only
   * added to a map after its downloader accepts it. A downloader that refuses gets an unknown
   * error reported.
   */
  private synchronized void downloadUpdate() {
    if (!mTaskList.isEmpty()) {
      PluginItem item = mTaskList.remove(0);
      if (item != null && item.hasUpdate()) {
        List<FileEntity> list = item.getUpdateFileList();
        if (list != null && !list.isEmpty()) {
          // The plugin is registered as updating before any file is dispatched. This keeps
          // `onFinishUpdate` from closing the cycle while the plugin's first files report back
          // synchronously.
          mUpdatingPluginMap.put(item.getName(), item);
          for (FileEntity fe : list) {
            if (fe != null) {
              try {
                // `exists` can copy a matching local file into place as a side effect. An
                // exception here falls through to a real download.
                if (exists(fe)) {
                  List<FileEntity> fileList = null;
                  if (mCopyFileMap.containsKey(fe.getName())) {
                    fileList = mCopyFileMap.get(fe.getName());
                    if (fileList != null) {
                      fileList.add(fe);
                    }
                  } else {
                    fileList = new ArrayList<FileEntity>();
                    fileList.add(fe);
                    mCopyFileMap.put(fe.getName(), fileList);
                  }
                  onDownloadSuccess(fe.getName());
                  continue;
                }
              } catch (Throwable e) {
                e.printStackTrace();
              }
              // If BT accepts nothing, HTTP is tried for the same entity. An exception thrown by
              // either downloader is reported as an unknown error.
              try {
                // if bt downloader is available. bt download is
                // preferred.
                boolean btAvailable = fe.supportBt()
                    && mBtDownloader != null && mBtDownloader.isAvailable();
                if (btAvailable) {
                  boolean btStart = mBtDownloader.start(fe, this);
                  if (btStart) {
                    List<FileEntity> fileList = null;
                    if (mBtFileMap.containsKey(fe.getName())) {
                      fileList = mBtFileMap.get(fe.getName());
                      if (fileList != null) {
                        fileList.add(fe);
                      }
                    } else {
                      fileList = new ArrayList<FileEntity>();
                      fileList.add(fe);
                      mBtFileMap.put(fe.getName(), fileList);
                    }
                  } else {
                    boolean httpStart = mHttpDownloader.start(fe, this);
                    if (httpStart) {
                      List<FileEntity> fileList = null;
                      if (mHttpFileMap.containsKey(fe.getName())) {
                        fileList = mHttpFileMap.get(fe.getName());
                        if (fileList != null) {
                          fileList.add(fe);
                        }
                      } else {
                        fileList = new ArrayList<FileEntity>();
                        fileList.add(fe);
                        mHttpFileMap.put(fe.getName(), fileList);
                      }
                    } else {
                      onDownloadFailed(fe.getName(), UNKNOWN_DOWNLOADER_ERROR);
                    }
                  }
                } else {
                  boolean httpStart = mHttpDownloader.start(fe, this);
                  if (httpStart) {
                    List<FileEntity> fileList = null;
                    if (mHttpFileMap.containsKey(fe.getName())) {
                      fileList = mHttpFileMap.get(fe.getName());
                      if (fileList != null) {
                        fileList.add(fe);
                      }
                    } else {
                      fileList = new ArrayList<FileEntity>();
                      fileList.add(fe);
                      mHttpFileMap.put(fe.getName(), fileList);
                    }
                  } else {
                    onDownloadFailed(fe.getName(), UNKNOWN_DOWNLOADER_ERROR);
                  }
                }
              } catch (Throwable e) {
                e.printStackTrace();
                onDownloadFailed(fe.getName(), UNKNOWN_DOWNLOADER_ERROR);
              }
            }
          }
        }
      }

    }
    // Each message handles one plugin. The next message is posted instead of looping, so other
    // queued messages can run in between.
    if (!mTaskList.isEmpty()) {
      getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
    }
  }

  @Override
  public synchronized void onDownloadSuccess(String id) {
    Log.d(TAG, "onDownloadSuccess --> name = " + id);
    int type = 0;
    try {
      List<FileEntity> fileList = null;
      if (id != null) {
        if (mBtFileMap.containsKey(id)) {
          fileList = mBtFileMap.remove(id);
          type = DOWNLOAD_TYPE_BT;
        } else if (mHttpFileMap.containsKey(id)) {
          fileList = mHttpFileMap.remove(id);
          type = DOWNLOAD_TYPE_HTTP;
        } else if (mCopyFileMap.containsKey(id)) {
          fileList = mCopyFileMap.remove(id);
          type = DOWNLOAD_TYPE_COPY;
        }
        if (fileList != null) {
        	// Limits each download to one record, written for the first entity in the list. For
        	// example, a BT success writes bt_state 1, and an HTTP success writes http_state 1.
        	// Files found locally write no record.
        	boolean isCreate = false;
          for (FileEntity file : fileList) {
            if (file != null) {
              try {
                if (type != DOWNLOAD_TYPE_COPY) {
                  file.copyToDest();
                  if (type == DOWNLOAD_TYPE_HTTP) {
                    file.copyToDest();
                    file.deleteDonwloadFile();
                    if(!isCreate){
                    	
	                    createDownloadRecord(file,DOWNLOADER_STATE_IDEL, DOWNLOADER_STATE_SUCCESS);
	                    isCreate = true;
                    }
                  }else{
                	  if(!isCreate){
                	  createDownloadRecord(file,DOWNLOADER_STATE_SUCCESS, DOWNLOADER_STATE_IDEL);
                	  isCreate = true;
                	  }
                  }
                } 
                file.setUpdate(false);
                PluginItem item = file.getPluginItem();
                // `hasUpdate` turns false only when every file of the plugin is done. So with a
                // plugin of two files, the first success leaves it pending and the second saves
                // it.
                if (item != null && !item.hasUpdate()) {
                  mUpdatingPluginMap.remove(item.getName());
                  item.save(mContext);
                  onPluginUpdate(item.getName());
                }
              } catch (Throwable e) {

                e.printStackTrace();
              }
            }
          }
          Log.d(TAG, "Task: " + id + " download success by " + type
              + ".\nTaskList num = " + mTaskList.size()
              + "\nUpdating item num = " + mUpdatingPluginMap.size()
              + ", bt task num = " + mBtFileMap.size() + ", http task num = "
              + mHttpFileMap.size());
        }
      }
    } catch (Throwable e) {

      e.printStackTrace();
    }
    // Every success, including a locally found file, re-runs the finish check. Doing this outside
    // the try means the check also runs after an exception.
    if (!mStopped) {
      onFinishUpdate();
    }
  }

  @Override
  public synchronized void onDownloadFailed(String id, int errorCode) {
    Log.d(TAG, "onDownloadFailed --> name = " + id + ", errorCode = " + errorCode);
    if (id != null && errorCode != UNKNOWN_DOWNLOADER_ERROR) {
      try {
        List<FileEntity> fileList = null;
        if (errorCode < BT_DOWNLOADER_ERROR_BASE) {
          // bt downloader error
          fileList = mBtFileMap.remove(id);
          if (fileList != null && !fileList.isEmpty()) {
            try {
              FileEntity file = fileList.get(0);
              // Stores the offset code, so -104 is recorded as bt_state -4, while http_state stays
              // at 0.
              createDownloadRecord(file,errorCode + 100, DOWNLOADER_STATE_IDEL);
              Log.d(TAG, "Task: " + id + " download failed by bt, "
                  + "try to download by http.");
              mHttpFileMap.put(id, fileList);
              boolean started = mHttpDownloader.start(file, this);
              if (started) {
                // The HTTP attempt is now in flight, and its own callback will run the finish
                // check, so the check is skipped here.
                return;
              } else {
                Log.d(TAG, "failed to add task " + id + "by http.");
                // The recursive call with -6 takes the non-BT path. It removes the list just
                // placed in the HTTP map and records http_state -6.
                onDownloadFailed(id, HTTP_ADD_FAILED_ERROR);
              }
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        } else {
          // `getVersionCode` returns 0 on failure, and 0 also takes this branch.
          if(getVersionCode(mContext) <75){
	          fileList = mBtFileMap.remove(id);
	          if (fileList != null && !fileList.isEmpty()) {
	            try {
	              FileEntity file = fileList.get(0);
	              createDownloadRecord(file,errorCode, DOWNLOADER_STATE_IDEL);
	              Log.d(TAG, "Task: " + id + " download failed by bt, "
	                  + "try to download by http.");
	              mHttpFileMap.put(id, fileList);
	              boolean started = mHttpDownloader.start(file, this);
	              if (started) {
	                return;
	              } else {
	                Log.d(TAG, "failed to add task " + id + "by http.");
	                onDownloadFailed(id, HTTP_ADD_FAILED_ERROR);
	              }
	            } catch (Throwable e) {
	              e.printStackTrace();
	            }
	          } 
          }
          fileList = mHttpFileMap.remove(id);
          if(fileList!=null && !fileList.isEmpty()){
          // Only the first entity gets a record, matching the single-record rule used on success.
          createDownloadRecord(fileList.get(0),DOWNLOADER_STATE_IDEL, errorCode);
          for (FileEntity file : fileList) {
            if (file != null) {
              PluginItem item = file.getPluginItem();
              if (item != null) {
                mUpdatingPluginMap.remove(item.getName());
              }
            }
          }
          Log.d(TAG, "Task: " + id + " download failed by http.\nTaskList num = "
              + mTaskList.size() + "\nUpdating item num = "
              + mUpdatingPluginMap.size() + ", bt task num = "
              + mBtFileMap.size() + ", http task num = "
              + mHttpFileMap.size());
          }
        }
      } catch (Throwable e) {

        e.printStackTrace();
      }
    }
    // Failures also count toward completion. Once the HTTP entry is gone, the cycle can end even
    // though the plugin was not saved.
    if (!mStopped) {
      onFinishUpdate();
    }
  }

	/**
	 * 插件更新完成
	 */
  private synchronized void onFinishUpdate() {
	  //如果配置请求已结束，下载任务和各待处理队列都已清空，则安排下一次检查更新，上传下载记录，清空http插件下载的文件夹
    if (!mRequesting && mIsUpdating && mUpdatingPluginMap.isEmpty()
        && mTaskList.isEmpty() && mRequestingMap.isEmpty()
        && mConfigFileList.isEmpty() && mCopyFileMap.isEmpty()
        && mHttpFileMap.isEmpty() && mBtFileMap.isEmpty()) {
      mIsUpdating = false;
      Log.d(TAG, "check update finish.");
      getHandler().sendEmptyMessageDelayed(MESSAGE_CHECK_UPDATE,
          sDurationCheckUpdateLoop);
      getHandler().removeMessages(MESSAGE_RESTART_CHECK_UPDATE);

      if (!mUploadMap.isEmpty()) {
        mUploadFailedTime = 0;
        getHandler().sendEmptyMessage(MESSAGE_UPLOAD_DOWNLOAD_RECORDS);
      } 
      
      cleanHttpDir();
      
    } else if (!(mTaskList == null || mTaskList.isEmpty())) {
      getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
    }
  }

  @Override
  public void pause() throws Throwable {
    Log.d(TAG, "pause");

  }

  @Override
  public void resume() throws Throwable {
    Log.d(TAG, "resume");

  }

  @Override
  public void destory() throws Throwable {
	  uploadRecordToserver();
    stop();
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      Looper looper = mHandler.getLooper();
      if (looper != null && !looper.equals(Looper.getMainLooper())) {
        looper.quit();
      }
    }
    mStopped = true;
  }

  /**
   * Cancels in-flight downloads by passing the first entity of each list to its downloader, then
   * clears all queues and maps. Setting `mStopped` makes any callbacks that arrive later skip the
   * finish check. Pending config requests stay in `mRequestingMap`; their responses are ignored
   * while stopped.
   */
  private void stop() {
    try {
      mConfigFileList.clear();
      mTaskList.clear();
      mUpdatingPluginMap.clear();
      mCopyFileMap.clear();

      for (List<FileEntity> list : mHttpFileMap.values()) {
        if (list != null && !list.isEmpty()) {
          mHttpDownloader.remove(list.get(0));
        }
      }
      mHttpFileMap.clear();

      for (List<FileEntity> list : mBtFileMap.values()) {
        if (list != null && !list.isEmpty()) {
          mBtDownloader.remove(list.get(0));
        }
      }
      mBtFileMap.clear();
      
      if (!mUploadMap.isEmpty()) {
    	  mUploadFailedTime = 0;
          getHandler().sendEmptyMessage(MESSAGE_UPLOAD_DOWNLOAD_RECORDS);
        }
      getHandler().removeMessages(MESSAGE_RESTART_CHECK_UPDATE);
      mStopped = true;
      Log.d(TAG, "update stopped.");
    } catch (Throwable e) {

      e.printStackTrace();
    }
  }

  /**
   * Recreates the handler thread if the handler is missing, so posting never hits a null handler.
   */
  private Handler getHandler() {
    if (mHandler == null) {
      createHandler();
    }
    return mHandler;
  }

  /**
   * Returns true when a file whose MD5 matches `getMd5()` is already at, or has been copied to,
   * the destination. It checks in order: the destination itself, the ".back" file beside it, the
   * download path, the external cache, the private data directories, the lib directory, and
   * finally a raw resource. The first source that matches and copies successfully wins. Any
   * exception means false.
   */
  private boolean exists(FileEntity entity) {
    try {
      if (entity == null || isEmptyString(entity.getDestPath())) {
        return false;
      } else {
        File file = new File(entity.getDestPath());
        if (file == null
            || !file.exists()
            || !getMD5StringOfFile(file).equalsIgnoreCase(entity.getMd5())) {
          // `copy` writes to "<dest>.back" when the destination already exists. A matching back
          // file therefore counts as present, even though the destination's own MD5 differs.
          String backPath = entity.getDestPath() + ".back";
          File backfile = new File(backPath);
          if (backfile != null && backfile.exists()
              && md5Match(backPath, entity.getMd5())) {
            Log.d(TAG, entity.getName() + " exists back file");
            return true;
          }
          boolean md5Match = md5Match(entity.getDownloadPath(),
              entity.getMd5());
          if (md5Match) {
            boolean copied = copy(entity.getDownloadPath(),
                entity.getDestPath());
            if (copied) {
              Log.d(TAG, entity.getName()
                  + " exists in download path, copy that.");
              return true;
            }
          }
          boolean existsInSdcard = existsInSdcard(entity);
          if (existsInSdcard) {
            return true;
          }
          boolean existsInContext = existsInData(entity);
          if (existsInContext) {
            return true;
          }
          boolean existsInLib = existsInLib(entity);
          if (existsInLib) {
            return true;
          }
          boolean existsInRes = existsInRes(entity);
          if (existsInRes) {
            return true;
          }
        } else {
          Log.d(TAG, entity.getName() + " exists in dest path");
          return true;
        }
        return false;
      }
    } catch (Throwable e) {

      e.printStackTrace();
      return false;
    }
  }

  /**
   * Checks "<external>/<package>/http/<md5>/<name>", with ".gz" appended unless the name ends in
   * "jar". It then checks every plain file under "<external>/<package>/bts/<md5>". For example,
   * "a.so" is looked for as ".../http/<md5>/a.so.gz", and its decompressed content is hashed. It
   * returns true only after a successful copy.
   */
  private boolean existsInSdcard(FileEntity entity) {
    boolean exists = false;
    try {
      String filePath = Environment.getExternalStorageDirectory()
          .getAbsolutePath() + File.separator
          + mContext.getPackageName() + File.separator + "http" + File.separator
          + entity.getMd5() + File.separator + entity.getName();
      if (!filePath.endsWith("jar")) {
        filePath += ".gz";
      }
      boolean md5Match = md5Match(filePath, entity.getMd5());
      if (md5Match) {
        boolean copied = copy(filePath, entity.getDestPath());
        if (copied) {
          Log.d(TAG, entity.getName()
              + " exists in sdcard http dir, copy that.");
          return true;
        }
      }
      String btsPath = Environment.getExternalStorageDirectory()
          .getAbsolutePath() + File.separator
          + mContext.getPackageName() + File.separator + "bts" + File.separator
          + entity.getMd5();
      File dir = new File(btsPath);
      if (dir != null) {
        File[] list = dir.listFiles();
        if (list != null && list.length > 0) {
          for (File file : list) {
            if (file != null && file.exists() && !file.isDirectory()) {
              boolean match = md5Match(file.getAbsolutePath(), entity.getMd5());
              if (match) {
                boolean copied = copy(file.getAbsolutePath(),
                    entity.getDestPath());
                if (copied) {
                  Log.d(TAG, entity.getName()
                      + " exists in sdcard bts dir, copy that.");
                  return true;
                }
              }
            }
          }
        }
      }

    } catch (Throwable e) {

      e.printStackTrace();
    }
    return exists;
  }

  /**
   * Same layout as the external cache, but under the app's private "http" and "bts" directories
   * from `getDir`.
   */
  private boolean existsInData(FileEntity entity) {
    boolean exists = false;
    try {
      if (mContext != null && entity != null) {
        String filePath = mContext.getDir("http", Context.MODE_PRIVATE)
            .getAbsolutePath() + File.separator + entity.getMd5()
            + File.separator + entity.getName();
        if (!filePath.endsWith("jar")) {
          filePath += ".gz";
        }
        boolean md5Match = md5Match(filePath, entity.getMd5());
        if (md5Match) {
          boolean copied = copy(filePath, entity.getDestPath());
          if (copied) {
            Log.d(TAG, entity.getName()
                + " exists in data dir, copy that.");
            return true;
          }
        }
        String btsPath = mContext.getDir("bts", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + entity.getMd5();
        File dir = new File(btsPath);
        if (dir != null) {
          File[] list = dir.listFiles();
          if (list != null && list.length > 0) {
            for (File file : list) {
              if (file != null && file.exists() && !file.isDirectory()) {
                boolean match = md5Match(file.getAbsolutePath(),
                    entity.getMd5());
                if (match) {
                  boolean copied = copy(file.getAbsolutePath(),
                      entity.getDestPath());
                  if (copied) {
                    Log.d(TAG, entity.getName()
                        + " exists in sdcard, copy that.");
                    return true;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Throwable e) {

      e.printStackTrace();
    }
    return exists;
  }
  
  /**
   * Looks for "<parent of files dir>/lib/<name>" as is, with no ".gz" suffix.
   */
  private boolean existsInLib(FileEntity entity) {
    try {
      if (mContext != null && entity != null) {
        String filePath = mContext.getFilesDir().getParent() + File.separator
            + "lib" + File.separator + entity.getName();
        boolean md5Match = md5Match(filePath, entity.getMd5());
        if (md5Match) {
          boolean copied = copy(filePath, entity.getDestPath());
          if (copied) {
            Log.d(TAG, entity.getName()
                + " exists in lib, copy that.");
            return true;
          }
        }
      }
    } catch (Throwable e) {

      e.printStackTrace();
    }
    return false ;
  }
  
  /**
   * The resource name is derived from the plugin name by the inherited `getDefaultPluginResName`,
   * then resolved as a raw resource; an id of 0 means no resource. On an MD5 match, the resource
   * is streamed straight to the destination path, overwriting it rather than writing a ".back"
   * file.
   */
  private boolean existsInRes(FileEntity entity) {
    try {
      if (mContext != null && entity != null) {
    	  String resName = getDefaultPluginResName(entity.getPluginItem().getName());
    	  int resId = 0;
    	  if(!isEmptyString(resName)){
    		  resId = mContext.getResources().getIdentifier(resName,"raw", mContext.getPackageName());
    	  }
    	  if(resId!=0){
    		  String resMd5 = getMD5StringOfInputStream(mContext.getResources().openRawResource(resId));
    		  if(!isEmptyString(resMd5) && resMd5.equalsIgnoreCase(entity.getMd5())){
    			  final File backfile = new File(entity.getDestPath());
    			  Log.d(TAG, entity.getName() + " exists in res, copy that");
    			  return copy(mContext.getResources().openRawResource(resId), new FileOutputStream(backfile));
    		  }
    		  
    	  }
      }
    } catch (Throwable e) {

      e.printStackTrace();
    }
    return false ;
  }

  /**
   * Returns false when the source is missing or a path is empty. An existing destination is left
   * untouched, and the copy goes to "<out>.back" instead. A source ending in "gz" is decompressed
   * while copying, so the written file is the plain content.
   */
  private boolean copy(String inPath, String outPath) {
    boolean result = false;
    if (!isEmptyString(inPath) && !isEmptyString(outPath)) {
      try {
        File inFile = new File(inPath);
        if (inFile == null || !inFile.exists()) {
          return false;
        }
        File outFile = new File(outPath);
        if (outFile != null && outFile.exists()) {
          outPath += ".back";
        }
        OutputStream out = new FileOutputStream(outPath);
        InputStream in = null;
        if (inPath != null && inPath.endsWith("gz")) {
          in = new GZIPInputStream(new FileInputStream(inPath));
        } else {
          in = new FileInputStream(inPath);
        }
        return copy(in, out);
      } catch (Throwable e) {

        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Paths ending in "gz" are hashed after decompression, so the MD5 is compared against the
   * unpacked content, the same bytes that `copy` writes out. The comparison ignores case.
   */
  private boolean md5Match(String inPath, String md5) {
    boolean result = false;
    if (!isEmptyString(inPath) && !isEmptyString(md5)) {
      try {
        File file = new File(inPath);
        if (file != null && file.exists()) {
          String fileMd5 = null;
          if (!file.getAbsolutePath().endsWith("gz")) {
            fileMd5 = getMD5StringOfFile(file);
          } else {
            fileMd5 = getMD5StringOfInputStream(new GZIPInputStream(
                new FileInputStream(file)));
          }
          if (!isEmptyString(fileMd5) && fileMd5.equalsIgnoreCase(md5)) {
            return true;
          }
        }
      } catch (Throwable e) {

        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Merges one download result into the record for this file name, creating the record on first
   * use. Only states other than 0 are written, so two calls combine. For example, a BT failure of
   * -3 followed by an HTTP success of 1 yields bt_state -3 and http_state 1. Creating a record
   * blocks on a network GET for the file length.
   */
  private void createDownloadRecord(FileEntity  entity, int btState,int httpState) {
	    try {
	      JSONObject object = null;
	      if (mUploadMap.containsKey(entity.getName())) {
	        object = mUploadMap.get(entity.getName());
	      } else {
	        object = new JSONObject();
	        object.put(KEY_NAME,entity.getName());
	        object.put(KEY_PLUGIN_VERSION,entity.getVersion());
	        object.put(KEY_CLIENT_VERSION, getVersionCode(mContext));
	        object.put(KEY_LENGTH, getFileLength(entity.getUrl()));
	        object.put(KEY_TIME, System.currentTimeMillis());
	        object.put(KEY_NET_TYPE, getNetworkType());
	        object.put(KEY_DEVICE_MODEL,Build.MODEL);
	        object.put(KEY_BT_STATE, DOWNLOADER_STATE_IDEL);
	        object.put(KEY_HTTP_STATE, DOWNLOADER_STATE_IDEL);
	      }
	      if(btState != DOWNLOADER_STATE_IDEL){
	    	  object.put(KEY_BT_STATE, btState);
	      }
	      if(httpState != DOWNLOADER_STATE_IDEL){
	    	  object.put(KEY_HTTP_STATE, httpState);
	      }
	      mUploadMap.put(entity.getName(), object);
	      Log.d(TAG, "createDownloadRecord >>>>>> " + object);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
  
  /**
   * Returns true when there is nothing to upload, so an empty map never counts as a failed
   * attempt.
   */
  private boolean uploadRecordToserver() {
	    boolean success = true;
	    if (!mUploadMap.isEmpty()) {
	      success = uploadRecordToserver(mUploadMap, API_PLUGIN_FILE_DOWNLOAD);
	    }
	    return success;
	  }

	/**
	 * Sends every record as one JSON array to the upload URL for `domain`. Only a non-empty
	 * response whose JSON "status" is 0 counts as success, and only then is the map cleared. An
	 * empty response, any other status, or an exception returns false and keeps the records.
	 */
	private boolean uploadRecordToserver(Map<String, JSONObject> map,
			String domain) {
		try {
			if (map != null) {
				JSONArray array = new JSONArray();
				for (JSONObject item : map.values()) {
					array.put(item);
				}
				Log.d(TAG, "download record : " + array);
				String response = postStringToServer(getUploadDomain(domain),
						array.toString());
				if (!isEmptyString(response)) {
					JSONObject object = new JSONObject(response);
					int status = object.optInt("status", -1);
					if (status == 0) {
						Log.d(TAG, "upload download record data to "
								+ getUploadDomain(domain) + " success and clear cache");
						map.clear();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
  
  /**
   * Joins the base upload URL and the API name, adding a "/" only when the base lacks one.
   */
  private String getUploadDomain(String domain){
	    String result = DATA_UPLOAD_URL;
	    if (!DATA_UPLOAD_URL.endsWith("/")) {
	      result+= "/";
	    }
	    result += domain;
	    return result;
	  }
  
  /**
   * Reads the "local_isp" system setting, and uses an empty string when it is absent.
   */
  private String getNetworkType(){
    	String networkType = Settings.System.getString(mContext.getContentResolver(),"local_isp");
    	if(networkType==null){
    		networkType = "";
    	}
    	return networkType;
    }
  
  /**
   * Uses the content length of a full GET response for the URL. That is 0 when the request fails
   * or does not return 200. It can be -1 when the server sends no length.
   */
  private long getFileLength(String url) {
		long length = 0;
		try {
			HttpEntity entity = getFileEntityFromNetwork(mContext, url);
			if (entity != null) {
				length = entity.getContentLength();
			}
		} catch (Throwable e) {

			e.printStackTrace();
		}
		return length;
	}
	/**
	 * Only status 200 returns the entity. Any other status has its content consumed and yields
	 * null, and exceptions yield null too. A fresh client is built for each call.
	 */
	private HttpEntity getFileEntityFromNetwork(Context ctx,String url){
		
		HttpClient httpClient = createHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse resp = httpClient.execute(get);
			int statusCode = resp.getStatusLine().getStatusCode();
			switch(statusCode){
				case 200:
					return resp.getEntity();
				default:
					resp.getEntity().consumeContent();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} 
		return null;
	}

		/**
		 * Registers only the "http" scheme on port 80, so HttpClient rejects URLs with other
		 * schemes. Those requests then fail inside `getFileEntityFromNetwork`, which gives a
		 * length of 0.
		 */
		private DefaultHttpClient createHttpClient() {
			SchemeRegistry supportedSchemes = new SchemeRegistry();
			// Register the "http" scheme with the default socket factory
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			supportedSchemes.register(new Scheme("http", sf, 80));

			HttpParams httpParams = createHttpParams();
			HttpClientParams.setRedirecting(httpParams, true);
			// Make default HttpClient with a thread-safe connection manager.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParams, supportedSchemes);

			return new DefaultHttpClient(ccm, httpParams);
		}

		/**
		 * 5000 ms connect and read timeouts, and an 8 KB socket buffer, cap the time a blocking
		 * length lookup can take.
		 */
		private static HttpParams createHttpParams() {
			final HttpParams params = new BasicHttpParams();

			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
			return params;
		}
		
		/**
		 * Deletes the external "<package>/http" cache recursively once a cycle has finished. The
		 * next cycle's external-cache lookup in `existsInSdcard` then finds nothing there.
		 */
		private void cleanHttpDir(){
		      try {
		        File file = new File(Environment.getExternalStorageDirectory()
		      	          .getAbsolutePath() + File.separator
		      	          + mContext.getPackageName() + File.separator + "http");
		        deleteDirsAndFiles(file);
		      } catch (Throwable e) {
		        
		        e.printStackTrace();
		      }
		    }

		    /**
		     * Depth-first removal: children are deleted before their directory. Delete failures
		     * are ignored.
		     */
		    private static void deleteDirsAndFiles(File f) {
		      if (f==null || !f.exists()) {
		        return;
		      }
		      if (f.isFile()){
		        f.delete();
		      } else if(f.isDirectory()) {
		        File[] childs = f.listFiles();
		        if(childs==null || childs.length == 0) {
		          f.delete();
		          return;
		        }       
		        for(File child:childs){
		          deleteDirsAndFiles(child);
		        }
		        f.delete();
		      }
		    }
		  /**
		   * Returns the app's own version code, or 0 if the package lookup throws.
		   */
		  private static int getVersionCode(Context context) {
		    int versionCode = 0;
		    try {
		      PackageInfo pi = context.getPackageManager().getPackageInfo(
		          context.getPackageName(), 0);
		      versionCode = pi.versionCode;
		    } catch (Throwable e) {
		      
		      e.printStackTrace();
		    }
		    return versionCode;
		  }

}
