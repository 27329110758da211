/*
 * Keeps one native push connection and routes its traffic between the server and callbacks
 * registered under string keys. Public methods only post messages to a background handler thread.
 * On that thread MessageHandler changes the connection handle, the pending-receipt map and the
 * send counter. A ReceiveThread per connection blocks on the native receive call and posts
 * receipts and disconnects back to the handler. Registration, foreground state and the app timeout
 * decide when connect runs, and a failed connect, heartbeat or receive leads to a delayed
 * MSG_RECONNECT. Interval values come from online parameters through OnlineIntervalParser and
 * RetryDelayParser.
 */
package com.alvilin.backend.manager;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BaseManager;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.PushMessageCallback;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import app.account.AccountApi;
import com.alvilin.common.notification.pushMessage.PushMessageNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * push消息管理类 **/

public final class PushMessageManager extends BaseManager {

    /**
     * Package-visible so OnlineIntervalParser logs under the same tag.
     */
    static final String TAG = "PushMessageManager";

    /**
     * 消息类型
     */
    private static final int MSG_INIT_CONNECTION = 1;
    /**
     * Posted by sendToServer and sendToReceiver; arg1 carries the message type byte, 0 when unset,
     * and only type 2 is tracked for a server receipt.
     */
    private static final int MSG_SEND_MESSAGE_TO_SERVER = 2;
    private static final int MSG_SEND_ONLINE_HEART_BEAT = 3;
    private static final int MSG_DISCONNECT = 4;
    private static final int MSG_ON_DISCONNECTED = 5;
    private static final int MSG_RECONNECT = 6;
    private static final int MSG_SINGLE_NOTIFY_CONNECTED = 7;
    /**
     * Re-arms the receipt check for one send id, carried as the message obj.
     */
    private static final int MSG_CHECK_WAIT_SERVER_RESPONSE = 8;
    private static final int MSG_GET_SERVER_RESPONSE = 9;
    private static final int MSG_REGISTER_CALLBACK = 10;
    private static final int MSG_UNREGISTER_CALLBACK = 11;
    /**
     * 20 and 21 are posted by setAppAlive, which returns before posting either when
     * appPausedTimeout is zero or below.
     */
    private static final int MSG_APP_IS_NOT_ALIVE = 20;
    private static final int MSG_APP_IS_ALIVE = 21;

    /**
     * Created once by getInstance; the service passed to any later call is ignored.
     */
    private static PushMessageManager instance = null;
    /**
     * Used for the network and foreground checks, the account uuid and dispatching session
     * reports.
     */
    private BackendService service;
    /**
     * Reader for the current connection; set by connect and cleared in MSG_ON_DISCONNECTED.
     */
    private ReceiveThread receiveThread;

    /**
     * Static, so it outlives the instance. Keys come from register() and are matched against the
     * "receiver_id" field of incoming messages. Register and unregister change it only on the
     * handler thread, but ReceiveThread also reads it and removes dead keys, so it is concurrent.
     */
    private static final ConcurrentHashMap<String, PushMessageCallback> receivers = new ConcurrentHashMap<String, PushMessageCallback>();
    /**
     * Native connection handle. 0 means not connected; a ReceiveThread keeps looping only while it
     * is still the handle the thread was started for.
     */
    private volatile long connection = 0;

    /**
     * msgid存储map
     */
    private HashMap<Long, PendingMessage> pendingMessages = new HashMap<Long, PendingMessage>();
    /**
     * 长连接发送心跳的时间间隔
     */
    private static final String ONLINE_TIME_DURATION_KEY = "socket_connection_interval_seconds_json";
    /**
     * Milliseconds between heartbeats; OnlineIntervalParser can overwrite it, and init resets any
     * value of 3000 or less to 30000.
     */
    int onlineBeatInterval = 30 * 1000;
    /**
     * 消息发送重试时间的在线参数key
     */
    private static final String RETRY_TIME_KEY = "push_msg_send_try_time_json";
    /**
     * Written by RetryDelayParser and read by scheduleReplyCheck right after readParamConfig; zero
     * or less makes the check drop the pending message.
     */
    static long retryDelay = 0;
    /**
     * 长连接断掉后重试间隔
     */
    int retryInterval = 30 * 1000;
    /**
     * 应用离开前台后断开连接的超时时间
     */
    int appPausedTimeout = 30 * 1000;

    /**
     * Pre-incremented on the handler thread before each send, so with the counter at 1 the first
     * send id is 2.
     */
    private static long msgIdCounter = 1;

    /**
     * 后台业务线程
     */
    private Handler handler;

    /**
     * @return 获取此对象
     */
    public synchronized static PushMessageManager getInstance(BackendService service) {
        // The synchronized method keeps two first calls from creating two instances.
        if (null == instance) {
            instance = new PushMessageManager(service);
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param service service
     */
    private PushMessageManager(BackendService service) {
        this.service = service;
    }

    /***
     * 启动监听消息推送
     *
     * @param key      key
     * @param callback callback 回调函数
     * @return 成功/失败
     */
    public final boolean register(String key, PushMessageCallback callback) {
        boolean retVal = false;
        // A null callback or empty key returns false without posting; otherwise the result says
        // whether the message was queued, not whether a connection exists.
        if (callback == null || StringUtil.isEmpty(key)) {
            LogUtil.e(TAG, "register arguement error: cb=" + callback + ". key=" + key);
        } else {
            LogUtil.d(TAG, "get register callback:" + callback);
            // Key and callback travel together as obj so MSG_REGISTER_CALLBACK stores them on the
            // handler thread.
            Message msg = handler.obtainMessage(MSG_REGISTER_CALLBACK, new ReceiverEntry(key, callback));
            retVal = handler.sendMessage(msg);
        }
        return retVal;
    }

    /***
     * 结束监听消息推送
     *
     * @param key key
     */
    public final boolean unregister(String key) {
        // Returns whether MSG_UNREGISTER_CALLBACK was queued; a key that is not registered is
        // ignored when the message is handled.
        Message msg = handler.obtainMessage(MSG_UNREGISTER_CALLBACK, key);
        return handler.sendMessage(msg);
    }

    /**
     * 发送消息给服务器端
     *
     * @param content 内容
     * @return 成功/失败
     */
    public final boolean sendToServer(String content) throws Exception {
        boolean retVal;

        // Empty content throws IllegalArgumentException before anything is queued.
        if (StringUtil.isEmpty(content)) {
            throw new IllegalArgumentException();
        }

        // This reads the volatile handle on the caller's thread, while the send itself happens
        // later on the handler thread.
        if (connection == 0) {
            throw new Exception("connection is not established");
        }

        // arg1 stays 0, so this is a type 0 send and no receipt is waited for.
        Message msg = handler.obtainMessage(MSG_SEND_MESSAGE_TO_SERVER, content);
        retVal = handler.sendMessage(msg);
        return retVal;
    }

    /**
     * 发送消息给接收者
     *
     * @param key    id
     * @param content 内容
     * @return 成功/失败
     */
    public final boolean sendToReceiver(String key, String content) throws Exception {
        boolean retVal;

        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(content)) {
            throw new IllegalArgumentException();
        }

        if (connection == 0) {
            throw new Exception("connection is not established");
        }

        // Wrapped as receiver_id and data, the same fields ReceiveThread reads from incoming
        // messages.
        JSONObject jsonMsg = new JSONObject();
        jsonMsg.put("receiver_id", key);
        jsonMsg.put("data", content);

        LogUtil.d(TAG, "would send msg:" + jsonMsg);

        String string = jsonMsg.toString();
        // 消息类型2: 转发给接收者
        Message msg = handler
                .obtainMessage(MSG_SEND_MESSAGE_TO_SERVER, 2, 0, string);
        retVal = handler.sendMessage(msg);

        return retVal;
    }

    @Override
    public final void init() {
        super.init();
        // OnlineIntervalParser writes the three interval fields; the clamps below apply to
        // whatever values the fields hold after this call.
        OnlineParamsLoader.readParamConfig(new OnlineIntervalParser(this,
                ONLINE_TIME_DURATION_KEY));
        // Example: a configured 2000 ms interval becomes 30000. appPausedTimeout is left as read,
        // and zero or below turns the app timeout mode off.
        if (onlineBeatInterval <= 3 * 1000) {
            onlineBeatInterval = 30 * 1000;
        }
        if (retryInterval <= 3 * 1000) {
            retryInterval = 30 * 1000;
        }

        LogUtil.d(TAG, "created!");
        LogUtil.t(TAG, "ONLINE_TIME_TICK:" + onlineBeatInterval
                + ".DISCONNECT_RETRY_TIME:" + retryInterval + ".APP_ALIVE_TIMEOUT_DISCONNECT:"
                + appPausedTimeout);
        // With the timeout mode off the connection opens at once; otherwise it waits for a
        // foreground registration or MSG_APP_IS_ALIVE.
        if (isAppTimeoutDisabled()) {
            handler.sendEmptyMessage(MSG_INIT_CONNECTION);
        }
    }

    @Override
    public final void stop() {
        super.stop();
    }

    @Override
    protected final void initHandler() {
        // Creates the handler thread only once; later calls keep the existing handler.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("Push_Message_Thread");
            handlerThread.start();
            handler = new MessageHandler(handlerThread.getLooper());
        }
    }

    @Override
    protected final void releaseLooper() {
        if (handler != null) {
            // Drops all queued messages, including delayed heartbeats, reconnects and receipt
            // checks, before quitting; the main looper is never quit.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected final Handler getHandler() {
        // Lazily creates the handler thread if nothing has called initHandler yet.
        if (handler == null) {
            initHandler();
        }
        return handler;
    }

    /**
     * @return 获取name
     */
    @Override
    protected final String getName() {
        return "PushMessageManager";
    }

    /**
     * @param msg 信息
     *
     *            返回消息名称
     */
    @Override
    protected final String getMessageName(int msg) {
        // Codes not listed below leave msgName null.
        String msgName = null;
        switch (msg) {
        case MSG_INIT_CONNECTION:
            msgName = "MSG_INIT_CONNECTION";
            break;
        case MSG_RECONNECT:
            msgName = "MSG_RECONNECT";
            break;
        case MSG_DISCONNECT:
            msgName = "MSG_DISCONNECT";
            break;
        case MSG_ON_DISCONNECTED:
            msgName = "MSG_ON_DISCONNECTED";
            break;
        case MSG_REGISTER_CALLBACK:
            msgName = "MSG_REGISTER_CALLBACK";
            break;
        case MSG_UNREGISTER_CALLBACK:
            msgName = "MSG_UNREGISTER_CALLBACK";
            break;
        case MSG_SEND_MESSAGE_TO_SERVER:
            msgName = "MSG_SEND_MESSAGE_TO_SERVER";
            break;
        case MSG_SEND_ONLINE_HEART_BEAT:
            msgName = "MSG_SEND_ONLINE_HEART_BEAT";
            break;
        case MSG_CHECK_WAIT_SERVER_RESPONSE:
            msgName = "MSG_CHECK_WAIT_SERVER_RESPONSE";
            break;
        case MSG_GET_SERVER_RESPONSE:
            msgName = "MSG_GET_SERVER_RESPONSE";
            break;
        case MSG_APP_IS_NOT_ALIVE:
            msgName = "MSG_APP_IS_NOT_ALIVE";
            break;
        case MSG_APP_IS_ALIVE:
            msgName = "MSG_APP_IS_ALIVE";
            break;
        case MSG_SINGLE_NOTIFY_CONNECTED:
            msgName = "MSG_SINGLE_NOTIFY_CONNECTED";
            break;
        }
        return msgName;
    }

    /**
     * 消息处理器
     */
    final class MessageHandler extends Handler {

        /**
         * @param looper 信息轮询器
         *               消息处理器
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Each case runs on the handler thread. The outer catch keeps any Throwable from a
            // case, including a failed cast or native error, from ending the looper thread.
            try {
                switch (msg.what) {
                    case MSG_INIT_CONNECTION: // 初始化链接
                    {
                        // Drops duplicate init requests; on failure, MSG_RECONNECT keeps retrying
                        // every retryInterval while channels are registered.
                        removeMessages(MSG_INIT_CONNECTION);
                        if (!connect()) {
                            sendMessageDelayed(obtainMessage(MSG_RECONNECT), retryInterval);
                        }
                    }
                    break;
                    case MSG_RECONNECT: // 重连
                    {
                        removeMessages(MSG_RECONNECT);
                        // A reconnect runs only while at least one channel is registered and no
                        // connection is open; otherwise the retry chain ends here.
                        if (receivers.size() > 0 && connection == 0) {
                            if (!connect()) {
                                sendEmptyMessageDelayed(MSG_RECONNECT, retryInterval);
                            }
                        }
                    }
                    break;
                    case MSG_SEND_MESSAGE_TO_SERVER: // 发送给服务器消息
                    {
                        String msgStr = (String) msg.obj;
                        // Narrowed to a byte: sendToServer leaves it 0 and sendToReceiver sets 2.
                        byte type = (byte) msg.arg1;
                        // An empty string is skipped before an id is taken.
                        if (StringUtil.isEmpty(msgStr)) {
                            break;
                        }
                        // send message and check if it succeed
                        long newSendId = ++msgIdCounter;
                        PushMessageNative.replyMessage(connection, msgStr, newSendId, type);
                        // Only type 2 is stored and checked; ReceiveThread removes it through
                        // MSG_GET_SERVER_RESPONSE when the server's type 1 receipt with the same
                        // msgid arrives.
                        switch (type) {
                            case 2:
                                PendingMessage item = new PendingMessage(msgStr, type);
                                pendingMessages.put(newSendId, item);
                                // start check sever response
                                scheduleReplyCheck(newSendId);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case MSG_DISCONNECT: // 消息断连
                    {
                        // Closes without notifying callbacks or scheduling a reconnect; the
                        // ReceiveThread's loop condition fails on its next check because the
                        // handle no longer matches.
                        if (connection != 0) {
                            removeMessages(MSG_SEND_ONLINE_HEART_BEAT);
                            PushMessageNative.free(connection);
                            connection = 0;
                            pendingMessages.clear();
                        }
                    }
                    break;
                    case MSG_ON_DISCONNECTED: // 已经断连
                    {
                        // Both a failed heartbeat and a receive error post this message. The first
                        // one clears the handle, and the removeMessages below drops any duplicates
                        // still queued. The heartbeat path has freed the handle already; a receive
                        // error (arg1 1) leaves the free to this thread and carries the thread's
                        // handle, so an error from a connection already replaced is ignored.
                        if (connection != 0 && (msg.obj == null || msg.obj.equals(connection))) {
                            if (msg.arg1 == 1) {
                                PushMessageNative.free(connection);
                            }
                            connection = 0;
                            receiveThread = null;
                            removeMessages(MSG_SEND_ONLINE_HEART_BEAT);
                            removeMessages(MSG_ON_DISCONNECTED);
                            // notify all the registrants
                            for (String key : receivers.keySet()) {
                                try {
                                    receivers.get(key).onPushClear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (receivers.size() > 0) {
                                // Jitter spreads reconnects: with retryInterval 30000 and nextInt
                                // returning 7 the delay is 37000 ms, always within 30000 to 59000
                                // for that interval.
                                int delay = retryInterval + new Random().nextInt(30) * 1000;
                                sendEmptyMessageDelayed(MSG_RECONNECT, delay);
                            }
                        }
                    }
                    break;
                    case MSG_REGISTER_CALLBACK: // 注册回调
                    {
                        // The channel is stored before any connect attempt, so connect's
                        // onPushConnected loop also reaches the new callback.
                        if (msg.obj != null && msg.obj instanceof ReceiverEntry) {
                            ReceiverEntry receiver = (ReceiverEntry) msg.obj;
                            receivers.put(receiver.key, receiver.callback);
                            if (connection == 0) {
                                // In timeout mode, a registration while the app is in the
                                // background only stores the callback; MSG_APP_IS_ALIVE connects
                                // later.
                                if (!isAppTimeoutDisabled()
                                        && !SystemUtil.isAppForground(service)) {
                                    break;
                                } else {
                                    removeMessages(MSG_INIT_CONNECTION);
                                    if (!connect()) {
                                        sendMessageDelayed(obtainMessage(MSG_RECONNECT),
                                                retryInterval);
                                    }
                                }
                            } else {
                                // Already connected, so only the new callback hears
                                // onPushConnected.
                                try {
                                    receiver.callback.onPushConnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                    case MSG_UNREGISTER_CALLBACK: // 取消注册回调
                    {
                        if (msg.obj != null) {
                            String key = (String) msg.obj;
                            if (receivers.containsKey(key)) {
                                LogUtil.d(TAG, "unRegisterReceiver:" + key);
                                receivers.remove(key);
                                // In timeout mode, removing the last channel frees the connection
                                // at once without onPushClear; with the timeout off the connection
                                // stays open with no channels.
                                if (!isAppTimeoutDisabled() && receivers.size() == 0
                                        && connection != 0) {
                                    removeMessages(MSG_SEND_ONLINE_HEART_BEAT);
                                    PushMessageNative.free(connection);
                                    connection = 0;
                                    pendingMessages.clear();
                                }
                            }

                        }
                    }
                    break;
                    case MSG_GET_SERVER_RESPONSE: // 获取服务器消息反馈
                    {
                        LogUtil.d(TAG, "get server reply msg:" + msg.obj);
                        if (msg.obj != null) {
                            // The receipt arrived, so the next scheduled check finds no entry and
                            // stops.
                            pendingMessages.remove((Long) msg.obj);
                        }
                    }
                    break;
                    case MSG_CHECK_WAIT_SERVER_RESPONSE: // 检查服务器反馈
                    {
                        LogUtil.d(TAG, "wait server reply msg:" + msg.obj);
                        if (msg.obj != null) {
                            // Each check counts one more try and re-arms itself until
                            // RetryDelayParser yields zero or the receipt has come.
                            scheduleReplyCheck((Long) msg.obj);
                        }
                    }
                    break;
                    case MSG_SEND_ONLINE_HEART_BEAT: // 保持链接心跳
                    {
                        if (connection != 0) {
                            int ret = PushMessageNative.sendHeartBeat(connection);
                            // A non-zero result means failure. The handle is freed here, and
                            // MSG_ON_DISCONNECTED, put ahead of anything queued, then clears it
                            // and schedules a reconnect.
                            if (ret != 0) {
                                LogUtil.e(TAG, "send heart beat failed:" + ret);
                                int freeRet = PushMessageNative.free(connection);
                                LogUtil.e(TAG, "free socket ret:" + freeRet);
                                sendMessageAtFrontOfQueue(obtainMessage(MSG_ON_DISCONNECTED));
                            } else {
                                // The next beat is queued only after a successful one, so beats
                                // stop with the connection.
                                PushMessageManager.this.sendMessageDelayed(MSG_SEND_ONLINE_HEART_BEAT, onlineBeatInterval);
                            }
                        }
                    }
                    break;
                    case MSG_APP_IS_NOT_ALIVE: {
                        LogUtil.d(TAG, "MSG_APP_IS_NOT_ALIVE connection=" + connection);
                        // The app stayed in the background for appPausedTimeout: the connection is
                        // freed and callbacks told, but no reconnect is queued; MSG_APP_IS_ALIVE
                        // or a foreground registration reopens it.
                        if (connection != 0) {
                            removeMessages(MSG_SEND_ONLINE_HEART_BEAT);
                            // A queued MSG_ON_DISCONNECTED from the heartbeat path has a null obj,
                            // so dropping it keeps it from closing a connection opened later.
                            removeMessages(MSG_ON_DISCONNECTED);
                            PushMessageNative.free(connection);
                            connection = 0;
                            // notify all the registrants
                            for (String key : receivers.keySet()) {
                                try {
                                    receivers.get(key).onPushClear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                    case MSG_APP_IS_ALIVE:
                    {
                        removeMessages(MSG_APP_IS_ALIVE);
                        // Skips the connect while a MSG_RECONNECT is already waiting, so only one
                        // retry chain runs.
                        if (connection == 0 && receivers.size() > 0
                                && !hasMessages(MSG_RECONNECT)) {
                            if (!connect()) {
                                sendEmptyMessageDelayed(MSG_RECONNECT, retryInterval);
                            }
                        }
                    }
                    break;
                    case MSG_SINGLE_NOTIFY_CONNECTED: {
                        // Calls onPushConnected on the single callback carried as obj.
                        if (msg.obj != null && msg.obj instanceof PushMessageCallback) {
                            try {
                                ((PushMessageCallback) msg.obj).onPushConnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化push连接
     *
     * @return 成功/失败
     */
    private boolean connect() {
        boolean retVal;

        // Without network it fails at once, and the caller schedules MSG_RECONNECT.
        if (!SystemUtil.isNetworkConnected(service)) {
            LogUtil.e(TAG, "network connection is down");
            retVal = false;
        } else if (connection != 0) {
            LogUtil.w(TAG, "already connected:" + connection);
            retVal = true;
        } else {
            // start connecting to server
            try {
                // Connects under the account uuid; any Throwable from the native call leaves the
                // handle at 0.
                connection = PushMessageNative.initConnect(AccountApi.getUuid(service));
            } catch (Throwable t) {
                LogUtil.e(TAG, "init socket failed");
                connection = 0;
            }
            LogUtil.d(TAG, "connection:" + connection);
            // A failure is reported to every channel as onPushCode(0, "").
            if (connection == 0) {
                // notify all the registrants
                for (String key : receivers.keySet()) {
                    try {
                        receivers.get(key).onPushCode(0, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                retVal = false;
            } else {
                // notify all the registrants
                for (String key : receivers.keySet()) {
                    try {
                        receivers.get(key).onPushConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The thread must be created after connection is set, because its handle field
                    // copies connection at construction.
                    receiveThread = null;
                    // start monitoring
                    receiveThread = new ReceiveThread();
                    receiveThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The first heartbeat runs one onlineBeatInterval after connecting, posted through
                // the inherited helper.
                sendMessageDelayed(MSG_SEND_ONLINE_HEART_BEAT, onlineBeatInterval);
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Called on the handler thread after a type 2 send and again on each
     * MSG_CHECK_WAIT_SERVER_RESPONSE. It passes the current tryCount to RetryDelayParser and then
     * increments it, so the first check uses attempt 0. A delay of zero or less removes the entry;
     * otherwise the check is re-armed after that delay. An id already removed by its receipt ends
     * the chain.
     */
    private void scheduleReplyCheck(Long newSendId) {
        if (pendingMessages.containsKey(newSendId)) {
            PendingMessage p = pendingMessages.get(newSendId);
            if (p != null) {
                final int tryCount = p.tryCount++;
                OnlineParamsLoader.readParamConfig(new RetryDelayParser(RETRY_TIME_KEY, tryCount));
                long delay = retryDelay;
                LogUtil.d(TAG, "check msg reply delay time:" + delay);
                if (delay <= 0) {
                    pendingMessages.remove(newSendId);
                } else {
                    Message m = handler.obtainMessage(MSG_CHECK_WAIT_SERVER_RESPONSE, newSendId);
                    handler.sendMessageDelayed(m, delay);
                }
            }
        }
    }

    /**
     * Carries a key and callback as one Message obj for MSG_REGISTER_CALLBACK.
     */
    private final class ReceiverEntry {
        ReceiverEntry(String key2, PushMessageCallback callback) {
            key = key2;
            this.callback = callback;
        }

        String key;
        PushMessageCallback callback;
    }

    /**
     * 接收线程
     */
    private final class ReceiveThread extends Thread {
        /**
         * 积累的接收次数
         */
        private long receivedCount = 0;
        /**
         * The handle this thread reads; a reconnect's new handle belongs to the next thread.
         */
        private final long handle = connection;

        /**
         * 运行线程
         */
        public final void run() {
            // Declared outside the try so the DeadObjectException catch can use it to remove that
            // channel.
            String receiver = "";
            LogUtil.d(TAG, "run receive message thread");
            // Checks the handle on every pass. recvMessage may block until data arrives or the
            // connection fails.
            while (connection == handle) {
                try {
                    // Counts every pass, including failed ones; the value goes into each report's
                    // session_id.
                    receivedCount++;
                    // receive message and process it
                    String msg = PushMessageNative.recvMessage(handle);
                    LogUtil.d(TAG, "listen thread received msg:" + msg);

                    JSONObject json = new JSONObject(msg);

                    // A non-zero errcode ends this thread and hands the close to the handler with
                    // arg1 1 and this thread's handle, so only the connection it read is freed.
                    int ret = json.getInt("errcode");
                    if (ret != 0) {
                        LogUtil.w(TAG, "disconnect as received error code:" + ret);
                        handler.sendMessage(handler.obtainMessage(MSG_ON_DISCONNECTED, 1, 0, handle));
                        break;
                    }

                    // msgid arrives as a string; a missing or non-numeric value throws and is
                    // reported as fail.
                    long msgId = Long.parseLong(json.getString("msgid"));
                    // 消息类型1: 服务器回执
                    if (json.has("type")
                            && Byte.parseByte(json.optString("type")) == 1) {
                        // server confirmed
                        Message m = handler.obtainMessage(MSG_GET_SERVER_RESPONSE, msgId);
                        handler.sendMessage(m);
                        continue;
                    } else {
                        // need reply
                        final byte REPLY_TYPE = 1;
                        // Every other message is acknowledged with a type 1 reply before dispatch,
                        // even when no channel matches.
                        PushMessageNative.replyMessage(handle, "received", msgId, REPLY_TYPE);

                        receiver = json.optString("receiver_id");
                        if (!StringUtil.isEmpty(receiver)) {
                            // A DeadObjectException from the callback lands in the catch below,
                            // which drops this receiver key.
                            PushMessageCallback callback = receivers.get(receiver);
                            if (callback != null) {
                                callback.onPushMessage(json.getString("data"));
                                HashMap<String, Object> result = buildReport(receivedCount);
                                result.put("success", 1);
                                if (receiver != null) {
                                    result.put("receiver", receiver);
                                }
                                service.dispatchSessionEvent(result);
                                LogUtil.d(TAG, "process message succeed");
                                continue;
                            }
                        }
                        // A message without data throws here and is reported as fail instead of
                        // no_receiver.
                        json.getString("data");
                        HashMap<String, Object> noReceiver = buildReport(receivedCount);
                        noReceiver.put("no_receiver", 1);
                        if (receiver != null) {
                            noReceiver.put("receiver", receiver);
                        }
                        service.dispatchSessionEvent(noReceiver);
                    }
                } catch (DeadObjectException e1) {
                    receivers.remove(receiver);
                    HashMap<String, Object> noReceiver = buildReport(receivedCount);
                    noReceiver.put("no_receiver", 1);
                    if (receiver != null) {
                        noReceiver.put("receiver", receiver);
                    }
                    service.dispatchSessionEvent(noReceiver);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "this message cannot be process");
                    t.printStackTrace();
                    HashMap<String, Object> fail = buildReport(receivedCount);
                    fail.put("fail", 1);
                    service.dispatchSessionEvent(fail);
                }
                LogUtil.d(TAG, "process message succeed");
            }
        }
    }

    /**
     * @param count 次数
     * @return 生成报告
     */
    private static HashMap<String, Object> buildReport(long count) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        long timestamp = com.alvilin.common.util.SystemUtil.currentTimeMillis();
        // session_id joins count and timestamp as text: count 3 with timestamp 1000 gives "31000";
        // the count field itself is always 1 per report.
        result.put("session_id", "" + count + timestamp);
        result.put("stat_id", "YOUR_STAT_ID");
        result.put("device_id", AccountApi.getUuid(ApplicationInfo.sContext));
        result.put("time_stamp", timestamp);
        result.put("count", 1);
        return result;
    }

    /**
     * One type 2 send awaiting its receipt: receiverId holds the whole JSON string that was sent,
     * and tryCount is the attempt number handed to RetryDelayParser.
     */
    public final class PendingMessage {
        /**
         * 消息内容
         */
        String receiverId;
        /**
         * 次数
         */
        int tryCount;
        /**
         * 消息类型
         */
        byte type;

        /**
         * @param receiver 消息内容
         * @param type     类型
         */
        PendingMessage(String receiver, byte type) {
            receiverId = receiver;
            tryCount = 0;
            this.type = type;
        }
    }

    /**
     * Drops every registered channel, as unregister does for one; in timeout mode removing the
     * last one closes the connection.
     */
    public final void unregisterAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread and copies the keys first; each unregister only
                // queues a message, so the removals happen after this runnable returns.
                for (String key : new ArrayList<String>(receivers.keySet())) {
                    unregister(key);
                }
            }
        });
    }

    /**
     * Closes the connection and keeps the channels; it is opened again when the app comes to the
     * front or a channel registers.
     */
    public final void disconnect() {
        handler.sendEmptyMessage(MSG_DISCONNECT);
    }

    private boolean isAppTimeoutDisabled() {
        // A zero or negative appPausedTimeout turns the app timeout mode off: the connection opens
        // at init, never closes for the background, and stays open when the last channel leaves.
        return appPausedTimeout <= 0;
    }

    public final void setAppAlive(boolean alive) {
        if (isAppTimeoutDisabled()) {
            return;
        }
        // Cancels a pending background disconnect: with a 30000 ms timeout, going to the
        // background and back within 10 s leaves the connection open.
        handler.removeMessages(MSG_APP_IS_NOT_ALIVE);
        if (alive) {
            LogUtil.i(TAG, "MSG_APP_IS_ALIVE");
            handler.sendEmptyMessage(MSG_APP_IS_ALIVE);
        } else {
            // Posted through the inherited helper, so the connection closes only if the app stays
            // in the background for appPausedTimeout.
            sendMessageDelayed(MSG_APP_IS_NOT_ALIVE, appPausedTimeout);
        }
    }
}
