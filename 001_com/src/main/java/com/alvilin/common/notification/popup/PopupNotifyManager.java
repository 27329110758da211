/*
 * Receives push messages from a backend service and turns them into one of three views: a hot-TV
 * popup, a jump popup for registry PopupMessage entities, or a live-program notification. Backend
 * callbacks and the parse and entity listeners filter, then post Messages to one Handler, whose
 * handleMessage rechecks the resumed BaseActivity before showing a view. Callbacks are registered
 * once a backend is connected and the app is in the foreground, tracked by registered;
 * onBackground stops parsing, clears pending Messages and hides the hot-TV popup. Key methods act
 * on whichever view shows, and static report methods send stats maps.
 */
package com.alvilin.common.notification.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.alvilin.backend.IBackendService;
import com.alvilin.backend.PushMessageCallback;
import com.alvilin.base.BaseActivity;
import com.alvilin.base.notification.AbsPushMessage;
import com.alvilin.base.notification.HotTvPushMsg;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.notification.Dismissible;
import com.alvilin.common.notification.ParseHotTvPushMsgThread;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.HotProgramPopupView;
import com.alvilin.common.widget.JumpActivityPopupWindowView;
import com.alvilin.common.widget.PushNotificationView;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.app.MetroUtils;
import com.alvilin.liveprogram.LiveProgramVideoActivity;
import com.alvilin.livevideo.VideoActivity;
import com.alvilin.liveprogram.model.LiveProgramPushMessage;
import com.alvilin.livetv.TvUiActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public final class PopupNotifyManager implements
        AlvilinApplication.AppForegroundListener, Dismissible {
    private static final String TAG = "PopupNotifyManager";

    private Context context;

    /**
     * Java runs the field initializers below, including handler and the listeners, before this
     * body, so the listeners passed to the views are never null here. The backend is not touched
     * yet; registration waits for onServiceConnected2 or onForeground.
     */
    public PopupNotifyManager(Context ctx) {
        this.context = ctx;

        hotTvPopup = new HotProgramPopupView(this.context);
        hotTvPopup.setListener(popupListener);

        jumpPopupView = new JumpActivityPopupWindowView(this.context);
        jumpPopupView.setOnStatusChangeListener(popupViewListener);

        notificationView = new PushNotificationView(this.context);
        notificationView.setListener(this);

        popupHandlers = PushEntityRegistry.getEntities(notifyListener);
        AlvilinApplication.addForegroundListener(this);
    }

    /**
     * True while the push callbacks are registered; both onServiceConnected2 and onForeground
     * check it so a connect and a foreground event arriving together register only once.
     */
    private boolean registered = false;
    /**
     * Set by the foreground listener methods; handleMessage drops hot-TV and live-program Messages
     * while it is false.
     */
    private boolean inForeground = false;
    private IBackendService backend;
    private HotProgramPopupView hotTvPopup;
    private JumpActivityPopupWindowView jumpPopupView;
    private PushNotificationView notificationView;
    /**
     * Keyed by push channel name; registerCallbacks registers each entity's callback under its
     * key, and onBackground stops every entity.
     */
    private HashMap<String, AbstractPushMsgProcessEntity> popupHandlers;

    /**
     * Listener of the hot-TV popup: a dismiss releases the shared popup flag and counts the popup
     * as shown (if_show 1), while a click only asks the resumed BaseActivity to look for queued
     * popups.
     */
    private HotProgramPopupView.HotProgramListener popupListener = new HotProgramPopupView.HotProgramListener() {

        @Override
        public void onDismiss(HotTvPushMsg msg) {
            BaseActivity.cancelPopupMsgShowFlag();
            reportPopupShown(msg, getEnterType());
        }

        @Override
        public void onClick(HotTvPushMsg msg) {
            LogUtil.i(TAG, "Popup view is clicked!");
            if (msg != null) {
                Activity activity = AlvilinApplication.getResumedActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    // don't care about result
                    ((BaseActivity) activity).checkIfPushPopupMsgNeedProcess();
                }
            }
        }
    };


    /**
     * Listener of the jump popup; unlike the hot-TV listener, a window cancel only releases the
     * popup flag and sends no stats.
     */
    private JumpActivityPopupWindowView.OnStatusChangeListener popupViewListener = new JumpActivityPopupWindowView.OnStatusChangeListener() {
        @Override
        public void onTouched() {
            LogUtil.i(TAG, "new Popup view is clicked!");
            Activity activity = AlvilinApplication.getResumedActivity();
            if (activity != null && activity instanceof BaseActivity) {
                // don't care about result
                ((BaseActivity) activity).checkIfPushPopupMsgNeedProcess();
            }
        }

        @Override
        public void onWindowCancel() {
            BaseActivity.cancelPopupMsgShowFlag();
        }
    };


    /**
     * Registered under the hot_livetv key; each push is passed to processHotTvPushPopMsg.
     */
    protected final HotTvPushCallback remoteCallback = new HotTvPushCallback();
    /**
     * Registered under the live_program key. onPushMessage parses the JSON into a
     * LiveProgramPushMessage and schedules it on handler, keeping at most one pending notification
     * Message.
     */
    private PushMessageCallback.PushMessageCallbackStub liveProgramCallback = new PushMessageCallback.PushMessageCallbackStub() {

        @Override
        public void onPushCode(int code, String msg) throws RemoteException {
        }

        @Override
        public void onPushConnected() throws RemoteException {
        }

        @Override
        public void onPushMessage(String msg) throws RemoteException {
            if (StringUtil.isEmpty(msg)) {
                LogUtil.i(TAG, "live program callback msg empty!");
                return;
            }

            Activity activity = AlvilinApplication.getResumedActivity();
            if (activity == null) {
                LogUtil.i(TAG, "no activity is onResume, drop message!!!");
                return;
            }

            // instanceof is false for any non-BaseActivity, so such activities drop the message
            // just like ones that refuse popups.
            if (!(activity instanceof BaseActivity)
                    || !((BaseActivity) activity)
                            .allowPopupNotifyPushMessage()) {
                LogUtil.i(TAG, "activity not allow popup push message!!!");
                return;
            }

            JsonDataParser parser = new JsonDataParser(
                    LiveProgramPushMessage.class);
            LiveProgramPushMessage message = (LiveProgramPushMessage) parser
                    .parseData(msg);
            if (message == null || !message.isValid()) {
                return;
            }

            long now = SystemUtil.currentTimeMillis();
            Message m = handler.obtainMessage(MSG_SHOW_LIVE_PROGRAM_NOTIFICATION);
            m.obj = message;
            // check countdown
            long limit = message.getEndTime()
                    + message.getCountDown() * 1000L;
            // limit is the end time plus the countdown: with an end at 20:00:00 and a countdown of
            // 30 s, a push at 20:00:31 is dropped while one at 20:00:29 is shown at once.
            if (now > limit) {
                LogUtil.i(TAG,
                        "program is going to finish, no need to notify!!!");
                return;
            }

            // A program already on air replaces any pending notification Message and is shown as
            // soon as the handler runs.
            if (now >= message.getStartTime()) {
                LogUtil.i(TAG, "program in on the air, going to show notification >>>>>> ");
                handler.removeMessages(MSG_SHOW_LIVE_PROGRAM_NOTIFICATION);
                handler.sendMessage(m);
            } else {
                // Removing first keeps only the latest not-yet-started program scheduled.
                handler.removeMessages(MSG_SHOW_LIVE_PROGRAM_NOTIFICATION);
                
                long maxLimit = message.getCountDown() * 1000L;
                Random r = new Random();
                // randomIgnore is uniform in [0, countdown*1000) ms, or 0 when the countdown is
                // not positive; e.g. a start 60000 ms away and a 10 s countdown give a delay
                // between 60000 and 69999 ms.
                long randomIgnore = maxLimit > 0 ? (long) (r.nextDouble() * maxLimit) : 0;
                long delay = (message.getStartTime() - now) + randomIgnore;
                handler.sendMessageDelayed(m, delay);
                LogUtil.i(TAG, "program is not begin yet, show message after "
                        + delay + " millis");
            }
        }

        @Override
        public void onPushClear() throws RemoteException {
        }
    };


    private static final int MSG_SHOW_HOT_TV_PUSH_POPUP_VIEW = 2;
    private static final int MSG_SHOW_LIVE_PROGRAM_NOTIFICATION = 3;
    private static final int MSG_SHOW_DEFAULT_PUSH_POPUP_VIEW = 4;
    private static final int MSG_PROCESS_HOT_TV_PUSH_MSG = 11;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the manager; Messages from the backend callbacks, the parse listener and the entity listener
     * are all handled here on that looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only processed in the foreground; otherwise the JSON is discarded without stats.
            case MSG_PROCESS_HOT_TV_PUSH_MSG:
                if (inForeground) {
                    processHotTvPushPopMsg((String) msg.obj);
                }
                break;
            case MSG_SHOW_HOT_TV_PUSH_POPUP_VIEW:
                if (!inForeground) {
                    return;
                }

                if (msg.obj == null || !(msg.obj instanceof HotTvPushMsg)) {
                    break;
                }

                HotTvPushMsg popupMsg = (HotTvPushMsg) msg.obj;
                Activity activity = AlvilinApplication.getResumedActivity();
                if (activity == null || !(activity instanceof BaseActivity)) {
                    LogUtil.w(TAG,
                            "currently no activity resumed. drop it:"
                                    + popupMsg.title);
                    break;
                }

                BaseActivity baseActivity = (BaseActivity) activity;
                // A refusal by the activity is reported as dropped (if_show 0) with the activity's
                // enter type.
                if (!baseActivity.allowPopupNotifyPushMessage()
                        || !baseActivity.checkAllowShowHotTvPushPopView(popupMsg)) {
                    LogUtil.w(TAG,
                            "current activity not allow hot tv push popup. drop msg:"
                                    + popupMsg.title);
                    reportPopupDropped(popupMsg,
                            baseActivity.getHotTvPushEventEnterType());
                    break;
                }

                // The popup must be shown before the end minus the countdown: an end at 21:00:00
                // with a 60 s countdown gives a cutoff of 20:59:00, so a message handled at
                // 20:59:30 is dropped and reported.
                long endTime = popupMsg.endTime - popupMsg.countDownSeconds * 1000;
                if (endTime < SystemUtil.currentTimeMillis()) {
                    LogUtil.w(TAG, "this msg is too late:" + popupMsg.title);
                    reportPopupDropped(popupMsg,
                            baseActivity.getHotTvPushEventEnterType());
                    break;
                }

                // Shows only when the hot-TV popup is hidden and the static BaseActivity popup
                // flag can be taken; showDefaultPushPopView takes the same flag, and the dismiss
                // and back-key paths release it.
                if (!hotTvPopup.isShowing()
                        && BaseActivity.checkToSetPopupMsgShowFlag()) {
                    // Saved so getEnterType can still report this enter type if no BaseActivity is
                    // resumed when the popup later closes.
                    enterType = baseActivity.getHotTvPushEventEnterType();
                    showHotTvPush(popupMsg);
                } else {
                    // Busy: every queued hot-TV show Message is removed and this one retried after
                    // 73 seconds, so only the latest message waits; the retry passes all the
                    // checks above again, including the end-time cutoff.
                    removeMessages(MSG_SHOW_HOT_TV_PUSH_POPUP_VIEW);
                    LogUtil.w(TAG,
                            "showHotTvPushPopView occupied! Delay it:"
                                    + popupMsg.title);
                    sendMessageDelayed(
                            handler.obtainMessage(
                                    MSG_SHOW_HOT_TV_PUSH_POPUP_VIEW,
                                    msg.obj), 73000L);
                }

                break;
            case MSG_SHOW_DEFAULT_PUSH_POPUP_VIEW:
                // Default popups skip the foreground check; showDefaultPushPopView does its own
                // activity checks.
                if (msg.obj != null && msg.obj instanceof PopupMessage) {
                    showDefaultPushPopView((PopupMessage) msg.obj);
                }
                break;
            case MSG_SHOW_LIVE_PROGRAM_NOTIFICATION:
                // Rechecked here because the Message may have been delayed until program start,
                // and the app may have gone to the background meanwhile.
                if (!inForeground
                        || !(msg.obj instanceof LiveProgramPushMessage)) {
                    return;
                }

                LiveProgramPushMessage livePushMessage = (LiveProgramPushMessage) msg.obj;
                if (!livePushMessage.isValid()) {
                    LogUtil.i(TAG, "push message is invalid, ignore it!!!");
                    return;
                }

                Activity currentActivity = AlvilinApplication.getResumedActivity();
                if (currentActivity == null
                        || !(currentActivity instanceof BaseActivity)) {
                    LogUtil.i(TAG,
                            "currentActivity is null or is not instanceof Base activity, ignore message!");
                    return;
                }

                BaseActivity ba = (BaseActivity) currentActivity;
                // No retry: if a notification is already showing or the activity refuses, this
                // message is simply dropped.
                if (ba.allowPushNotification(livePushMessage)
                        && !notificationView.isShowing()) {
                    notificationView.bind(livePushMessage);
                    notificationView.show();
                    LogUtil.i(TAG, "going to show notification!!!");
                }

                break;
            default:
                break;
            }
        }

    };

    private ParseHotTvPushMsgThread parseThread;
    /**
     * Listener of the parse thread. Both outcomes clear parseThread so the next hot-TV push can
     * start a new parse; a ready message goes to handler instead of to the view directly, and an
     * unavailable one is reported as dropped.
     */
    protected ParseHotTvPushMsgThread.PushMsgListener parseListener = new ParseHotTvPushMsgThread.PushMsgListener() {

        @Override
        public void onReady(HotTvPushMsg msg) {
            handler.sendMessage(handler.obtainMessage(
                    MSG_SHOW_HOT_TV_PUSH_POPUP_VIEW, msg));
            clearParseThread();
        }

        @Override
        public void onUnavailable(HotTvPushMsg msg) {
            reportPopupDropped(msg, getEnterType());
            clearParseThread();
        }

    };

    /**
     * Each registry entity calls onEntityReady with its PopupMessage, which is shown through
     * handler's default popup case.
     */
    protected AbstractPushMsgProcessEntity.ProcessListener notifyListener = new AbstractPushMsgProcessEntity.ProcessListener() {
        @Override
        public void onEntityReady(PopupMessage msg) {
            handler.obtainMessage(MSG_SHOW_DEFAULT_PUSH_POPUP_VIEW, msg)
                    .sendToTarget();
        }
    };

    /**
     * Registers the two fixed keys first, then each entity key. Callers set registered only after
     * this returns, so an exception partway leaves registered false and the next call registers
     * every key again, including ones already accepted.
     */
    private void registerCallbacks() throws Exception {
        backend.registerPushCallback("hot_livetv",
                remoteCallback);
        backend.registerPushCallback("live_program",
                liveProgramCallback);

        for (String key : popupHandlers.keySet()) {
            backend.registerPushCallback(key, popupHandlers.get(key)
                    .getCallback());
        }
    }

    /**
     * Keeps the backend even when in the background, so a later onForeground can register; a null
     * backend is ignored and leaves the old one in place.
     */
    public void onServiceConnected2(IBackendService backend) {
        if (backend != null) {
            this.backend = backend;
            try {
                if (AlvilinApplication.isAppInForeground() && !registered) {
                    LogUtil.i(TAG, "onServiceConnect register");
                    registerCallbacks();
                    registered = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing registered makes the next connection or foreground event register again.
     */
    public void onServiceDisconnected2() {
        backend = null;
        this.registered = false;
    }

    /**
     * Marks the app foreground and registers callbacks if a backend is already connected; on
     * failure registered stays false and the next foreground event retries.
     */
    @Override
    public void onForeground() {
        inForeground = true;
        if (!registered && backend != null) {
            try {
                LogUtil.i(TAG, "onGoForeground register");
                registerCallbacks();
                registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackground() {
        inForeground = false;
        if (registered && backend != null) {
            try {
                LogUtil.i(TAG, "onGoBackground unregister");
                backend.isFavorite("hot_livetv");
                backend.isFavorite("live_program");
                for (String key : popupHandlers.keySet()) {
                    backend.isFavorite(key);
                }
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the parse in progress so the next foreground push can start a fresh one, then
        // stops every registry entity.
        if (parseThread != null) {
            parseThread.stopParsing();
            parseThread = null;
        }

        for (String key : popupHandlers.keySet()) {
            popupHandlers.get(key).stop();
        }

        // Clears all pending Messages, including delayed live notifications and 73 s hot-TV
        // retries, then hides a showing hot-TV popup and reports it as shown.
        handler.removeCallbacksAndMessages(null);
        cancelHotTvPush();
    }

    private ParseHotTvPushMsgThread clearParseThread() {
        parseThread = null;
        return null;
    }

    /**
     * A refusing activity gets the push reported as dropped, using stats built from the raw JSON;
     * a free parse slot starts ParseHotTvPushMsgThread; a busy one drops and reports the push, so
     * only one parse runs at a time. With no BaseActivity resumed the push is dropped without
     * stats.
     */
    private void processHotTvPushPopMsg(String json) {
        if (StringUtil.isEmpty(json)) {
            LogUtil.e(TAG, "processHotTvPushPopMsg get null msg");
        } else {
            Activity activity = AlvilinApplication.getResumedActivity();
            if (activity != null && activity instanceof BaseActivity) {
                if (!((BaseActivity) activity)
                        .allowPopupNotifyPushMessage()) {
                    HashMap<String, Object> map = buildStatsFromJson(json);
                    reportWithEntrance(map,
                            ((BaseActivity) activity)
                                    .getHotTvPushEventEnterType());
                    return;
                }

                if (parseThread == null) {
                    parseThread = new ParseHotTvPushMsgThread(json,
                            parseListener);
                    parseThread.start();
                } else {
                    LogUtil.w(TAG,
                            "mParseHotTvPushMsgThread is running! drop msg:"
                                    + json);
                    HashMap<String, Object> map = buildStatsFromJson(json);
                    reportWithEntrance(map,
                            ((BaseActivity) activity)
                                    .getHotTvPushEventEnterType());
                }
            } else {
                LogUtil.w(TAG, "no activity resumed! drop msg:" + json);
            }
        }
    }

    /**
     * synchronized locks this callback object, so its pushes run processHotTvPushPopMsg one at a
     * time and the parseThread check-and-set is not interleaved between them.
     */
    protected final class HotTvPushCallback extends PushMessageCallback.PushMessageCallbackStub {
        @Override
        public synchronized void onPushConnected() throws RemoteException {
            LogUtil.d(TAG, "HotTvPushCallback onConnected");
        }

        @Override
        public void onPushCode(int code, String message) throws RemoteException {
        }

        @Override
        public synchronized void onPushMessage(String value)
                throws RemoteException {
            LogUtil.d(TAG, "HotTvPushCallback onReceiveMessage:" + value);
            processHotTvPushPopMsg(value);
        }

        @Override
        public void onPushClear() throws RemoteException {
        }

    }

    /**
     * startCountDown receives handler, tying the countdown to the same looper as the Messages
     * above.
     */
    public void showHotTvPush(HotTvPushMsg msg) {
        hotTvPopup.bind(msg);
        hotTvPopup.show();
        hotTvPopup.startCountDown(handler);
    }

    private String enterType;
    /**
     * Prefers the resumed BaseActivity's enter type; otherwise falls back to the one saved when
     * the hot-TV popup was last shown, which is null before any show.
     */
    private String getEnterType() {
        Activity activity = AlvilinApplication.getResumedActivity();
        return (activity != null && activity instanceof BaseActivity) ? ((BaseActivity) activity)
                .getHotTvPushEventEnterType() : enterType;
    }

    /**
     * Hides both popups and releases the flag for each, without sending stats; cancelHotTvPush
     * does the same but reports the hot-TV popup as shown.
     */
    public void dismissPopups() {
        if (hotTvPopup.isShowing()) {
            hotTvPopup.hide();
            BaseActivity.cancelPopupMsgShowFlag();
        }

        if (jumpPopupView.isShown()) {
            jumpPopupView.dismiss();
            BaseActivity.cancelPopupMsgShowFlag();
        }

    }

    public void cancelHotTvPush() {
        if (hotTvPopup.isShowing()) {
            hotTvPopup.hide();
            BaseActivity.cancelPopupMsgShowFlag();
            HotTvPushMsg msg = hotTvPopup.getPushMsg();
            reportPopupShown(msg, getEnterType());
        }
        if (jumpPopupView.isShown()) {
            LogUtil.d(TAG, "onHotTvPushCancelled popup view hide by some cause");
            jumpPopupView.dismiss();
            BaseActivity.cancelPopupMsgShowFlag();
        }
    }

    public HotTvPushMsg getHotTvPushMsg() {
        return hotTvPopup.getPushMsg();
    }

    /**
     * Only acts while the jump popup is shown: the key-down is consumed and the following key
     * event (normally the key-up) is handled like a back key. Otherwise returns false so the
     * caller keeps its normal menu handling.
     */
    public boolean handleMenuKey(KeyEvent event, Activity activity) {
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (jumpPopupView.isShown()) {
                    return event.getAction() == KeyEvent.ACTION_DOWN 
                        ? true : handleBackKey(activity);
                }
            }
        }
        return false;
    }

    /**
     * Checks the live notification, then the hot-TV popup, then the jump popup, acting on the
     * first one showing; true means the key was consumed and false lets the caller continue its
     * own back handling.
     */
    public boolean handleBackKey(Activity activity) {
        if (notificationView.isShowing()) {
            LogUtil.i(TAG, "notification is showing!");
            notificationView.dismiss();
            BaseActivity.cancelPopupMsgShowFlag();

            // Read after dismiss, so this relies on the view keeping its bound message after
            // closing.
            AbsPushMessage message = notificationView.getPushMessage();
            if (message == null) {
                return false;
            }

            if (activity instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) activity;
                switch (message.getMessageType()) {
                // Type 2 is the live-program case per the log; other types are only dismissed.
                case 2:
                    LogUtil.i(TAG, "notification is of live program ###### ");
                    ba.onPushMessageAccept(message);

                    // Finishes a playing video or TvUiActivity first, then
                    // LiveProgramVideoActivity is started below.
                    if (activity instanceof LiveProgramVideoActivity || 
                            activity instanceof VideoActivity) {
                        LogUtil.i(TAG, "currently playing video, finish it!!!");
                        activity.finish();
                    } else {
                        if (activity instanceof TvUiActivity) {
                            activity.finish();

                            AlvilinApplication.setAppSwitchFlag();
                        }
                    }

                    Intent intent = new Intent(context,
                            LiveProgramVideoActivity.class);
                    intent.putExtra(
                            "intent.extra.LIVE_PROGRAM_ITEM_ID",
                            message.getId());
                    // NEW_TASK is required when context is not an Activity, which the constructor
                    // does not guarantee.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    LogUtil.i(TAG, "start live program(id = " + message.getId()
                            + ").");
                    return true;

                default:
                    break;
                }
            }
            return false;
        }

        if (hotTvPopup.isShowing()) {
            hotTvPopup.hide();
            BaseActivity.cancelPopupMsgShowFlag();
            HotTvPushMsg msg = hotTvPopup.getPushMsg();
            // Accepting launches live TV on the message's channel with the click stats map; the
            // key is still returned as not consumed.
            if (msg != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).onPushMessageAccept(msg);
                AlvilinApplication.setAppSwitchFlag();
                AlvilinActivity.startLiveTvApp(activity,
                        msg.channelId, reportPopupClicked(msg, getEnterType()));
            }
            return false;
        }

        // The jump popup always consumes the key, even when stats or the launch throw.
        if (jumpPopupView.isShown()) {
            try {
            	jumpPopupView.dismiss();
            	BaseActivity.cancelPopupMsgShowFlag();

            	PopupMessage msg = jumpPopupView.getViewData();
            	if (msg != null) {
            	    // Stats errors are caught separately so they never block the launch below.
            	    try {
            	        HashMap<String, Object> map = buildPopupStats(msg);
            	        if (map != null) {
            	            if (activity != null) {
            	                map.put("entrance", activity.getClass().getName());
            	                if (activity instanceof BaseActivity) {
            	                    map.put("entrance_type", ((BaseActivity)activity).getHotTvPushEventEnterType());
            	                } else {
            	                    map.put("entrance_type", "unknown");
            	                }
            	            }
            	        }

            	        if (map != null) {
            	            map.put("if_click", 1);
            	            sendStatistics(map);
            	        }
            	    } catch (Exception e) {
            	        e.printStackTrace();
            	    }
            	    
                    // Type 1 is cast to JumpActivityEntity and its jumpTarget launched; a null
                    // target launches nothing.
                    switch (msg.getType()) {
                    case 1:
                        JumpActivityPushMsgProcessEntity.JumpActivityEntity entity = 
                            (JumpActivityPushMsgProcessEntity.JumpActivityEntity)msg;
                        if (entity.jumpTarget != null) {
                            MetroUtils.launchItem(activity, entity.jumpTarget, 
                                    entity.jumpTarget.getData(), null);
                        }
                        break;
                        default: 
                            break;
                    }
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return true;
        }
        return false;
    }

    public boolean isPopupShowing() {
        return jumpPopupView.isShown() || hotTvPopup.isShowing();
    }
    
    public boolean isNotificationShowing() {
        return notificationView.isShowing();
    }

    /**
     * Set as notificationView's listener; the resumed BaseActivity is asked to process a queued
     * popup, and the result is ignored.
     */
    @Override
    public void dismiss() {
        Activity activity = AlvilinApplication.getResumedActivity();
        if (activity != null && activity instanceof BaseActivity) {
            // don't care about result
            ((BaseActivity) activity).checkIfPushPopupMsgNeedProcess();
        }
    }

    /**
     * Returns null for a null message, which every report method treats as nothing to send.
     * session_id joins channelId and the current millis, e.g. channel "5" at 1700000000000 gives
     * 51700000000000; program_info uses the default time zone and no zero padding, so 9:05 to
     * 10:30 becomes News(9:5-10:30).
     */
    private static HashMap<String, Object> buildBaseStats(HotTvPushMsg msg) {
        HashMap<String, Object> map = null;
        if (msg != null) {
            map = new HashMap<String, Object>();
            long time = SystemUtil.currentTimeMillis();
            String sessionId = msg.channelId + time;
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(msg.startTime);

            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(msg.endTime);

            //传入session_id
            map.put("session_id", sessionId);
            // 传入STAT_ID
            map.put("stat_id", "55b748fca310bd8c1300519e");
            // 传入device_id
            map.put("device_id", AccountApi.getCachedDeviceId(ApplicationInfo.sContext));
            // 传入time_stamp
            map.put("time_stamp", time);
            // STAT_ID对应的参数
            map.put("program_info", msg.title + '(' + start.get(Calendar.HOUR_OF_DAY) + ':'
                    + start.get(Calendar.MINUTE) + '-' + end.get(Calendar.HOUR_OF_DAY) + ':'
                    + end.get(Calendar.MINUTE) + ')');
            // Defaults to not clicked; reportPopupClicked overrides it.
            map.put("if_click", 0);
            map.put("channel_id", msg.channelId);
            map.put("tv_recommend_start_time", msg.startTime);
            map.put("tv_recommend_end_time", msg.endTime);
        }
        return map;
    }

    /**
     * Dropped means if_show 0; reportWithEntrance sets the same keys on a map already built from
     * JSON.
     */
    public static void reportPopupDropped(HotTvPushMsg msg, String enterType) {
        HashMap<String, Object> map = buildBaseStats(msg);
        if (map != null) {
            map.put("if_show", 0);
            map.put("entrance_type", enterType);
            sendStatistics(map);
        }
    }

    private static void reportWithEntrance(HashMap<String, Object> map,
            String enterType) {
        if (map != null) {
            map.put("if_show", 0);
            map.put("entrance_type", enterType);
            sendStatistics(map);
        }
    }

    public static void reportPopupShown(HotTvPushMsg msg, String enterType) {
        HashMap<String, Object> map = buildBaseStats(msg);
        if (map != null) {
            map.put("if_show", 1);
            map.put("entrance_type", enterType);
            sendStatistics(map);
        }
    }

    /**
     * Sets shown, clicked and a session-start event, sends the map, and returns it (null for a
     * null message) so the caller can pass it to startLiveTvApp.
     */
    public static HashMap<String, Object> reportPopupClicked(HotTvPushMsg msg,
            String enterType) {
        HashMap<String, Object> map = buildBaseStats(msg);
        if (map != null) {
            map.put("entrance_type", enterType);
            map.put("if_show", 1);
            map.put("if_click", 1);
            map.put("event_type", "event_session_start");
            // 传入value值0
            map.put("playback_duration", 0);

        }

        if (map != null) {
            sendStatistics(map);
        }

        return map;
    }

    /**
     * Uses the application-wide backend, not this manager's field; returns false when no backend
     * is available or setMap throws.
     */
    public static boolean sendStatistics(HashMap<String, Object> map) {
        IBackendService backend = AlvilinApplication.getBackendService();
        if (backend != null) {
            try {
                backend.setMap(map);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * session_id is PopupNotify plus the type and millis, e.g. PopupNotify1_1700000000000.
     * fillStats runs last, so a subclass can add or replace any key set here.
     */
    private static HashMap<String, Object> buildPopupStats(
            PopupMessage notification) {
        HashMap<String, Object> map = null;
        if (notification != null) {
            map = new HashMap<String, Object>();
            long time = SystemUtil.currentTimeMillis();
            String sessionId = "PopupNotify" +
                    notification.getType() + "_" + time;
            // session_id
            map.put("session_id", sessionId);
            // 传入STAT_ID
            map.put("stat_id", "569f8919a3107a1d6d73d8c7");
            // label
            map.put("label_title", notification.label);
            // pic url
            map.put("pic_url", notification.picUrl);
            StatisticUtils.appendBasicInfo(map);

            notification.fillStats(map);
        }
        return map;
    }

    /**
     * Uses popup_entrance keys, while the jump popup click in handleBackKey writes entrance keys
     * on the same base map.
     */
    private static HashMap<String, Object> buildPopupStatsWithEntrance(
            PopupMessage notification, Activity activity) {
        HashMap<String, Object> map = buildPopupStats(notification);
        if (map != null) {
            if (activity != null) {
                map.put("popup_entrance", activity.getClass().getName());
                if (activity instanceof BaseActivity) {
                    map.put("popup_entrance_type", 
                            ((BaseActivity)activity).getHotTvPushEventEnterType());
                } else {
                    map.put("popup_entrance_type", "unknown");
                }
            }
        }
        return map;
    }

    /**
     * Marks only if_arrive, for popups that arrived but were not shown; exceptions are caught so a
     * failing report never reaches the caller.
     */
    public static void reportPopupArrived(PopupMessage notification,
            Activity activity) {
        try {
            HashMap<String, Object> map = buildPopupStatsWithEntrance(
                    notification, activity);
            if (map != null) {
                map.put("if_arrive", 1);
                sendStatistics(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on unparsable JSON, which reportWithEntrance skips, so such pushes send no
     * stats.
     */
    private static HashMap<String, Object> buildStatsFromJson(String json) {
        HotTvPushMsg msg = new HotTvPushMsg();
        try {
            msg.parseJSONString(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "get illegal json string:" + json);
            e.printStackTrace();
            return null;
        }
        return buildBaseStats(msg);
    }

    /**
     * Without a resumed BaseActivity, when the activity refuses, or when the jump popup or popup
     * flag is busy, the message is only reported as arrived; it is never retried, unlike the
     * hot-TV popup.
     */
    private void showDefaultPushPopView(PopupMessage notification) {
        Activity activity = AlvilinApplication.getResumedActivity();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) activity;
            if (!ba.allowPopupNotifyPushMessage() || !ba.checkAllowShowPopupNotifyView()) {
                // current activity not allow popup view. drop msg:
                LogUtil.w(TAG, "current activity not allow hot tv push popup. drop msg:"
                        + notification.label);
                reportPopupArrived(notification, ba);
                return;
            }

            if (jumpPopupView.isShown() || !BaseActivity.checkToSetPopupMsgShowFlag()) {
                LogUtil.w(TAG, "checkToShowDefaultPushPopView flag is set to forbid:"
                        + notification.getType());
                reportPopupArrived(notification, ba);
                return;
            }
            
            LogUtil.w(TAG, "would show checkToShowDefaultPushPopView:"
                    + notification.getType());

            jumpPopupView.create(notification);
            jumpPopupView.show();
            jumpPopupView.startCountDown(handler);

            // A shown popup counts as both arrived and shown.
            try {
                HashMap<String, Object> map = buildPopupStatsWithEntrance(notification, ba);
                if (map != null) {
                    map.put("if_show", 1);
                    map.put("if_arrive", 1);
                    sendStatistics(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            reportPopupArrived(notification, activity);
        }
    }
}
