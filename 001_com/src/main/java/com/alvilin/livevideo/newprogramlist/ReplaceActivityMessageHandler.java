/*
 * Handles preload and PV statistics messages for ProgramReplaceActivity on the given Looper. Every
 * known case returns right away. An exception from any case is caught and printed, so it does not
 * leave handleMessage. The two PV cases also catch Errors through Throwable.
 */
package com.alvilin.livevideo.newprogramlist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.util.LogUtil;

import java.util.List;

class ReplaceActivityMessageHandler extends Handler {
    final ProgramReplaceActivity activity;

    ReplaceActivityMessageHandler(ProgramReplaceActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0: // 预加载
                    Log.v("ProgramReplaceActivity", "handle MSG_PRELOAD message");
                    return;
                case 4097: // 推荐位PV统计
                    // The recommendation PV list is collected only when obj is a List. Anything
                    // else is ignored.
                    if (msg.obj instanceof List) {
                        activity.collectRecommendPVEvent((List)msg.obj);
                    }
                    return;
                case 4099: // PV统计预处理
                    try {
                        this.activity.preProcessCollectPvEvent(msg);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return;
                case 4098: // PV统计
                    try {
                        LogUtil.d("ProgramReplaceActivity", "on get collectPVEvent msg");
                        this.activity.collectPVEvent(msg);
                    }catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return;
                default:
                    // An unknown code is only logged.
                    Log.w("ProgramReplaceActivity", "unknown message: " + msg.what);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
