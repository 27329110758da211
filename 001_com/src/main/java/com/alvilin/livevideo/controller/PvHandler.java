/*
 * Handles collection messages on the collector's worker looper: MSG_PV_COLLECT_EVENT goes to the
 * owner's collectPv, and any other what value is logged and dropped.
 */
package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

class PvHandler extends Handler
{
    PvHandler(AbstractProgramListPvCollector pvCollector, Looper looper) {
        super(looper);
        owner = pvCollector;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what != AbstractProgramListPvCollector.MSG_PV_COLLECT_EVENT) {
                LogUtil.w("AbstractProgramListPVCollector", "unknown message: " + msg.what);
                return;
            }
            LogUtil.d("AbstractProgramListPVCollector", "on get collectPVEvent msg");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Any Throwable from collecting is caught, so the worker thread keeps handling later
        // messages.
        try {
            owner.collectPv(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final AbstractProgramListPvCollector owner;
}
