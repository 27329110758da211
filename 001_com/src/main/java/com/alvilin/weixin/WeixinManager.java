/*
 * Tracks whether a Weixin account is bound and keeps a push connection alive for it, inside a
 * background service. Registered receivers turn broadcasts into messages for a lazily created
 * bind-thread handler. WeixinHandler polls bind state, starts and stops the push connection,
 * checks that it stays online, reports push counts every statisticsSeconds, and saves incoming
 * media. The flags bound, connecting and pushOnline are shared between the receivers and the
 * handler. registerReceivers must run before any of this, and unregisterReceivers undoes it. JD
 * interconnection intents open a program screen, fetching program info over HTTP when it is not
 * cached.
 */
package com.alvilin.weixin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.backend.JDCallBack;
import com.alvilin.backend.ListenerList;
import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.TimedCache;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import app.account.AccountApi;
import app.account.parser.JsonParser2;
import app.account.parser.VideoInfoParser;
import app.weixin.db.WeixinDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeixinManager extends BaseManager {
    private static final String TAG = "WeixinManager";
    /**
     * Handler on the "Bind_Weixin_Thread" thread, created on first use by getHandler or
     * initHandler. releaseLooper quits its looper.
     */
    private Handler bindHandler;

    /**
     * Created on the first saveMedia call that finds a usable DCIM directory, then reused for
     * every later download.
     */
    ImageCache2 mediaDownloader;
    WeixinPushConnection pushConnection;
    /**
     * Base poll period for MSG_REPEAT_BIND_STATUS. At 10 s, the first 40 polls run 10 s apart.
     */
    int repeatIntervalSeconds = 10;
    /**
     * Last known bind state. registerReceivers resets it to false; the bind receiver and the
     * handler update it.
     */
    boolean bound = false;

    /**
     * True from startPushConnection until stopPushConnection. Every path that turns bound on
     * checks it, so a live connection is not started a second time.
     */
    private boolean connecting = false;
    /**
     * Volatile because other threads read and write it. The keep-online check treats false as
     * "connection down" and clears true, so it must be set again before the next check.
     */
    volatile boolean pushOnline = false;
    volatile int pendingCount = 0;
    volatile int statusCount = 0;
    /**
     * Number of MSG_REPEAT_BIND_STATUS polls since the last BIND_WEIXIN broadcast. It drives the
     * backoff and the stop limit.
     */
    private int repeatBindCount = 0;

    /**
     * Polling stops once repeatBindCount exceeds this value, which is after the 201st failed poll
     * at the default of 200.
     */
    int maxRepeatBind = 200;
    /**
     * Divisor that turns the poll count into a backoff factor once more than 40 polls have failed.
     */
    int repeatBindStep = 20;
    int minRetryCount = 10;
    int keepOnlineSeconds = 120;
    /**
     * Period between push statistics reports. The default of 3600 s is one hour.
     */
    int statisticsSeconds = 3600;
    /**
     * Delay before the push connection is stopped when the bind window is closed while still
     * unbound. The default is 600 s, or 10 minutes.
     */
    int delayBindSeconds = 600;

    /**
     * While true, the statistics message skips reporting. resume clears it.
     */
    private boolean pausedPush = false;

    /**
     * Static, so one thread is shared by every instance. It starts at class load, before any
     * PushWorkHandler is built on its looper.
     */
    private static HandlerThread workThread = new HandlerThread("pushWorkThread");
    static {
        workThread.start();
    }

    /**
     * Callbacks registered by clients. notifyBindStatus calls them.
     */
    private final ListenerList callbackList = new ListenerList();

    /**
     * Receives MSG_RECEIVER_PUSH on the static push thread, separate from the bind thread that
     * handles the other messages.
     */
    Handler messageHandler = new PushWorkHandler(this, workThread.getLooper());

    /**
     * Created lazily on the main looper, so error toasts are shown from the UI thread rather than
     * from the bind thread.
     */
    private Handler toastHandler;

    /**
     * A single listener instance, reattached to the connection on every start or restart.
     */
    private WeixinPushConnection.ConnectionListener pushListener = new WeixinPushListener(this);

    private BroadcastReceiver bindReceiver;
    private BroadcastReceiver operateReceiver;
    private BroadcastReceiver jdReceiver;

    BackendService backendService;


    /**
     * Only stores the service. Receivers, handlers and the first bind check are set up by
     * registerReceivers.
     */
    public WeixinManager(BackendService backendService) {
        this.backendService = backendService;
    }

    /**
     * bindReceiver and operateReceiver are unregistered without a null check. Unregistering a
     * receiver that was never registered throws IllegalArgumentException, so this must only follow
     * registerReceivers.
     */
    public void unregisterReceivers() {
        super.release();
        LogUtil.t(TAG, "unregisterReceiver~~~~~~~INTENT_ACTION_OPERATE_WEIXIN");
        backendService.unregisterReceiver(bindReceiver);
        backendService.unregisterReceiver(operateReceiver);
        if (jdReceiver != null) {
            backendService.unregisterReceiver(jdReceiver);
        }
    }

    /**
     * Clears the pause flag so statistics can be reported again. When bound, it also queues an
     * immediate reload of the online configuration.
     */
    public void resume() {
        pausedPush = false;
        if(bound) {
            sendEmptyTask(MSG_UPDATA_WEIXIN_DATA, 0);
        }
    }

    /**
     * Thin wrappers that route delays and removals through the base class and getHandler, so every
     * bind-thread task goes to the same handler.
     */
    private void sendEmptyTask(int what, int delayMillis) {
        sendMessageDelayed(what, delayMillis);
    }

    private void sendTask(Message msg, int delayMillis) {
        sendMessageDelayed(msg, delayMillis);
    }

    /**
     * getHandler may create the bind thread here if none exists yet.
     */
    private void removeTask(int what) {
        getHandler().removeMessages(what);
    }

    /**
     * connecting is set first so that bind paths running at the same time see a connection in
     * progress. The first call creates the connection and schedules the first statistics report.
     * Later calls stop the existing connection and reuse it, which makes this a restart. Posting
     * MSG_RECEIVER_PUSH hands the actual receiving to PushWorkHandler on the push thread.
     */
    private void startPushConnection() {
        connecting = true;
        if(null == pushConnection) {
            pushConnection = new WeixinPushConnection();
            sendEmptyTask(MSG_WEIXIN_STATISTICS, statisticsSeconds * 1000);
        } else {
            pushConnection.stop();
        }
        pushConnection.setListener(pushListener);
        messageHandler.sendEmptyMessage(MSG_RECEIVER_PUSH);
    }

    /**
     * Cancels the keep-online check so it cannot restart the connection, and cancels statistics
     * reporting. It also drops any queued push-receive message. The connection object is kept for
     * reuse.
     */
    private void stopPushConnection() {
        if (pushConnection != null) {
            pushConnection.stop();
        }
        connecting = false;
        removeTask(MSG_CHECK_PUSH_KEEP_ONLINE);
        removeTask(MSG_WEIXIN_STATISTICS);
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_RECEIVER_PUSH);
        }
    }

    /**
     * Reads the error cache file one line per entry. Duplicate lines collapse in the set. Returns
     * null when the file is absent or reading fails, so callers must check for null.
     */
    private HashSet<String> loadErrorCache() {
        String fileName = FileUtil.getInternalFileDir() + "/weixin_error_cache";
        File f = new File(fileName);
        if (f.exists()) {
            try {
                FileInputStream input = new FileInputStream(f);
                HashSet<String> errorList = new HashSet<String>();
                InputStreamReader inputReader = new InputStreamReader(input);
                BufferedReader bufferReader = new BufferedReader(inputReader);
                String line;
                while ((line = bufferReader.readLine()) != null) {
                    errorList.add(line);
                }
                bufferReader.close();
                return errorList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void releaseLooper() {
        if (bindHandler != null) {
            bindHandler.removeCallbacksAndMessages(null);
            bindHandler.getLooper().quit();
        }
    }

    @Override
    protected Handler getHandler() {
        if (bindHandler == null && bindHandler == null) {
            LogUtil.t(TAG, "~~~~~~~`createTaskHandler");
            HandlerThread BIND_WEIXIN_THREAD  = new HandlerThread("Bind_Weixin_Thread");
            BIND_WEIXIN_THREAD.start();
            bindHandler = new WeixinHandler(BIND_WEIXIN_THREAD.getLooper());
        }
        return bindHandler;
    }

    /**
     * Database rows are deleted first. Only when that succeeds are the files in the DCIM directory
     * cleared, on a new thread. The method returns true at once, without waiting for file
     * deletion.
     */
    public boolean clearAllMedias() {
        try {
            if (WeixinDao.getInstance(backendService).deleteAllMedia()) {
                final String diskPath = WeixinShareController.getDcimDir(backendService);
                LogUtil.t(TAG, "clearAllMedias diskPath = " + diskPath);
                new Thread(new ClearMediaTask(this, diskPath)).start();
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getMediaCount() {
        return WeixinDao.getInstance(backendService).getMediaCount();
    }

    public void removePushCallback(WeixinPushCallback callback) {
        callbackList.unregister(callback);
    }

    @Override
    protected void initHandler() {
        if (bindHandler == null) {
            LogUtil.t(TAG, "~~~~~~~`createTaskHandler");
            HandlerThread BIND_WEIXIN_THREAD  = new HandlerThread("Bind_Weixin_Thread");
            BIND_WEIXIN_THREAD.start();
            bindHandler = new WeixinHandler(BIND_WEIXIN_THREAD.getLooper());
        }
    }

    private JDCallBack jdCallback;

    public void setJdCallback(JDCallBack callback) {
        jdCallback = callback;
    }

    public void addPushCallback(WeixinPushCallback callback) {
        callbackList.register(callback);
    }

    /**
     * Each callback runs in its own try block, so one failing listener does not stop the rest from
     * receiving the state.
     */
    public synchronized void notifyBindStatus(boolean status) {
        for (IInterface listener : callbackList.getListeners()) {
            try {
                WeixinPushCallback callback = (WeixinPushCallback) listener;
                callback.onPushState(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the pushed JSON text. With "type" "evt", a "bind" or "unbind" event queues a user
     * refresh. With "type" "msg" and "msg" "media", it builds a WeixinMediaData from the "data"
     * object and queues MSG_INSERT_MEDIA. For example,
     * {"type":"msg","msg":"media","data":{"type":"image",...}} is queued, while a data type of
     * "video" is dropped. Invalid JSON leaves type as "", so nothing happens. The input is
     * returned unchanged.
     */
    private String handleWeixinMessage(String msg) {
        LogUtil.v(TAG, "do operate message in weixin manager....");
        LogUtil.t(TAG, "**********Start***********");
        LogUtil.t(TAG, "" + msg);
        LogUtil.t(TAG, "**********End***********");
        String type = "";
        int resultType = 0;
        try {
            type = new JSONObject(msg).optString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type.equals("evt")) {
            try {
                String oprationbind = new JSONObject(msg).getString("evt");
                if ("bind".equals(oprationbind)) {
                    resultType = WeixinMessageParser.BIND_EVENT;
                } else if ("unbind".equals(oprationbind)) {
                    resultType = WeixinMessageParser.UNBIND_EVENT;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Both events queue the same refresh, which rereads users and broadcasts the current
            // lists.
            if (resultType == WeixinMessageParser.BIND_EVENT) {
                sendEmptyTask(MSG_UPDATA_WEIXIN_BIND, 0);
            } else if (resultType == WeixinMessageParser.UNBIND_EVENT) {
                sendEmptyTask(MSG_UPDATA_WEIXIN_BIND, 0);
            }
        } else if (type.equals("msg")) {
            try {
                String msgType = new JSONObject(msg).optString("msg");
                if ("media".equals(msgType)) {
                    resultType = WeixinMessageParser.MEDIA_MSG;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultType == WeixinMessageParser.MEDIA_MSG) {
                WeixinMediaData media = null;
                try {
                    // If "data" is absent, dataObj is null and the first field read throws. The
                    // catch then sets media to null and the message is dropped.
                    JSONObject dataObj = new JSONObject(msg).optJSONObject("data");
                    media = new WeixinMediaData();
                    media.type = dataObj.optString("type");
                    media.id = dataObj.optString("id");
                    media.openId = dataObj.optString("openid");
                    media.mediaId = dataObj.optString("mediaid");
                    media.createTime = dataObj.optLong("CreateTime");
                    media.picUrl = dataObj.optString("PicUrl");
                    media.msgId = dataObj.optString("MsgId");
                    media.expire = dataObj.optLong("expire");
                } catch (Exception e2) {
                    e2.printStackTrace();
                    media = null;
                }
                // Fields use optString, so a missing "type" becomes "" and the media is still
                // queued. Only "video" is excluded.
                if (media != null && !media.type.equals("video")) {
                    LogUtil.t(TAG, "parseMedia~~~ + media.url = " + media.picUrl);
                    Message insertMsg = SystemUtil.getMessage(MSG_INSERT_MEDIA, media, 0, 0);
                    sendTask(insertMsg, 0);
                }
            }
        }
        return msg;
    }

    /**
     * Each call starts its own upload thread. A null media is ignored.
     */
    public void queueMedia(final WeixinMediaData media) {
        if(null != media) {
            new MediaUploadThread(this, media).start();
        }
    }

    /**
     * checkStorageState returns 0 when storage is usable. Codes 1, 2 and 3 pick specific messages;
     * any other nonzero code keeps the generic check-failed text. On an error, a toast is posted
     * and nothing is saved. When the DCIM directory is empty, the method returns before inserting
     * the database row. Otherwise the row is inserted first, and then picUrl is downloaded under
     * mediaId through the shared downloader.
     */
    public void saveMedia(WeixinMediaData media) {
        if (media == null){
            return;
        }
        Context context = backendService;
        if(null != context) {
            boolean save = true;
            int error = WeixinShareController.checkStorageState(context);
            if(error != 0) {
                save = false;
                LogUtil.t(TAG, "onReceive   push media  disk  error ~~~~~~~~~~~~~~~~~~~~~~");
                String errorMessage = context.getString(R.string.media_disk_check_fail);
                if (error == 1) {
                    errorMessage = context.getString(R.string.media_disk_no_space);
                } else if (error == 2) {
                    errorMessage = context.getString(R.string.media_disk_unknown_error);
                } else if (error == 3) {
                    errorMessage = context.getString(R.string.media_disk_check_fail);
                }
                if (null == toastHandler) {
                    toastHandler = new ToastHandler(Looper.getMainLooper());
                }
                toastHandler.sendMessage(SystemUtil.getMessage(MSG_SHOW_TOAST, errorMessage, 0, 0));
            }
            if(save) {
                if(null == mediaDownloader) {
                    String mDiskDir = WeixinShareController.getDcimDir(backendService);
                    if (StringUtil.isEmpty(mDiskDir)) {
                        return;
                    }
                    mediaDownloader = new ImageCache2(mDiskDir);
                    mediaDownloader.setImageCallback(new WeixinMediaListener(this));
                }
                WeixinDao.getInstance(backendService).insertMedia(media);
                mediaDownloader.download(media.picUrl, media.mediaId);
            }
        }
    }

    /**
     * Linear search that returns the first user whose openId matches. Returns null when the list
     * is null, the id is empty, or nothing matches.
     */
    public static WeixinUser findWeixinUser(List<WeixinUser> users, String openId) {
        if (users != null && !StringUtil.isEmpty(openId)) {
            for (int i = 0; i < users.size(); i++) {
                WeixinUser user = users.get(i);
                if (openId.equals(user.openId)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Builds the request URL as url + "/category/programId". For example, base "base", category
     * "3" and program "42" give "base/3/42", with a version_code query parameter and up to 4
     * retries. A response state other than 1 or a parsed video without an id yields null. A zero
     * categoryId is filled from category, and Integer.valueOf throws for non-numeric text, which
     * propagates to the caller.
     */
    protected Video queryProgramInfo(String url, String category, String programId)
            throws Exception {
        Video info = null;
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(category) || StringUtil.isEmpty(programId)) {
            return null;
        }
        url = String.format(url + "/%s/%s", category, programId);
        Request req = new Request(url);
        req.addUriParam(new BasicNameValuePair("version_code", ApplicationInfo
                .getVersionCode()));
        req.setRetryCount(4);
        req.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(req);
        if (response == null || response.getState() != 1) {
            return null;
        }
        try {
            JSONObject data = (JSONObject) JsonParser2.parseJson((String) response.getResultData());
            VideoInfoParser parser = new VideoInfoParser();
            info = parser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || !StringUtil.isNotEmpty(info.id)) {
            return null;
        }
        if (info.categoryId == 0) {
            info.categoryId = Integer.valueOf(category);
        }
        return info;
    }

    /**
     * Returns the list index of the episode whose number equals the parsed text. For episodes
     * numbered 1, 2 and 5, the text "5" gives index 2. A null video, empty or non-numeric text, or
     * no match all give 0, the first episode.
     */
    private int findEpisodeIndex(Video video, String episode) {
        if (video == null || StringUtil.isEmpty(episode)) {
            return 0;
        }
        int current = 0;
        try {
            current = Integer.parseInt(episode);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        List<Episode> episodes = video.episodes;
        int i = 0;
        while (null != episodes && i < episodes.size()) {
            if (current == episodes.get(i).episode) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Raw AsyncTask whose params must be a String array of {categoryId, programId}. doInBackground
     * returns null on any failure, and onPostExecute then opens nothing.
     */
    private class ProgramQueryTask extends AsyncTask {

        private String episode = "";
        private String baseUrl = "";

        public ProgramQueryTask(String url, String episode) {
            this.episode = episode;
            baseUrl = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Video video = null;
            String [] args = (String[]) params;
            try {
                video = queryProgramInfo(baseUrl, args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return video;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                Video info = (Video) result;
                // Caches the result by its id so a later intent for the same program skips the
                // network query.
                TimedCache.getInstance().put(info.id, info);
                int current = findEpisodeIndex(info, episode);
                openProgramPlay(info.id, info.categoryId, current);
            }
        }
    }

    /**
     * Handles "intent.action.JD_INTERCONNECTION". It reads the program extras and looks up a
     * cached Video. If sourceTitle is present, it shows that title as a long toast. It then either
     * opens the cached program directly or queries it first through ProgramQueryTask.
     */
    private class JdInterconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.JD_INTERCONNECTION".equals(intent.getAction())) {
                String url = intent
                        .getStringExtra("intent.extra.SOURCE_PROGRAM_URL");
                int jdCategoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 0);
                String jdProgramId = intent.getStringExtra("intent.extra.PROGRAM_ID");
                String sourceTitle = intent.getStringExtra("intent.extra.SOURCE_TITLE");
                String episode = intent.getStringExtra("intent.extra.CURRENT");
                Log.d("WeixinManager", "onReceive: pid : " + jdProgramId +
                        " episode : " + episode);
                Video video = null;
                if (!StringUtil.isEmpty(jdProgramId)) {
                    video = TimedCache.getInstance().get(jdProgramId);
                }

                if (!StringUtil.isEmpty(sourceTitle)) {
                    LayoutInflater inflater = LayoutInflater.from(backendService);
                    View root = inflater.inflate(2131493073, null);
                    TextView titleTv = (TextView) root.findViewById(R.id.title);
                    titleTv.setText(sourceTitle);
                    Toast toast = new Toast(backendService.getApplicationContext());
                    // Pins the toast to the top of the screen, stretched across its width, with a
                    // small upward offset.
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, -2);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(root);
                    toast.show();
                }
                if (video == null) {
                    // The task takes only strings, so the int category id is passed as text and
                    // parsed back in queryProgramInfo.
                    new ProgramQueryTask(url, episode).execute(new String[] {String
                            .valueOf(jdCategoryId), jdProgramId});
                } else {
                    int current = findEpisodeIndex(video, episode);
                    openProgramPlay(jdProgramId, jdCategoryId, current);
                }
            }
        }
    }

    /**
     * Each broadcast resets the poll counter. When unbound and the intent reports unbound: if the
     * window is shown, it loads config, starts the push connection and begins polling after
     * repeatIntervalSeconds. If the window is hidden, it schedules a push stop after
     * delayBindSeconds and stops polling. Otherwise it marks bound, starts the push connection if
     * none is running, and stops polling when the window is hidden.
     */
    private class BindWeixinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.BIND_WEIXIN".equals(intent.getAction())) {
                repeatBindCount = 0;
                boolean isBindWeixin = intent.getBooleanExtra("isBindWeixin", false);
                boolean isShowWeixinWindow = intent.getBooleanExtra("isShowWeixinWindow", true);
                LogUtil.t(TAG, "BindWeixinReceiver  isBindWeixin = " + bound
                        + "isShowQRWindow =" + isShowWeixinWindow);
                if(!bound && !isBindWeixin) {
                    if(isShowWeixinWindow) {
                        loadOnlineConfig(context);
                        startPushConnection();
                        sendEmptyTask(MSG_REPEAT_BIND_STATUS, repeatIntervalSeconds * 1000);
                    } else {
                        sendEmptyTask(MSG_STOP_PUSH, delayBindSeconds * 1000);
                        removeTask(MSG_REPEAT_BIND_STATUS);
                    }
                } else {
                    bound = true;
                    if(bound && !connecting) {
                        startPushConnection();
                        // The first keep-online check runs after twice keepOnlineTime seconds.
                        // Later checks run every three times keepOnlineTime.
                        sendEmptyTask(MSG_CHECK_PUSH_KEEP_ONLINE, WeixinPushConnection.keepOnlineTime * 1000 * 2);
                    }
                    if(!isShowWeixinWindow) {
                        removeTask(MSG_REPEAT_BIND_STATUS);
                    }
                }
            }
        }
    }

    /**
     * Reads the "weixinMsg" extra. A missing bundle or empty text is ignored.
     */
    private class WeixinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            LogUtil.t(TAG, "WeixinReceiver~~~~~~~~~~~~");
            String msg = "";
            if (bundle != null) {
                msg = bundle.getString("weixinMsg");
            }
            if (!StringUtil.isEmpty(msg)) {
                handleWeixinMessage(msg);
            }
        }
    }

    /**
     * Shows only MSG_SHOW_TOAST messages whose text is non-empty. Any other code is ignored.
     */
    private class ToastHandler extends Handler {
        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TOAST) {
                String errorMessage = (String) msg.obj;
                if (null != backendService && !StringUtil.isEmpty(errorMessage)) {
                    Toast.makeText(backendService, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads the top activity of the newest running task. A failure leaves className as "", which
     * falls through to starting the activity. A top TvUiActivity also notifies listeners of a true
     * state, then starts the activity as well. A top ProgramInfoActivity gets the request through
     * jdCallback instead of a new screen, and nothing opens if the callback is unset.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context rather than
     * an activity.
     */
    private void openProgramPlay(String jdProgramId, int jdCategoryId, int current) {
        Intent intent = new Intent(backendService, ProgramInfoActivity.class);
        intent.putExtra("intent.extra.PROGRAM_ID", jdProgramId);
        intent.putExtra("intent.extra.CATEGORY_ID", jdCategoryId);
        intent.putExtra("intent.extra.CURRENT", current);
        String className = "";
        Context ctx = backendService;
        if (ctx != null) {
            ActivityManager actvityManager = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = actvityManager
                    .getRunningTasks(1);
            if (runningTaskInfos.size() > 0) {
                try {
                    ComponentName cn = runningTaskInfos.get(0).topActivity;
                    className = cn.getClassName();
                    if (!className.contains("com.alvilin")) {

                    }
                } catch (Exception e) {
                }
            }
        }
        LogUtil.t(TAG, "topActivity = " + className);
        if (className.equals("com.alvilin.livetv.TvUiActivity")){
            notifyBindStatus(true);
        }
        if (className.equals("com.alvilin.livevideo.ProgramInfoActivity")) {
            if (jdCallback != null) {
                try {
                    jdCallback.onJDEvent(jdProgramId, jdCategoryId, current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "startToJDPlay: jd callback is null !!!");
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            backendService.startActivity(intent);
        }
    }

    /**
     * Counters live in the private "alvilin_weixin" preferences. A null name or a missing key
     * gives 0.
     */
    public static int getCounter(Context ctx, String name) {
        int retCount = 0;
        if (name == null) {
            return retCount;
        }
        SharedPreferences sp = ctx.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
        return sp.getInt(name, 0);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so a following
     * getCounter sees the new count.
     */
    public static void incrementCounter(Context ctx, String name) {
        if (name == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
        int retCount = sp.getInt(name, 0);
        retCount++;
        sp.edit().putInt(name, retCount).apply();
    }

    public static void resetCounter(Context ctx, String name) {
        if (name == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
        sp.edit().putInt(name, 0).apply();
    }

    /**
     * Hands OnlineParamsLoader a WeixinConfigParser built with this manager and the
     * "weixin_config" name. A null context skips the load.
     */
    private void loadOnlineConfig(Context ctx) {
        if (null == ctx) {
            return;
        }
        WeixinConfigParser parser = new WeixinConfigParser(
                this, "weixin_config", true);
        OnlineParamsLoader.readParamConfig(parser);
    }

    /**
     * Resets bound and connecting, then queues an immediate bind check. Because bound starts
     * false, the first check that finds an account bound counts as a change and starts the push
     * connection. The JD receiver and the bind receiver are registered with the default overload.
     */
    public void registerReceivers() {
        super.init();
        jdReceiver = new JdInterconnectReceiver();
        IntentFilter jdFilter = new IntentFilter(
                "intent.action.JD_INTERCONNECTION");
        backendService.registerReceiver(jdReceiver, jdFilter);
        LogUtil.t(TAG, "WeixinManager      create~~~~~~~~`");
        bound = false;
        connecting = false;
        sendEmptyTask(MSG_CHECK_BIND_STATUS, 0);
        bindReceiver = new BindWeixinReceiver();
        IntentFilter bindFilter = new IntentFilter("intent.action.BIND_WEIXIN");
        backendService.registerReceiver(bindReceiver, bindFilter);
        LogUtil.t(TAG, "registerReceiver~~~~~~~INTENT_ACTION_OPERATE_WEIXIN");
        operateReceiver = new WeixinReceiver();
        IntentFilter operateFilter = new IntentFilter("intent.action.OPERATE_WEIXIN");
        // Only this app sends the operate action, so other apps may not reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
            // two-argument overload.
            backendService.registerReceiver(operateReceiver, operateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            backendService.registerReceiver(operateReceiver, operateFilter);
        }
    }

    /**
     * Returns true only when a non-empty path names an existing file and the delete succeeds.
     * Exceptions are logged and yield false.
     */
    boolean deleteLocalFile(String path) {
        boolean res = false;
        if (StringUtil.isEmpty(path)) {
            return res;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                res = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * MSG_RECEIVER_PUSH goes to messageHandler and MSG_SHOW_TOAST to toastHandler. The other codes
     * are handled by WeixinHandler on the bind thread.
     */
    private static final int MSG_CHECK_BIND_STATUS = 24577;
    private static final int MSG_RECEIVER_PUSH = 24578;
    private static final int MSG_REPEAT_BIND_STATUS = 24580;

    private static final int MSG_UPDATA_WEIXIN_DATA = 24581;
    private static final int MSG_UPDATA_WEIXIN_BIND = 24582;

    private static final int MSG_CHECK_PUSH_KEEP_ONLINE = 24584;
    private static final int MSG_INSERT_MEDIA = 24585;
    private static final int MSG_WEIXIN_STATISTICS = 24595;
    private static final int MSG_STOP_PUSH = 24596;

    private static final int MSG_SHOW_TOAST = 24592;

    /**
     * Runs on the bind thread, so the blocking AccountApi calls, database work and file work here
     * stay off the main thread.
     */
    class WeixinHandler extends Handler {
        public WeixinHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.t(TAG, "handleMessage ~~~~~~~~~");
            switch(msg.what) {
                // Acts only when the bind state changes. On becoming bound, it starts the push
                // connection if none is running and cancels any pending stop. It then saves every
                // media item returned by getMediaList and deletes them from AccountApi only after
                // all have been passed to saveMedia.
                case MSG_CHECK_BIND_STATUS:
                    boolean isBound = AccountApi.checkBindState(backendService, true, false);
                    LogUtil.t("AccountApi", "MSG_CHECK_BIND_STATUS   isBind = " + isBound);
                    if(bound != isBound) {
                        bound = isBound;
                        if(bound && !connecting) {
                            startPushConnection();
                            sendEmptyTask(MSG_CHECK_PUSH_KEEP_ONLINE, WeixinPushConnection.keepOnlineTime * 1000 * 2);
                        }
                        if(isBound ) {
                            removeTask(MSG_STOP_PUSH);
                            List<WeixinMediaData> waitingProcessMediaList = AccountApi.getMediaList(backendService);
                            if(waitingProcessMediaList != null && waitingProcessMediaList.size() > 0) {
                                for(int i = 0; i < waitingProcessMediaList.size(); i++) {
                                    saveMedia(waitingProcessMediaList.get(i));
                                }
                                AccountApi.deleteMedia(backendService);
                            }
                        }
                    }
                    break;
                // Backoff example: polls 1 to 40 run 10 s apart. Poll 41 gives factor 41/20 = 2,
                // or 20 s. Poll 60 gives 3, or 30 s. Poll 200 gives 10, or 100 s. Poll 201 exceeds
                // maxRepeatBind and stops polling.
                case MSG_REPEAT_BIND_STATUS:
                    repeatBindCount++;
                    boolean isBind = AccountApi.checkBindState(backendService, false, false);
                    LogUtil.t("AccountApi", "MSG_REPEAT_BIND_STATUS   isBind = " + isBind);
                    if(isBind ) {
                        bound = true;
                        if(bound && !connecting) {
                            startPushConnection();
                            sendEmptyTask(MSG_CHECK_PUSH_KEEP_ONLINE, WeixinPushConnection.keepOnlineTime * 1000 * 2);
                        }
                        // Once bound, the remaining polls are dropped and the user lists are
                        // refreshed immediately.
                        removeMessages(MSG_REPEAT_BIND_STATUS);
                        sendEmptyMessage(MSG_UPDATA_WEIXIN_BIND);
                    } else {
                        if (repeatBindCount > maxRepeatBind) {
                            removeMessages(MSG_REPEAT_BIND_STATUS);
                        } else if(repeatBindCount > 40){
                            // after many attempts, poll less often
                            int repeatFactor = repeatBindCount/repeatBindStep;
                            repeatFactor = repeatFactor <= 1 ? 2 : repeatFactor;
                            sendEmptyMessageDelayed(MSG_REPEAT_BIND_STATUS, repeatIntervalSeconds * 1000 * repeatFactor);
                        } else {
                            sendEmptyMessageDelayed(MSG_REPEAT_BIND_STATUS, repeatIntervalSeconds * 1000);
                        }
                    }
                    break;
                // Two-round liveness check. A true pushOnline is cleared, and if it is still false
                // at the next round, the connection is restarted. The check then reschedules
                // itself every three times keepOnlineTime seconds.
                case MSG_CHECK_PUSH_KEEP_ONLINE:
                    if(pushOnline) {
                        pushOnline = false;
                        LogUtil.t("TTPush", "check push server online----------------------");
                    } else {
                        LogUtil.t("TTPush", "check push server Not online!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        if(backendService != null) {
                            startPushConnection();
                        }
                    }
                    sendEmptyMessageDelayed(MSG_CHECK_PUSH_KEEP_ONLINE, WeixinPushConnection.keepOnlineTime * 3 * 1000);
                    break;
                case MSG_UPDATA_WEIXIN_DATA:
                    if(bound) {
                        loadOnlineConfig(backendService);
                    }
                    break;
                // Cancels any pending push stop and refreshes users through AccountApi. It then
                // broadcasts all users and bound users as parcelable lists. The casts require the
                // DAO to return ArrayList instances.
                case MSG_UPDATA_WEIXIN_BIND:
                    removeTask(MSG_STOP_PUSH);
                    AccountApi.updateWeixinUsers(backendService);
                    if(null != backendService) {
                        Intent intent = new Intent("intent.action.BIND_WEIXIN_TRANSFORM");
                        List<WeixinUser> allUsers = WeixinDao.getInstance(backendService).getAllUsers();
                        List<WeixinUser> bindUsers = WeixinDao.getInstance(backendService).getBoundUsers();
                        LogUtil.t(TAG, "bindUsers  =" + bindUsers.size());
                        intent.putParcelableArrayListExtra("weixinAllUsers", (ArrayList)allUsers);
                        intent.putParcelableArrayListExtra("weixinBindUsers", (ArrayList)bindUsers);
                        backendService.sendBroadcast(intent);
                    }
                    break;
                // Drops the "0" entry from the error set before reporting. The report is sent only
                // when bound, not paused, and pushCount is positive. The counter resets only when
                // the report succeeds, so a failed report carries its count into the next round.
                // The error cache file is deleted either way. Removing pending copies before
                // rescheduling keeps a single pending report.
                case MSG_WEIXIN_STATISTICS:
                    try {
                        HashSet<String> errorList = loadErrorCache();
                        if(null != errorList) {
                            errorList.remove("0");
                        }
                        int count = getCounter(backendService, "pushCount");
                        if(bound && (count > 0) && !pausedPush) {
                            if(AccountApi.reportWeixinConfig(backendService, count, errorList)) {
                                resetCounter(backendService, "pushCount");
                            }
                        }
                        FileUtil.deleteFile(FileUtil.getInternalFileDir() + "/weixin_error_cache");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    removeMessages(MSG_WEIXIN_STATISTICS);
                    sendEmptyMessageDelayed(MSG_WEIXIN_STATISTICS, statisticsSeconds * 1000);
                    break;
                case MSG_STOP_PUSH:
                    stopPushConnection();
                    break;
                // msg.obj is the WeixinMediaData attached by handleWeixinMessage.
                case MSG_INSERT_MEDIA:
                    try {
                        WeixinMediaData media = (WeixinMediaData) msg.obj;
                        saveMedia(media);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getMessageName(int what) {
        String name = null;
        switch (what) {
            case MSG_CHECK_BIND_STATUS:
                name = "MSG_CHECK_BIND_STATUS";
                break;
            case MSG_REPEAT_BIND_STATUS:
                name = "MSG_REPEAT_BIND_STATUS";
                break;
            case MSG_UPDATA_WEIXIN_DATA:
                name = "MSG_UPDATA_WEIXIN_DATA";
                break;
            case MSG_UPDATA_WEIXIN_BIND:
                name = "MSG_UPDATA_WEIXIN_BIND";
                break;
            case MSG_RECEIVER_PUSH:
                name = "MSG_RECEIVER_PUSH";
                break;
            case MSG_INSERT_MEDIA:
                name = "MSG_INSERT_MEDIA";
                break;
            case MSG_WEIXIN_STATISTICS:
                name = "MSG_WEIXIN_STATISTICS";
                break;
            case MSG_CHECK_PUSH_KEEP_ONLINE:
                name = "MSG_CHECK_PUSH_KEEP_ONLINE";
                break;
        }
        return name;
    }
}
