/*
 * Relays loader results to the activity's mUiHandler as messages, so WeixinShareUiHandler applies
 * them; empty user lists, empty media lists and empty user ids are dropped.
 */
package com.alvilin.weixin.weixinphoto;

import android.os.Message;

import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController.ShareCallback;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;

class ShareDataCallback implements ShareCallback {

    final WeixinShareActivity activity;

    ShareDataCallback(WeixinShareActivity context) {
        activity = context;
    }

    @Override
    public void onUsersLoaded(List<WeixinUser> userList) {
        // Null or empty lists send nothing; code 1 is the handler's users-loaded case, which casts
        // msg.obj back to this list.
        if (userList != null && userList.size() > 0) {
            Message msg = SystemUtil.getMessage(1, userList, 0, 0);
            activity.mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onMediaLoaded(List<WeixinMediaData> media) {
        if (media != null && media.size() > 0) {
            Message msg = SystemUtil.getMessage(2, media, 0, 0);
            activity.mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUserIdLoaded(String userId) {
        if (!StringUtil.isEmpty(userId)) {
            // Code 4 is the handler's user-id case, which turns this string into the QR code.
            Message msg = SystemUtil.getMessage(4, userId, 0, 0);
            activity.mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBindResult(boolean result) {
        // Sent for both outcomes so the handler can also report a failure to the unbind dialog;
        // code 7 is its bind-result case.
        Message msg = SystemUtil.getMessage(7, Boolean.valueOf(result), 0, 0);
        activity.mUiHandler.sendMessage(msg);
    }
}
