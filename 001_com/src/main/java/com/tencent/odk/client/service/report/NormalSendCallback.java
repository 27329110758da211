/*
 * Completes the batches that EventSender started. It looks up the PendingRequest by id and removes
 * it, then classifies the response the same way AbstractSendCallback does, but reports the batch's
 * event count. onSendSuccess and onSendFailed then settle the request against EventDatabase
 * according to its state. State 1 means sending without stored rows, 2 means rows exist (stored
 * before sending or by the timeout check), and 3 and 4 mark success and failure. Each move is a
 * compareAndSet, so this callback and TimeoutCheckTask cannot both act on the same transition.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.stat.UploadStatistics;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.iostat.StoredEvent;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class NormalSendCallback implements SendCallback {
    final EventSender manager;

    NormalSendCallback(EventSender manager) {
        this.manager = manager;
    }

    @Override
    public void onSendResult(int requestId, int statusCode, String result, Throwable error) {
        OdkLogger.logDebug("normal send return code: " + statusCode + " result :" + result + " " + (error == null?"":" , error : " + error));
        // An id that is unknown, whether already completed or never enqueued, is only logged.
        PendingRequest request = this.manager.pendingRequests.get(requestId);
        if(request == null) {
            OdkLogger.logError("");
        } else {
            // Removing the request before handling makes a second result for the same id fall into
            // the null branch. It also lets TimeoutCheckTask stop once nothing is pending.
            this.manager.pendingRequests.remove(requestId);
            if(statusCode == 200 && !TextUtils.isEmpty(result)) {
                try {
                    JSONObject json;
                    if((json = new JSONObject(result)).has("ret") && json.getInt("ret") == 0) {
                        if(json.has("e")) {
                            // The batch size is passed where AbstractSendCallback passes its send
                            // type.
                            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 4007, "normal send error data msg e :" + json.optInt("e"), request.events.size());
                        }

                        this.onSendSuccess(request, json);
                    } else {
                        ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 4003, "prase result ret != 0 , result = " + result, request.events.size());
                        this.onSendFailed(request, 4003);
                    }
                } catch (Throwable e) {
                    OdkLogger.logErrorWithThrowable("on event send callback", e);
                    ExceptionReportManager.getInstance(StatCore.getContext()).handleException(e, 4006, "prase result error : " + e.toString() + " , result = " + result, request.events.size());
                    this.onSendFailed(request, 4006);
                }
            } else {
                OdkLogger.logDebug("normalsend return code: " + statusCode + " result :" + result + " , error : " + error);
                this.handleErrorCode(request, statusCode, result, error);
            }
        }
    }

    public void onSendFailed(PendingRequest request, int errorCode) {
        // Elapsed time since the request started, converted from nanoseconds to milliseconds for
        // the upload statistics.
        int timeCost = (int)OdkMiscUtils.nanosToMillis(System.nanoTime() - request.startTime);
        UploadStatistics.recordUploadFailed(StatCore.getContext(), request.events.size(), errorCode, timeCost);
        // A new session is started after every send outcome, on success as well as failure.
        StatCore.getInstance((Context)null).startNewSession();
        // State 2 means rows already exist, so they are recovered. State 1 means the events were
        // never stored, so they are stored now with flag false, while the timeout check stores
        // with true. A request already in state 3 or 4 is left untouched.
        if(request.state.compareAndSet(2, 4)) {
            OdkLogger.logDebug("send failed , event already insert but not completed , need recovery after");
            EventDatabase.getInstance(StatCore.getContext()).recoverSendingEvent(request.events);
        } else if(request.state.compareAndSet(1, 4)) {
            EventDatabase.getInstance(StatCore.getContext()).storeEvents(request.events, false);
        }

    }


    public void onSendSuccess(PendingRequest request, JSONObject response) {
        List events;
        events = request.events;
        int timeCost = (int)OdkMiscUtils.nanosToMillis(System.nanoTime() - request.startTime);
        UploadStatistics.recordUploadOk(StatCore.getContext(), request.events.size(), timeCost);
        StatCore.getInstance((Context)null).startNewSession();
        // A successful round trip triggers a check for stored events to send.
        EventDatabase.getInstance(StatCore.getContext()).sendStoredEventsIfNeeded();
        StringBuilder builder;
        (builder = new StringBuilder(100)).append("( ");
        Iterator iterator = events.iterator();


        while(iterator.hasNext()) {
            StoredEvent event = (StoredEvent)iterator.next();
            builder.append(event.getIndex());
            builder.append(" ");
        }

        builder.append(")");
        // State 1 has no stored rows, so it is only marked done. State 2 means the timeout check
        // or the caller stored the events, so their rows are deleted.
        if(request.state.compareAndSet(1, 3)) {
            OdkLogger.logDebug("send  idx in " + builder.toString() + " events ok");
        } else if(request.state.compareAndSet(2, 3)) {
            OdkLogger.logDebug("send  " + builder.toString() + " events ok, event alread insert , need  delete");
            EventDatabase.getInstance(StatCore.getContext()).deleteSentEvents(events);
        }

    }

    /**
     * Same mapping as onResult's fallback, but it ends in onSendFailed. For example, 503 is
     * reported as 4004, and 200 with an empty body as 4006. A 200 status with a non-empty body
     * completes nothing here, but onSendResult never routes that case to this method.
     */
    private void handleErrorCode(PendingRequest request, int code, String result, Throwable error) {
        if (code == -1) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(error, 4005, result, request.events.size());
            onSendFailed(request, 4005);
        } else if (code == 4008) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException((Throwable) null, 4008, result, request.events.size());
            onSendFailed(request, 4008);
        } else if (code == 4012) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException((Throwable) null, 4012, result, request.events.size());
            onSendFailed(request, 4012);
        } else if (code == 4011) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException((Throwable) null, 4011, result, request.events.size());
            onSendFailed(request, 4011);
        } else if (code == 4010) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException((Throwable) null, 4010, result, request.events.size());
            onSendFailed(request, 4010);
        } else if (code == 4009) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException((Throwable) null, 4009, result, request.events.size());
            onSendFailed(request, 4009);
        } else if (code != 200) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(error, 4004, "error reponse code is " + code, request.events.size());
            onSendFailed(request, 4004);
        } else if (TextUtils.isEmpty(result)) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(error, 4006, "server return data is empty", request.events.size());
            onSendFailed(request, 4006);
        }
    }
}
