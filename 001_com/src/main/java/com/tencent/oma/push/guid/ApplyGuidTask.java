/*
 * Runs one guid request on its own thread. It calls the client's applyGuid and turns each kind of
 * failure into an error code and message. In finally it clears the client's applyRunning flag, so
 * a later applyGuidAsync is not rejected. It then tells the optional callback, which hears success
 * only when the returned guid also passes isMd5Guid.
 */
package com.tencent.oma.push.guid;

import android.content.Context;

import com.tencent.oma.common.log.LogUtil;

import java.io.IOException;

class ApplyGuidTask implements Runnable {
    final GuidClient client;
    final Context context;
    final GuidCallBack callback;

    ApplyGuidTask(GuidClient client, Context context, GuidCallBack cb) {
        this.client = client;
        this.context = context;
        this.callback = cb;
    }

    @Override
    public void run() {
        boolean guidApplyOk = false;
        // Only a GuidServerException replaces this; network, I/O and other failures keep -1 and
        // carry just a message.
        int errCode = -1;
        String errMsg = null;
        String guid = null;
        try {
            guid = client.applyGuid(context);
            guidApplyOk = true;
        } catch (GuidServerException e) {
            errCode = e.getCode();
            errMsg = e.getMsg();
            LogUtil.error("backend server error when apply guid " + e.toString(), e);
        } catch (NetworkUnavailableException e) {
            errMsg = e.toString();
            LogUtil.error(e.toString(), e);
        } catch (IOException e) {
            errMsg = e.toString();
            LogUtil.error(e.toString(), e);
        } catch (Throwable e) {
            errMsg = e.toString();
            LogUtil.error("apply guid async err" + e.toString(), e);
        } finally {
            // Cleared before the callback runs, so a callback that calls applyGuidAsync again is
            // accepted.
            client.applyRunning = false;
        }
        if (callback != null) {
            // An empty string returned by applyGuid's catch-all path fails the length check, so
            // the callback gets onError(-1, null).
            if (guidApplyOk && client.isMd5Guid(guid)) {
                callback.onSuccess(guid);
            } else {
                callback.onError(errCode, errMsg);
            }
        }
    }
}
