/*
 * Acts as a sealed MiPush receiver: every callback it overrides is final, so subclasses cannot
 * change them. Pass-through and notification messages are ignored, general messages and command
 * results are only logged, and peekService returns null. A successful register result hands the
 * returned id to the RegIdManager singleton, which stores it and reports it when it differs from
 * the stored one.
 */
package com.tencent.oma.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.oma.log.util.Log;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public abstract class PushMessageReceiverBase extends PushMessageReceiver {

    /**
     * 用来接收服务器向客户端发送的透传消息，不做处理。
     */
    @Override
    public final void onReceivePassThroughMessage(Context context, MiPushMessage message) {

    }

    /**
     * 用来接收服务器向客户端发送的通知消息，不做处理。
     */
    @Override
    public final void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    /**
     * 用来接收服务器向客户端发送的消息，只记录日志。
     */
    @Override
    public final void onReceiveMessage(Context context, MiPushMessage message) {
        Log.d("onReceiveMessage," + message.toString());
    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果，只记录日志。
     */
    @Override
    public final void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d("onCommandResult," + message.toString());
    }

    /**
     * 用来接收客户端向服务器发送注册命令后的响应结果。
     */
    @Override
    public final void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d("onReceiveRegisterResult is called " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument. A null or empty argument list yields
        // null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 means success. Any other code logs the reason and stores nothing.
            if (message.getResultCode() == 0) {
                Log.i("success RegId:[" + cmdArg1 + "]");
                // update reloads the stored id and reports only when this one differs from it.
                RegIdManager.getInstance().update(context, cmdArg1);
            } else {
                Log.e("xiao mi register fail,reason:[" + message.getReason() + "]");
            }
        } else {
            Log.i("unknown command : " + message.getReason());
        }
    }

    /**
     * 置空，始终返回 null。
     */
    @Override
    public final IBinder peekService(Context myContext, Intent service) {
        return null;
    }
}
