/*
 * Runs BitTorrent downloads through a native engine from the FileDownloader library, with each
 * torrent keyed by its magnet string. Public calls such as start, pause and remove edit two
 * concurrent maps, one for pending tasks and one for active tasks. A single HandlerThread moves at
 * most three tasks from pending to active, polls progress every ten seconds and reports success or
 * failure to each task's callbacks. Engine events arrive through onP2PEngineEvent and are reposted
 * onto that same thread. On devices without telephony, finished downloads are saved in shared
 * preferences and restarted as uploads, one every fifteen seconds, at the next create().
 */
package com.alvilin.plugincenter.service.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvilin.base.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BtDownloader extends AbstractDownloader {
   
    private static final String TAG = "BtDownloader";
    private static final String NAME_BT_SP = "bt_source_dir_pref";
    /**
     * Lifecycle values shared by the downloader's mState and each BtDownloadTask.state; the
     * scheduler skips a pending task marked PAUSED.
     */
    private static final int IDEL = 0;
    private static final int STARTED = 1;
    private static final int PAUSED = 2;
    private static final int WAITTING = 3;
    private static final int STOPPED = 4;
    private static final int DOWNLOAD_STATUS_END = 0;
    private static final int DOWNLOAD_STATUS_START = 1;

    /**
     * Event codes carried in the msg argument of onP2PEngineEvent; they are numbered separately
     * from the handler MESSAGE_ codes below.
     */
    private static final int MSG_DOWNLOAD_STATUS = 1;
    private static final int MSG_ENGINE_STATUS = 5;

    private static final int BT_DONWLOADER_ERROR_BASE = -100;
    private static final int ERROR_NO_PROGRESS = -1;

    /**
     * Restarts allowed after a failure before callbacks are told; at 0 the first failure is
     * reported straight away.
     */
    private static final int MAX_RETRY_TIME = 0;
    
    /**
     * Cap on mDownloadingTasks; a start run is only posted while the active count is below this.
     */
    private static final int MAX_DOWNLOADING_TASKS_NUMBER = 3;
    /**
     * Consecutive ten-second polls with unchanged progress before an active task is failed, so
     * about one minute without change.
     */
    private static final int PROGRESS_CHECK_RETRY_TIME = 6;

    /**
     * Delays in milliseconds: 8 s between download starts, 15 s between upload restarts, 10 s
     * between progress polls.
     */
    private static final int DURATION_BETWEEN_DOWNLOAD_TASKS = 8000;
    private static final int DURATION_BETWEEN_UPLOAD_TASKS = 15000;
    private static final int DURATION_BETWEEN_CHECK_PROGRESS = 10000;

    /**
     * what codes for mHandler; each one is handled on the downloader thread.
     */
    private static final int MESSAGE_START_UPLOAD_TASK = 1;
    private static final int MESSAGE_START_DOWNLOAD_TASK = 2;
    private static final int MESSAGE_ON_DOWNLOAD_SUCCESS = 3;
    private static final int MESSAGE_ON_DOWNLOAD_FAILED = 4;
    private static final int MESSAGE_RESTART_DOWNLOAD_TASK = 5;
    private static final int MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS = 6;

    /**
     * Set to STARTED at the end of create() and to STOPPED in release(); start() refuses tasks
     * only when it is STOPPED.
     */
    private int mState = IDEL;

    /**
     * Only Wi-Fi or Ethernet counts as connected, so a mobile-data network pauses all torrents
     * just as no network does.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    int type = info.getType();
                    if (ConnectivityManager.TYPE_ETHERNET == type
                            || ConnectivityManager.TYPE_WIFI == type) {
                        // network available
                        onNetworkConnected();
                    } else {
                        // network unavailable
                        onNetworkDisconnected();
                    }
                } else {
                    onNetworkDisconnected();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private Context mContext;
    private Handler mHandler;
    private boolean mNetworkAvailable;
    private SharedPreferences mBtSp;
    /**
     * Magnet-to-path entries read from shared preferences in create(); startUploadTask removes
     * entries from this in-memory map, not from the preferences.
     */
    private Map<String, ?> mUploadTasks;
    /**
     * Pending tasks, paused ones included, keyed by magnet; it is concurrent because callers'
     * threads and the handler thread both change it.
     */
    private Map<String, BtDownloadTask> mDownloadTasks = new ConcurrentHashMap<String, BtDownloadTask>();
    /**
     * Tasks started in the engine, keyed by magnet; startDownloadTask keeps its size under
     * MAX_DOWNLOADING_TASKS_NUMBER.
     */
    private Map<String, BtDownloadTask> mDownloadingTasks = new ConcurrentHashMap<String, BtDownloadTask>();

    /**
     * Per-torrent engine calls use the magnet string as the key; nativeStart receives the magnet
     * as its torrentPath argument.
     */
    private native int nativeStart(String torrentPath, String downloadPath);
    private native int nativeStop(String magnet);
    private native int nativeStopAll();
    private native int nativePause(String magnet);
    private native int nativePauseAll();
    private native int nativeResume(String magnet);
    private native int nativeResumeAll();
    private native float nativeGetProgress(String magnet);
    private native int nativeGetUploadRate(String magnet);
    private native int nativeGetDownloadRate(String magnet);
    private native int nativeSetIntProp(String key, int value);
    private native int nativeSetDoubleProp(String key, double value);
    private native int nativeSetStringProp(String key, String value);
    private native double nativeGetDoubleProp(String key);
    private native int nativeGetIntProp(String key);
    private native String nativeGetStringProp(String key);
    private native int nativeCreate(String sourceDir);
    private native int nativeRelease();
    private native int nativeGetTorrentCount();
    private native String nativeGetError();    

    static {
        // Loads the native engine when the class is initialised, before any native method can run;
        // a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("FileDownloader");
    }

    public BtDownloader(Context context) {
        mContext = context;
    }

    /**
     * Creates the worker thread first so the upload message has a target, then the engine rooted
     * at getCachingPath, then the saved upload tasks. Uploads restart only on devices without
     * telephony, which are also the only devices where onDownloadSuccess saves paths.
     */
    public void create() throws Throwable {
        createHandler();
        nativeCreate(getCachingPath(mContext));
        mBtSp = mContext.getSharedPreferences(NAME_BT_SP, Context.MODE_PRIVATE);
        mUploadTasks = mBtSp.getAll();
        if (mUploadTasks != null && !mUploadTasks.isEmpty() && !isMobilePhone()) {
            getHandler().sendEmptyMessage(MESSAGE_START_UPLOAD_TASK);
        }
        // Registers for connectivity changes so engine torrents pause and resume with the network.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mReceiver, filter);
        mState = STARTED;
    }

    private void initNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            int type = info.getType();
            Log.i(TAG, "connect type : " + type);
            if (ConnectivityManager.TYPE_ETHERNET == type || ConnectivityManager.TYPE_WIFI == type) {
                mNetworkAvailable = true;
            } else {
                mNetworkAvailable = false;
            }
        } else {
            mNetworkAvailable = false;
        }
    }

    /**
     * Creates the single worker thread; scheduler steps run here one at a time, so the message
     * handlers never overlap each other.
     */
    private void createHandler() {
        HandlerThread thread = new HandlerThread("bt_downloader_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_START_UPLOAD_TASK: {
                        startUploadTask();
                        break;
                    }
                    case MESSAGE_START_DOWNLOAD_TASK: {
                        startDownloadTask();
                        break;
                    }
                    case MESSAGE_ON_DOWNLOAD_SUCCESS: {
                        onDownloadSuccess((String)msg.obj);
                        break;
                    }
                    case MESSAGE_ON_DOWNLOAD_FAILED: {
                        onDownloadFailed((String)msg.obj);
                        break;
                    }
                    case MESSAGE_RESTART_DOWNLOAD_TASK: {
                        restartDownloadTask((BtDownloadTask)msg.obj);
                        break;
                    }
                    case MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS : {
                        checkDownloadTaskProgress();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Builds the thread lazily when mHandler is null, for example when start() runs before
     * create().
     */
    private Handler getHandler() {
        if (mHandler == null) {
            createHandler();
        }
        return mHandler;
    }

    private void onNetworkDisconnected() {
        mNetworkAvailable = false;
        try {
            nativePauseAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets checkTime so each active task gets a fresh six unchanged polls after reconnecting,
     * then resumes it in the engine.
     */
    private void onNetworkConnected() {
        mNetworkAvailable = true;
        try {
            for (BtDownloadTask bdt : mDownloadingTasks.values()) {
                if (bdt != null) {
                    bdt.checkTime = 0;
                    nativeResume(bdt.getMagnet());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() throws Throwable {
        // False only while mState is IDEL, that is, before create() has finished.
        return mState != IDEL;
    }

    @Override
    public boolean start(List<? extends DownloadTask> tasks, DownloadCallback callback) throws Throwable {
        // Adds each task on its own; the result is false if any single add failed, and true for a
        // null or empty list.
        boolean retVal = true;
        if (!CollectionUtil.isEmpty(tasks)) {
            for (DownloadTask task : tasks) {
                boolean ret = start(task, callback);
                if (!ret) {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean start(DownloadTask task, DownloadCallback callback) throws Throwable {
        boolean retVal = false;
        if (mState == STOPPED) {
            Log.d(TAG, "BtDownloader has released. Please call method create().");
            return retVal;
        }
        if (task == null) {
            Log.d(TAG, "DownloadTask is null. Failed to add task.");
            return retVal;
        }
        // Only a string starting with "magnet" is accepted as a key.
        String magnet = task.getMagnet();
        if (!isMagnet(magnet)) {
            Log.d(TAG, "Magnet in DownloadTask is illegal. Failed to add task.");
            return retVal;
        }
        // A repeated magnet adds its callback to the existing pending or active task instead of
        // creating a new one.
        if (mDownloadTasks.containsKey(magnet) || mDownloadingTasks.containsKey(magnet)) {
            BtDownloadTask bdt = mDownloadTasks.get(magnet);
            if (bdt == null) {
                bdt = mDownloadingTasks.get(magnet);
            }
            if (bdt != null) {
                bdt.callbacks.add(callback);
            }
            Log.d(TAG, "Task: " + magnet + "\n already in the task list, add the callback.");
            retVal = true;
        } else {
            BtDownloadTask bdt = new BtDownloadTask(task, callback);
            // When the downloader state is PAUSED, a new task enters pending as paused and is
            // skipped until it is resumed.
            if (mState == PAUSED) {
                bdt.state = PAUSED;
            }
            mDownloadTasks.put(magnet, bdt);
            Log.d(TAG, "Task " + magnet + " added.");
            // Posts a start message only if none is queued, so adding many tasks does not stack
            // scheduler runs; the run then reposts itself.
            if (!getHandler().hasMessages(MESSAGE_START_DOWNLOAD_TASK)) {
                getHandler().sendEmptyMessage(MESSAGE_START_DOWNLOAD_TASK);
            }
            retVal = true;
        }
        return retVal;
    }

    @Override
    public void pause(DownloadTask task) throws Throwable{
        if (task == null) {
            return;
        }
        BtDownloadTask bdt = mDownloadingTasks.remove(task.getMagnet());
        if (bdt != null) {
            bdt.state = PAUSED;
            nativePause(bdt.getMagnet());
            mDownloadTasks.put(bdt.getMagnet(), bdt);
        } else {
            bdt = mDownloadTasks.get(task.getMagnet());
            if (bdt != null) {
                bdt.state = PAUSED;
            }
        }
    }

    @Override
    public void pauseAll() throws Throwable {
        for (BtDownloadTask bdt : mDownloadingTasks.values()) {
            if (bdt != null) {
                bdt.state = PAUSED;
                mDownloadTasks.put(bdt.getMagnet(), bdt);
            }
        }
        mDownloadingTasks.clear();
        nativePauseAll();
    }

    @Override
    public void resume(DownloadTask task) throws Throwable {
        if (task == null) {
            return;
        }
        BtDownloadTask bdt = mDownloadTasks.get(task.getMagnet());
        if (bdt != null) {
            bdt.state = STARTED;
            nativeResume(bdt.getMagnet());
        }
    }

    @Override
    public void resumeAll() throws Throwable {
        // Marks every pending task STARTED and resumes all engine torrents; no start message is
        // posted.
        for (BtDownloadTask bdt : mDownloadTasks.values()) {
            if (bdt != null) {
                bdt.state = STARTED;
            }
        }
        nativeResumeAll();
    }

    @Override
    public void remove(DownloadTask task) throws Throwable {
        if (task == null) {
            return;
        }
        BtDownloadTask bdt = mDownloadTasks.remove(task.getMagnet());
        if (bdt == null) {
            bdt = mDownloadingTasks.remove(task.getMagnet());
        }
        if (bdt != null) {
            nativeStop(bdt.getMagnet());
            bdt.state = STOPPED;
            if (bdt.callbacks != null) {
                bdt.callbacks.clear();
            }
        }
    }

    @Override
    public void removeAll() throws Throwable {
        // Active and pending torrents are stopped in the engine; a pending one may have been
        // started before it was paused. Pending progress checks are cancelled.
        for (BtDownloadTask bdt : mDownloadTasks.values()) {
            if (bdt != null) {
                bdt.state = STOPPED;
                nativeStop(bdt.getMagnet());
            }
        }
        for (BtDownloadTask bdt : mDownloadingTasks.values()) {
            if (bdt != null) {
                bdt.state = STOPPED;
                nativeStop(bdt.getMagnet());
            }
        }
        mDownloadTasks.clear();
        mDownloadingTasks.clear();
        getHandler().removeMessages(MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS);        
    }

    @Override
    public void release() throws Throwable {
        // removeAll runs before the looper quits because it calls getHandler(), which would build
        // a new thread once mHandler is null. Unregistering needs create() to have registered the
        // receiver; otherwise Android throws IllegalArgumentException.
        removeAll();
        mContext.unregisterReceiver(mReceiver);
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
        nativeRelease();
        mState = STOPPED;
    }

    @Override
    public long getProgress(DownloadTask task) throws Throwable {
        // Always 0; progress is kept only in BtDownloadTask.progress, where it is used to spot
        // stalls.
        return 0L;
    }

    /**
     * Restarts at most one saved upload per run: the first key is taken and removed from
     * mUploadTasks, and its torrent is started only if the saved path still exists. The run
     * reposts itself every 15 s while entries remain.
     */
    private void startUploadTask() {
        try {
            if (!isEmpty(mUploadTasks)) {
                Iterator<String> iterator = mUploadTasks.keySet().iterator();
                if (iterator != null && iterator.hasNext()) {
                    String magnet = iterator.next();
                    if (isMagnet(magnet)) {
                        String downloadPath = (String)mUploadTasks.remove(magnet);
                        if (!isEmpty(downloadPath)) {
                            File downloadFile = new File(downloadPath);
                            if (downloadFile != null && downloadFile.exists()) {
                                nativeStart(magnet, downloadPath);
                                Log.d(TAG, "start upload task: " + magnet);
                            }
                        }
                    }                                        
                }
            } 
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!isEmpty(mUploadTasks)) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_START_UPLOAD_TASK, DURATION_BETWEEN_UPLOAD_TASKS);
        }
    }

    /**
     * Starts at most one pending task per run, and only while fewer than three tasks are active.
     */
    private void startDownloadTask() {
        try {
            if (!mDownloadTasks.isEmpty() && mDownloadingTasks.size() < MAX_DOWNLOADING_TASKS_NUMBER) {
                Iterator<String> iterator = mDownloadTasks.keySet().iterator();
                String magnet = null;
                // Takes the first pending entry that is not PAUSED; ConcurrentHashMap keeps no
                // insertion order, so which eligible task starts first is not fixed.
                while (magnet == null && iterator != null && iterator.hasNext()) {
                    String key = iterator.next();
                    BtDownloadTask pending = mDownloadTasks.get(key);
                    if (pending != null && pending.state != PAUSED) {
                        magnet = key;
                    }
                }
                if (magnet != null) {
                    if (isMagnet(magnet)) {
                        String downloadPath = null;
                        boolean started = false;
                        // The task leaves the pending map before the path is checked. With an
                        // empty path or a missing directory it is not started and its callbacks
                        // get a failure.
                        BtDownloadTask bdt = mDownloadTasks.remove(magnet);
                        if (bdt != null) {
                            downloadPath = bdt.getDownloadPath();
                        }
                        if (!isEmpty(downloadPath)) {
                            File downloadFile = new File(downloadPath);
                            if (downloadFile != null && downloadFile.exists()) {
                                nativeStart(magnet, downloadPath);
                                mDownloadingTasks.put(magnet, bdt);
                                started = true;
                            }
                        }
                        if (!started && bdt != null) {
                            bdt.onDownloadFailed();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reposts after 8 s while pending tasks remain and a slot is free; for example, with 2
        // active and 4 pending after this run, the next run starts a third.
        if (!isEmpty(mDownloadTasks) && mDownloadingTasks.size() < MAX_DOWNLOADING_TASKS_NUMBER) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD_TASK, DURATION_BETWEEN_DOWNLOAD_TASKS);
        }
        // Starts the progress poll if none is queued; the poll then keeps itself going while tasks
        // are active.
        if (!getHandler().hasMessages(MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS)) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS, DURATION_BETWEEN_CHECK_PROGRESS);
        }        
    }

    /**
     * Retry path from BtDownloadTask.onDownloadFailed: the torrent is stopped in the engine and
     * the task goes back to pending with its failedTime kept, then a start run is scheduled if a
     * slot is free.
     */
    private void restartDownloadTask(BtDownloadTask task) {
        if (task!= null) {
            try {
                String magnet = task.getMagnet();
                if (isMagnet(magnet)) {
                    nativeStop(task.getMagnet());
                    mDownloadTasks.put(magnet, task);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!isEmpty(mDownloadTasks) && mDownloadingTasks.size() < MAX_DOWNLOADING_TASKS_NUMBER) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD_TASK, DURATION_BETWEEN_DOWNLOAD_TASKS);
        }
    }

    /**
     * Trace: the first poll compares against the initial 0.0, so a task still at 0 counts one
     * stall. Six equal readings in a row, about 60 s, fail the task, and any change resets the
     * count. A reading of 100 completes it; a negative reading fails it, including the -2 left
     * when the native call throws.
     */
    private void checkDownloadTaskProgress() {
        Log.d(TAG, "checking download progress");
        if (!mDownloadingTasks.isEmpty()) {
            // Entries removed by onDownloadSuccess or onDownloadFailed during this loop do not
            // break it, because ConcurrentHashMap iterators are weakly consistent.
            for (Map.Entry<String, BtDownloadTask> entry : mDownloadingTasks.entrySet()) {
                String magnet = entry.getKey();
                BtDownloadTask task = entry.getValue();
                float progress = -2;
                try {
                    progress = nativeGetProgress(magnet);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "task: " + magnet + ", progress = " + progress);
                if (progress == task.progress) {
                    //retry
                    task.checkTime ++;
                } else if (progress == 100) {
                    onDownloadSuccess(magnet);
                } else {
                    task.checkTime = 0;
                }
                task.progress = progress;
                if (progress < 0 || task.checkTime >= PROGRESS_CHECK_RETRY_TIME) {
                    onDownloadFailed(magnet);
                }
            }
        }
        // Keeps polling only while tasks are active; startDownloadTask starts the poll again when
        // needed.
        if (!mDownloadingTasks.isEmpty()) {
            getHandler().sendEmptyMessageDelayed(MESSAGE_CHECK_DOWNLOAD_TASK_PROGRESS, DURATION_BETWEEN_CHECK_PROGRESS); 
        }
    }

    /**
     * Turns engine events into handler messages so the maps are changed on the worker thread. For
     * MSG_DOWNLOAD_STATUS, an ext1 of 0 means success and a negative ext1 means failure, while
     * positive values are ignored; for MSG_ENGINE_STATUS only a negative ext1 fails the task. ext3
     * carries the magnet and must be non-null.
     */
    public void onP2PEngineEvent(int msg, int ext1, float ext2, String ext3) {
        Log.i(TAG, "onP2PEngineEvent : msg = " + msg + ", ext1 = " + ext1 + ", ext2 = " + ext2 + ", ext3 = " + ext3);
        if (MSG_DOWNLOAD_STATUS == msg && null != ext3) {
            if (0 == ext1) {
                Message message = getHandler().obtainMessage(MESSAGE_ON_DOWNLOAD_SUCCESS, ext3);
                message.sendToTarget();
            } else if (1 != ext1 && ext1 < 0){
                Message message = getHandler().obtainMessage(MESSAGE_ON_DOWNLOAD_FAILED, ext3);
                message.sendToTarget();
            }
        } else if (MSG_ENGINE_STATUS == msg && ext1 < 0 && ext3 != null) {
            Message message = getHandler().obtainMessage(MESSAGE_ON_DOWNLOAD_FAILED, ext3);
            message.sendToTarget();
        }
    }

    /**
     * Acts only if the magnet is still active, so a completion reported by both the poll and an
     * engine event reaches the callbacks once.
     */
    private void onDownloadSuccess(String magnet) {
        Log.d(TAG, "on download success " + magnet);
        BtDownloadTask task = mDownloadingTasks.remove(magnet);
        if (task != null) {
            task.onDownloadSuccess();
            if (!isEmpty(mDownloadTasks) && mDownloadingTasks.size() < MAX_DOWNLOADING_TASKS_NUMBER) {
                getHandler().sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD_TASK, DURATION_BETWEEN_DOWNLOAD_TASKS);
            }
            // Devices without telephony keep seeding and save the path so create() can restart the
            // upload; on phones the finished torrent is stopped.
            if (!isMobilePhone()) {
                mBtSp.edit().putString(magnet, task.getDownloadPath()).commit();
            } else {
                try {
                    nativeStop(magnet);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }        
    }

    /**
     * Uses the same single-removal guard as success; the torrent is stopped before the callbacks
     * or a retry run.
     */
    private void onDownloadFailed(String magnet) {
        Log.d(TAG, "on download failed " + magnet);
        BtDownloadTask task = mDownloadingTasks.remove(magnet);
        if (task != null) {
            try {
                nativeStop(magnet);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            task.onDownloadFailed();
            if (!isEmpty(mDownloadTasks) && mDownloadingTasks.size() < MAX_DOWNLOADING_TASKS_NUMBER) {
                getHandler().sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD_TASK, DURATION_BETWEEN_DOWNLOAD_TASKS);
            }
        }        
    }

    /**
     * A string of only whitespace counts as empty.
     */
    private boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    private boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Checks only the prefix, so any string starting with "magnet" passes.
     */
    private boolean isMagnet(String str) {
        return str != null && str.startsWith("magnet");
    }


    /**
     * Any phone type other than PHONE_TYPE_NONE counts as a phone; devices reporting
     * PHONE_TYPE_NONE seed finished downloads.
     */
    public boolean isMobilePhone() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the engine source directory. With external storage mounted it is
     * <external>/<package>/cloud; otherwise it is the parent of the app files directory plus
     * /cloud; if that lookup throws or gives nothing, /data/data/<package>/cloud. The directory is
     * not created here.
     */
    private static String getCachingPath(Context c) {
        File filesDir = null;
        String CachingPath = null;
        try {
            if (isSDCardMounted()) {
                filesDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + c.getPackageName());
            }
            if (filesDir == null) {
                filesDir = c.getFilesDir().getParentFile();
            }
            if (filesDir != null) {
                CachingPath = filesDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CachingPath != null) {
            CachingPath += File.separator + "cloud";
        } else {
            CachingPath = File.separator + "data" + File.separator + "data" + File.separator + c.getPackageName() + File.separator + "cloud";
        }
        Log.d(TAG, "getCachingPath -->" +  CachingPath);
        return CachingPath;
    }

    private static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Wraps a caller's DownloadTask with the scheduler's counters and its list of callbacks;
     * repeated start() calls for one magnet share one instance.
     */
    class BtDownloadTask {
        DownloadTask task;
        /**
         * failedTime counts restarts, progress holds the last polled value, and checkTime counts
         * consecutive unchanged polls.
         */
        int failedTime;
        float progress;
        int checkTime;
        /**
         * Stays 0 (IDEL) unless start, pause or resume sets it; only PAUSED affects scheduling.
         */
        int state;
        List<DownloadCallback> callbacks;

        BtDownloadTask(DownloadTask task, DownloadCallback callback) {
            failedTime = 0;
            progress = 0.0f;
            checkTime = 0;
            this.task = task;
            callbacks = new ArrayList<DownloadCallback>();
            callbacks.add(callback);
        }

        /**
         * Each registered callback is given the task name.
         */
        void onDownloadSuccess() {
            if (callbacks == null || callbacks.isEmpty()) {
                return;
            }
            for (DownloadCallback callback : callbacks) {
                callback.onDownloadSuccess(task.getName());
            }
        }

        /**
         * With MAX_RETRY_TIME at 0, failedTime < 0 is false, so callbacks get error -101
         * (BT_DONWLOADER_ERROR_BASE - 1) on the first failure. With a higher limit, the counters
         * reset and a restart message is posted instead.
         */
        void onDownloadFailed() {
            if (failedTime < MAX_RETRY_TIME) {
                failedTime ++;
                checkTime = 0;
                progress = 0.0f;
                Message msg = Message.obtain(getHandler(), MESSAGE_RESTART_DOWNLOAD_TASK, this);
                getHandler().sendMessage(msg);
            } else {
                if (callbacks == null || callbacks.isEmpty()) {
                    return;
                }
                for (DownloadCallback callback : callbacks) {
                    callback.onDownloadFailed(task.getName(), BT_DONWLOADER_ERROR_BASE - 1);
                }
            }
        }

        String getMagnet() {
            return task.getMagnet();
        }

        /**
         * The path comes from the caller's task; startDownloadTask checks that it exists before
         * starting the torrent.
         */
        String getDownloadPath() {
            return task.getBtDownloadPath(mContext);
        }
    }
}
