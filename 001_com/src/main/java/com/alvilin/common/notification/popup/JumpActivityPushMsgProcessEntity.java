/*
 * Handles push messages that should open a launcher target. If the resumed activity is a
 * BaseActivity that allows popups and no parse is running, the message is parsed on a new
 * background thread that runs this object. There the picture is downloaded and the finished
 * JumpActivityEntity is passed to the listener. In every other case the message is parsed on the
 * calling thread only to report its arrival to PopupNotifyManager, and is then dropped.
 * parseThread acts as the busy marker: it is non-null while a parse is running and is cleared by
 * run, reset or stop.
 */
package com.alvilin.common.notification.popup;

import android.app.Activity;

import com.google.gson.Gson;
import com.alvilin.base.BaseActivity;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.launcher.model.LauncherItem;

import java.util.HashMap;

import org.json.JSONObject;

public final class JumpActivityPushMsgProcessEntity extends AbstractPushMsgProcessEntity implements Runnable {

    /**
     * Written for every message that passes the activity check, including one that is then
     * dropped; run reads it when the worker starts.
     */
    private String pendingMsg = null;
    private Thread parseThread = null;
    JumpActivityEntity pendingEntity = null;

    public JumpActivityPushMsgProcessEntity(String key, ProcessListener listener) {
        super(key, listener);
    }

    /**
     * Interrupts the worker so downloadBitmap stops before its next attempt, and clears
     * parseThread so the next allowed message can start a new worker.
     */
    @Override
    public final synchronized void stop() {
        if (parseThread != null) {
            try {
                parseThread.interrupt();
                parseThread = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        LogUtil.w("JumpActivityPushMsgProcessEntity", "stop thread");
    }

    @Override
    public final boolean isEnabled() {
        return ApplicationInfo.isMainProcess();
    }

    @Override
    protected final void reset() {
        try {
            parseThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void processMessage(String msg) {
        if (StringUtil.isEmpty(msg)) {
            LogUtil.e("JumpActivityPushMsgProcessEntity", "processPushMsg get null msg");
            return;
        }
        Activity currentActivity = AlvilinApplication.getResumedActivity();
        // Popups need a resumed BaseActivity whose allowPopupNotifyPushMessage returns true; a
        // null activity fails the instanceof test.
        if (currentActivity != null && currentActivity instanceof BaseActivity
                && ((BaseActivity) currentActivity).allowPopupNotifyPushMessage()) {
            pendingMsg = msg;
            if (parseThread == null) {
                parseThread = new Thread(this);
                parseThread.start();
            } else {
                LogUtil.w("JumpActivityPushMsgProcessEntity", "mParseJumpActivityPushMsgThread is running! drop msg:" + msg);
                // The dropped message is still parsed synchronously so its arrival is reported;
                // the entity passed may be null if parsing failed.
                PopupNotifyManager.reportPopupArrived(parseEntity(msg), currentActivity);
            }
        } else {
            LogUtil.w("JumpActivityPushMsgProcessEntity", "current activity status not allow! drop msg:" + msg);
            PopupNotifyManager.reportPopupArrived(parseEntity(msg), currentActivity);
        }

    }

    /**
     * Needs a string "info" (the label) and an object "content", which Gson maps to a
     * LauncherItem; "pic" is optional and becomes an empty string when absent. Any failure returns
     * null. The countdown is read from the online parameter and falls back to 10 outside 2 to 20:
     * for example 1 becomes 10, 20 stays 20, and 25 becomes 10.
     */
    private JumpActivityEntity parseEntity(String msg) {
        JumpActivityEntity entity = null;
        if (StringUtil.isEmpty(msg)) {
            return entity;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg);
            entity = new JumpActivityEntity();
            entity.label = jsonObject.getString("info");
            entity.picUrl = jsonObject.optString("pic");
            entity.countDownSeconds = OnlineParamsLoader.getInt(
                    "hot_tv_push_countdown", 10);
            if (entity.countDownSeconds <= 1 || entity.countDownSeconds > 20) {
                entity.countDownSeconds = 10;
            }
            jsonObject = jsonObject.getJSONObject("content");
            Gson gson = new Gson();
            entity.jumpTarget = gson.fromJson(jsonObject.toString(), LauncherItem.class);
        } catch (Exception e1) {
            e1.printStackTrace();
            entity = null;
        }
        return entity;
    }

    /**
     * Runs on the worker thread. A parse failure or an empty label only calls reset and ends, so
     * the listener is not told. parseThread is cleared before the listener is called, so a message
     * arriving during that callback can start a new worker. The bitmap passed on may be null.
     */
    @Override
    public final void run() {
        try {
            pendingEntity = parseEntity(pendingMsg);
            if (pendingEntity == null) {
                LogUtil.e("JumpActivityPushMsgProcessEntity", "get illegal json string:" + pendingMsg);
                reset();
                return;
            }
        } catch (Exception e) {
            LogUtil.e("JumpActivityPushMsgProcessEntity", "get illegal json string:" + pendingMsg);
            e.printStackTrace();
            reset();
            return;
        }
        if (StringUtil.isEmpty(pendingEntity.label)) {
            reset();
            return;
        }
        pendingEntity.bitmap = downloadBitmap(pendingEntity.picUrl);
        parseThread = null;
        if (listener != null) {
            try {
                listener.onEntityReady(pendingEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.w("JumpActivityPushMsgProcessEntity", "listener is null");
        }
    }

    /**
     * fillStats records the target's action under "action" only when a jump target was parsed.
     */
    public final class JumpActivityEntity extends PopupMessage {
        public LauncherItem jumpTarget;

        @Override
        public final void fillStats(HashMap<String, Object> store) {
            if (jumpTarget != null) {
                store.put("action", jumpTarget.getAction());
            }
        }
    }

}
