/*
 * Receives callbacks from the push SDK's intent service and turns them into logging and app-side
 * dispatch. A new client id triggers the dispatcher's version step. Command results are logged,
 * with full detail for feedback commands. Each transmitted message is acknowledged back to the
 * SDK, and a non-null payload is decoded to text and handed to PushDispatcher for its listeners.
 */
package com.alvilin.common.GTPush;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;

public class GeiTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtil.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);
        // Runs once the client id arrives, so the version step follows each registration.
        PushDispatcher.getInstance().logVersion();
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.d("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // Only action 10006 is treated as a FeedbackCmdMessage, so only that action is cast; any
        // other action is logged by the generic line above alone.
        if (action == 10006) {
            FeedbackCmdMessage feedbackCmdMessage = (FeedbackCmdMessage) cmdMessage;

            String appid = feedbackCmdMessage.getAppid();
            String taskid = feedbackCmdMessage.getTaskId();
            String actionid = feedbackCmdMessage.getActionId();
            String result = feedbackCmdMessage.getResult();
            long timestamp = feedbackCmdMessage.getTimeStamp();
            String cid = feedbackCmdMessage.getClientId();

            LogUtil.d("GTIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
                    + timestamp);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Feedback with code 90001 is sent before the payload is checked, so a message is
        // acknowledged even when its payload is null; the result is only logged, never retried.
        boolean ret = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtil.d("GTIntentService", "call sendFeedbackMessage = " + (ret ? "success" : "failed"));

        LogUtil.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        if (payload == null) {
            LogUtil.e("GTIntentService", "receiver payload = null");
        } else {
            // Decodes with the platform default charset, so senders must encode payloads to match
            // it.
            String data = new String(payload);
            LogHelper.concatAndLog("receiver payload = ", data, "GTIntentService");
            // An empty decoded string reaches the dispatcher but is dropped there without
            // notifying anyone.
            PushDispatcher.getInstance().dispatchPayload(data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogHelper.appendAndLog(LogHelper.newBuilder("onReceiveOnlineState -> "), (online ? "online" : "offline"), "GTIntentService");
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogHelper.appendIntAndLog("onReceiveServicePid -> ", pid, "GTIntentService");
    }
}
