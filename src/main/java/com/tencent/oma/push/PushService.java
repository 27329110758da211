/*
 * Runs the push client as an Android service. When it is started with a valid configuration, it
 * sets up logging, a flow writer and a network manager. It then forwards messages that arrive
 * through the MessageListener callbacks to NotifyService over a bound Messenger. On each start,
 * resolveConf checks the configuration first. A changed configuration stops the network manager
 * and clears the log state, so the rest of onStartCommand rebuilds them in the same call. Messages
 * are held in cached whenever the binding is missing or a send fails, and they are flushed when
 * the connection is next established. The service wake lock is taken when networking starts and
 * released on the first onReceive.
 */
package com.tencent.oma.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.oma.log.FlowWriter;
import com.tencent.oma.log.LogReporter;
import com.tencent.oma.log.util.Log;
import com.tencent.oma.log.util.LogFilter;
import com.tencent.oma.log.util.LogFormatter;
import com.tencent.oma.push.connection.NetworkManager;
import com.tencent.oma.push.message.PushRequest;
import com.tencent.oma.push.notify.FileUtils;
import com.tencent.oma.push.notify.NotifyService;
import com.tencent.oma.push.xiaomi.RegIdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushService extends Service implements MessageListener {
    private static final boolean USE_EXTERNAL_LOG_DIR = false;
    private NetworkManager networkManager = null;
    private FlowWriter flowWriter = null;
    private LogReporter logReporter = null;
    /**
     * Volatile flag, cleared by resolveConf when the configuration changes, so that the next pass
     * of onStartCommand runs initLog and startFlowReporter again with the new values.
     */
    private volatile boolean isLogInitialized = false;
    /**
     * Holds the switch state read from PushConfig before the new bundle overwrites it, so that
     * configurePushSwitch can compare the old and new states.
     */
    private boolean oldPushSwitchOn = false;

    private final IBinder binder = new LocalBinder();
    /**
     * Queue of Messages waiting for NotifyService. Appends and the flush both synchronize on this
     * list.
     */
    private final ArrayList<Message> cached = new ArrayList<Message>();
    private Messenger notifyServiceMessenger = null;
    /**
     * Set to true only after the pending queue has been flushed successfully, not merely when the
     * connection comes up. It is cleared on disconnect or on a failed send.
     */
    private volatile boolean isBounded = false;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("bind to notify service before " + isBounded);
            notifyServiceMessenger = new Messenger(service);
            // If the flush fails, isBounded stays false, so the next onReceive queues its message
            // and calls bindNotifyService again.
            if (sendPending()) {
                isBounded = true;
                Log.i("bind to notify service after " + isBounded);
            }
        }

        private boolean sendPending() {
            // An empty queue returns true without taking the lock.
            if (cached.size() > 0) {
                synchronized (cached) {
                    Log.w("Starting sending pending message to notification service");
                    for (Message m : cached) {
                        try {
                            notifyServiceMessenger.send(m);
                            Log.d("re-send one message");
                        } catch (RemoteException e) {
                            Log.e("Notify server isn't available again after just restart!");
                            notifyServiceMessenger = null;
                            // The queue is discarded only above 100 entries. For example, a failed
                            // flush with 101 queued messages empties the list, while one with 100
                            // keeps them all.
                            if (cached.size() > 100) {
                                Log.e("cached pending message exceed 1000, just discard them to avoid overwhelm memory ");
                                cached.clear();
                            }
                            return false;
                        }
                    }
                    Log.w("Successfully send pending message");
                    // The list is cleared only after every message was sent without an exception.
                    cached.clear();
                }
            }
            return true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing both fields makes onReceive queue messages and rebind, instead of using a
            // dead messenger.
            notifyServiceMessenger = null;
            isBounded = false;
            Log.i("Disconnect from notification service");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("push service on create");
        // Must run before onStartCommand acquires the service wake lock.
        WakeLock.initWakeLock(this);
    }

    /**
     * Creates a .flog directory under the FileUtils root and passes the file pattern flog${n} to
     * FlowWriter. Any Throwable leaves flowWriter null, and onConnect and onRegister then skip
     * flow logging.
     */
    private void startFlowReporter(Context context) {
        try {
            String rootPath = FileUtils.getRootPath(context);
            String logPath = rootPath + File.separator + ".flog";
            File f = new File(logPath);
            f.mkdirs();
            Log.d("flow report url " + getFlowReportUrl());
            flowWriter = new FlowWriter(context, getFlowReportUrl(), logPath + File.separator + "flog${n}");
            flowWriter.setAppid(PushConfig.getBid());
            flowWriter.setModule("pushsdk");
            flowWriter.setOstype("1");
            flowWriter.setSdkVersion("1.1.6");
            Log.d("start flow report");
        } catch (Throwable e) {
            flowWriter = null;
            Log.e("can't initialize flow writer " + e.toString());
        }
    }


    private void startLogReporter(Context context) {
        String logDir = getLogDir(context);
        logReporter = new LogReporter(context, logDir, getLogReportUrl());
        logReporter.setModule("pushsdk");
        logReporter.setAppid(PushConfig.getBid());
        logReporter.setOstype("1");
        logReporter.setSdkVersion("1.1.6");
        logReporter.startThread();
        Log.i("Start log reporter");
    }

    /**
     * USE_EXTERNAL_LOG_DIR is a false constant, so this always resolves to the private .log
     * directory.
     */
    private static String getLogDir(Context context) {
        String logDir = null;
        if (USE_EXTERNAL_LOG_DIR) {
            logDir = getExternalLogDir(context);
        }
        if (logDir == null) {
            logDir = getPrivateLogDir(context);
        }
        return logDir;
    }

    /**
     * The result of mkdirs is not checked, so the path is returned even if the directory could not
     * be created.
     */
    private static String getPrivateLogDir(Context context) {
        String rootPath = FileUtils.getRootPath(context);
        String dir = rootPath + File.separator + ".log";
        File d = new File(dir);
        d.mkdirs();
        d.setWritable(true);
        return dir;
    }

    /**
     * Works only when bid is non-empty and not "0". For bid 123 it asks for
     * pplog/123/.log//useless on external storage and returns the parent path ending in .log.
     * java.io.File collapses the doubled separator. It returns null if storage is not writable.
     */
    private static String getExternalLogDir(Context context) {
        String s = null;
        if (!PushConfig.getBid().equals("0") && !PushConfig.getBid().isEmpty()) {
            String logFile = "pplog"
                    + File.separator + PushConfig.getBid()
                    + File.separator + ".log"
                    + File.separator + "/useless";
            File file = Utils.getExternalFullFileForWrite(logFile);
            if (file != null) {
                s = file.getParentFile().getAbsolutePath();
            }
        }
        return s;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Trying to start push service");
        // Runs first, so that a configuration change can stop the old network manager before the
        // null check below recreates it.
        resolveConf(this, intent);
        // With an invalid configuration nothing is started, but START_STICKY is still returned.
        if (validConf()) {
            if (!isLogInitialized) {
                initLog(this);
                Log.d("init log");
                startFlowReporter(this);
                isLogInitialized = true;
            }
            // This is null on the first start, or after resolveConf stopped it because the
            // configuration changed. In either case networking restarts here with the current
            // PushConfig.
            if (networkManager == null) {
                Log.d("start network manager");
                WakeLock.acquireServiceWakeLock();
                networkManager = new NetworkManager(this, this);
                networkManager.start(this);
                bindNotifyService();
            }
            Log.d("Successfully start push service");
        }

        // START_STICKY lets the system recreate the service after it is killed. The restart
        // arrives with a null intent, so resolveConf falls back to the stored configuration.
        return START_STICKY;
    }


    private void bindNotifyService() {
        Log.d("bindNotifyService : " + isBounded);
        // isBounded stays false until a flush succeeds, so repeated calls can issue another bind
        // while an earlier one is still pending.
        if (!isBounded) {
            Log.d("Try to bind to notify service");
            Intent intent = new Intent(getApplicationContext(), NotifyService.class);
            intent.setPackage(getPackageName());
            // BIND_AUTO_CREATE creates NotifyService if needed. The following startService also
            // starts it as a started service, so it does not depend only on this binding.
            boolean status = getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.i("bindService status:" + status);

            Intent startNotifyServiceIntent = new Intent();
            startNotifyServiceIntent.setClass(getApplicationContext(), NotifyService.class);
            startNotifyServiceIntent.setPackage(getPackageName());
            getApplicationContext().startService(startNotifyServiceIntent);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("on destroy,try to stop push service");
        // Null when no valid configuration ever reached onStartCommand.
        if (networkManager != null) {
            networkManager.stop(this);
        }
        super.onDestroy();

        RegIdManager.getInstance().stop(this);
    }

    /**
     * @param context cannot be null.
     * @param intent  allow to be null.
     */
    private void resolveConf(final Context context, final Intent intent) {
        // A null intent, or an intent without extras, loads the stored configuration instead of
        // comparing it.
        final Bundle bundle = (intent == null) ? null : intent.getExtras();
        if (bundle == null) {
            PushConfig.load(this);
        } else {
            String startSource = bundle.getString("bs_source_key", "");
            // A missing key defaults to "" and counts as a non-alarm start. An "alarm" start skips
            // both the configuration comparison and the switch handling.
            if (!startSource.equals("alarm") &&
                    !startSource.equals("alarm")) {
                // Read before PushConfig.set below replaces the stored switch value.
                oldPushSwitchOn = PushConfig.getPushSwitch().equals("1");
                if (!PushConfig.equals(bundle)) {
                    // bundle from AndroidManifest is different from the one store in
                    // pushService, meaning that user app's configuration has been
                    // changed. Re-store the new configuration and chang connection
                    // configuration if necessary.
                    Log.d("old push config:" + PushConfig.print());
                    PushConfig.set(bundle);
                    PushConfig.store(this);
                    Log.d("new push config:" + PushConfig.print());
                    // Stops the reporters and clears the flag, so that onStartCommand initializes
                    // logging again with the new bid and domain.
                    if (isLogInitialized) {
                        if (logReporter != null) {
                            logReporter.stopThread();
                        }
                        if (flowWriter != null) {
                            flowWriter.stopReporter();
                        }
                        isLogInitialized = false;
                    }

                    if (networkManager != null) {
                        networkManager.stop(context);
                        networkManager = null;
                    }

                }
                // Runs for every non-alarm bundle, whether or not the configuration changed.
                configurePushSwitch(bundle);
            }
        }
    }

    /**
     * Going from on to off stops RegIdManager. Whenever the new switch is on, it calls
     * registerThirdPushId, including when it was already on. Going from off to off does nothing.
     */
    private void configurePushSwitch(Bundle bundle) {
        boolean oldPushSwitch = oldPushSwitchOn;
        boolean newPushSwitch = PushConfig.getPushSwitch(bundle).equals("1");

        //just register for switch on ,just stop for switch off
        if (oldPushSwitch != newPushSwitch) {
            Log.w("third push switch oldPushSwitch:" + oldPushSwitch + ",newPushSwitch:" + newPushSwitch);

            if (oldPushSwitch) {
                RegIdManager.getInstance().stop(this);
                Log.w("switch off push switch");
            }

        }

        if (newPushSwitch) {
            //the first activation , exec register ,or process revokes switch off
            Log.d("push switch is on");
            RegIdManager.getInstance().registerThirdPushId(this);
        }
    }

    /**
     * Valid only when host and device id are non-empty, port is non-zero and bid is not "0". For
     * example, port 0 yields false even if everything else is set.
     */
    private boolean validConf() {
        boolean ok = true;
        if (Utils.isEmptyOrNull(PushConfig.getHost()) ||
                (PushConfig.getPort() == 0) ||
                Utils.isEmptyOrNull(PushConfig.getDeviceId()) ||
                PushConfig.getBid().equals("0")) {
            ok = false;
        }
        Log.d(String.format("start service,[bid:%s][guid:%s][host:%s][port:%d][ok:%b]",
                PushConfig.getBid(),
                PushConfig.getDeviceId(),
                PushConfig.getHost(),
                PushConfig.getPort(),
                ok));
        return ok;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns the running service instance to clients in the same process that bind to it.
     */
    public class LocalBinder extends Binder {
        PushService getService() {
            return PushService.this;
        }
    }

    @Override
    public void onReceive(List<IMessage> pushMessages) {
        // Releases the service lock taken when the network manager started, then holds the net
        // lock while forwarding.
        WakeLock.releaseServiceWakeLock();
        WakeLock.acquireNetWakeLock();
        // PushRequest entries with empty text, and entries of any other type, are dropped. The
        // list can therefore be empty and is still sent.
        ArrayList<String> msgs = extractRawMessage(pushMessages);
        StringBuilder sb = new StringBuilder();
        for (String str : msgs) {
            sb.append(str).append(" , ");
        }
        Log.d("[package name :"+getPackageName()+"]received message in push service : [ " + sb.toString() + " ]");
        //send data to notify service
        Message message = Message.obtain();
        assert message != null;
        message.what = 272;
        Bundle data = new Bundle(1);
        data.putStringArrayList("msgs", msgs);
        message.setData(data);
        // If bound, the message is sent directly. If the send throws, it is queued and a rebind is
        // attempted. If not bound, it is queued and binding is attempted.
        if (isBounded) {
            try {
                notifyServiceMessenger.send(message);
                Log.i("successful pass push message to push notifier");
            } catch (RemoteException e) {
                Log.w("send to notification service err,cache it.", e);
                synchronized (cached) {
                    cached.add(message);
                }
                // The queued message is delivered by sendPending once onServiceConnected fires
                // again.
                isBounded = false;
                bindNotifyService();
            }
        } else {
            Log.w("notify service don't bind, try to bind it");
            synchronized (cached) {
                cached.add(message);
            }
            bindNotifyService();
        }
        // Released after every path, whether the message was sent or queued.
        WakeLock.releaseNetWakeLock();
    }

    @Override
    public void onConnect(int code, String message) {
        Log.d("Send connected flow report");
        String s = enrichMsg(message);
        if (flowWriter != null) {
            // Records a flow entry with the type value 1, the connection code, and the message
            // followed by the device id.
            flowWriter.logFlow(Utils.getNetworkClass(this),
                    "pushsdk",
                    1,
                    code,
                    0L,
                    s);
        }
    }

    @Override
    public void onRegister(int code, String message) {
        Log.d("Send successful register flow report");
        String s = enrichMsg(message);
        if (flowWriter != null) {
            // Same as onConnect, but with the type value 1793 for the registration result.
            flowWriter.logFlow(Utils.getNetworkClass(this),
                    "pushsdk",
                    1793,
                    code,
                    0L,
                    s);
        }
    }

    /**
     * Appends the device id after a tab. For example, message "ok" and device id "abc" give
     * "ok\tabc".
     */
    private String enrichMsg(String message) {
        String s = String.format("%s\t%s", message, PushConfig.getDeviceId());
        return s;
    }

    private static ArrayList<String> extractRawMessage(List<IMessage> messages) {
        ArrayList<String> result = new ArrayList<String>();
        for (IMessage m : messages) {
            if (m instanceof PushRequest) {
                String rawMsg = ((PushRequest) m).getPushMsg();
                if (Utils.isEmptyOrNull(rawMsg)) {
                    Log.e("receive message is null");
                } else {
                    result.add(rawMsg);
                }
            } else {
                Log.w("receive message isn't a instance of PushRequest");
            }
        }
        return result;
    }

    /**
     * In debug mode it logs to the console and file at DEBUG level with a rolled-file size of
     * 4096. Otherwise it logs to file only at ERROR level with a size of 4.
     */
    public static void initLog(Context context) {
        String logDir = getLogDir(context);
        if (logDir == null) {
            // Uses the platform logger, because the custom Log has no directory configured at this
            // point.
            android.util.Log.e("tag_push", "log dir is null");
        } else {
            if (PushConfig.getDebug()) {
                Log.setEnabled(true);
                Log.setGlobalTag("tag_push");
                Log.setLog2ConsoleEnabled(true);
                Log.setLog2FileEnabled(true);
                Log.setLogDir(logDir);
                Log.setLogFormatter(new LogFormatter.DefaultFormatter(context));
                Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.DEBUG));
                Log.setMaxRolledFileSize(4096L);
            } else {
                Log.setEnabled(true);
                Log.setGlobalTag("tag_push");
                Log.setLog2ConsoleEnabled(false);
                Log.setLog2FileEnabled(true);
                Log.setLogDir(logDir);
                Log.setLogFormatter(new LogFormatter.DefaultFormatter(context));
                Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.ERROR));
                Log.setMaxRolledFileSize(4L);
            }
        }
    }


    /**
     * Builds a URL from the log report domain. getFlowReportUrl uses the same domain and differs
     * only in its path.
     */
    private static String getLogReportUrl() {
        String logReportDomain = PushConfig.getLogReportDomain();
        String url = "http://"+logReportDomain+"/log/report";
        return url;
    }

    private static String getFlowReportUrl() {
        String flowReportDomain = PushConfig.getLogReportDomain();
        String url = "http://"+flowReportDomain+"/flow/report";
        return url;
    }
}
