/*
 * Keeps a push connection through MessageClient: connect opens a native handle, then loops on the
 * calling thread, sending keep-online pings, waiting for messages, decoding them and passing new
 * ones to the listener. Each message is acknowledged by its numeric code, and stop zeroes the
 * handle, which ends the loop. The listener must be a WeixinPushListener, since every callback
 * casts to it.
 */
package com.alvilin.weixin;

import android.content.Context;

import app.account.AccountApi;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.net.URLDecoder;
import java.util.LinkedList;

public class WeixinPushConnection {

    private ConnectionListener listener;

    // ids of the last received messages, used to skip repeated pushes
    private LinkedList<String> recentIds = new LinkedList<String>();

    private long handle = 0;
    /**
     * Seconds between keep-online pings, shared by every instance and replaced by KeepOnlineParser
     * when the config has a positive value.
     */
    public static int keepOnlineTime = 30;

    public interface ConnectionListener {
    }

    public ConnectionListener getListener() {
        return listener;
    }

    public void stop() {
        LogUtil.t("WeixinPushConnection", "stop~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        MessageClient.free(handle);
        handle = 0;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect(Context context) {
        OnlineParamsLoader.readParamConfig(new KeepOnlineParser(this,
                "weixin_config", true));
        String did = AccountApi.getUuid(context);
        long handle = 0;
        // Stops at the first nonzero handle; after three zero results the failure path below runs.
        for (int index = 0; index < 3; ++index) {
            handle = MessageClient.init(did, "203.0.113.10", 3000);
            LogUtil.t("WeixinPushConnection", "init MessageClient = " + handle + "devId = " + did);
            if (handle != 0) {
                break;
            }
        }
        this.handle = handle;
        // On failure a listener, if set, gets onFail after the zero handle is freed; without one
        // the method just returns.
        if (this.handle == 0) {
            if (listener != null) {
                stop();
                ((WeixinPushListener) listener).onFail();
            }
            return;
        }
        long lastKeeponline = System.currentTimeMillis();
        long systime;
        while (this.handle != 0) {
            systime = System.currentTimeMillis();
            // With the default 30, a ping goes out on the first pass more than 30,000 ms after the
            // last; the check runs only between waits, so a long wait delays it.
            if ((systime - lastKeeponline) > keepOnlineTime * 1000) {
                int onlineState = MessageClient.sendOnlineMessage(this.handle, 0);
                LogUtil.t("WeixinPushConnection", "sendOnline = " + onlineState);
                if (listener != null) {
                    ((WeixinPushListener) listener).onKeepOnline(onlineState);
                }
                lastKeeponline = systime;
            }
            int retValue = MessageClient.waitForData(this.handle, 100000);
            if (retValue <= 0) {
                continue;
            }
            String msg = MessageClient.getMessage(this.handle);
            if (StringUtil.isEmpty(msg)) {
                if (listener != null) {
                    ((WeixinPushListener) listener).onEmpty();
                }
                continue;
            }
            try {
                msg = URLDecoder.decode(msg);
            } catch (Exception e4) {
                e4.printStackTrace();
                if (listener != null) {
                    ((WeixinPushListener) listener).onError(msg);
                }
                continue;
            }

            LogUtil.t("WeixinPushConnection", "msg = " + msg);
            try {
                // The code is the text before the first space and data is the rest including that
                // space, e.g. "17 abc" gives "17" and " abc"; a message with no space throws here
                // and goes to onError.
                String code = msg.substring(0, msg.indexOf(" "));
                String data = msg.substring(msg.indexOf(" "));
                if (listener != null) {
                    // recentIds holds at most ten codes, newest first; a known code is not
                    // delivered again but is still acknowledged below.
                    boolean notRepeat = !recentIds.contains(code);
                    if (notRepeat) {
                        if (recentIds.size() >= 10) {
                            recentIds.removeLast();
                        }
                        recentIds.addFirst(code);
                        ((WeixinPushListener) listener).onPush(data);
                    }
                }
                // A code that is not an integer throws here, after onPush may already have run,
                // and is reported through onError.
                MessageClient.replyMessage(this.handle, "hello", Integer.valueOf(code));
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    ((WeixinPushListener) listener).onError(msg);
                }
            }
        }
    }

}
