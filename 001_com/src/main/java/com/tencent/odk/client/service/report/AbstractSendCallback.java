/*
 * Turns the raw result of an HTTP request (status code, body text, throwable) into either
 * onSuccess with the parsed JSON or onFailure with an internal error code. onResult is the entry
 * point. A 200 status with a non-empty body is parsed there, and every other outcome goes to
 * handleErrorCode. Each failure, and each successful reply that carries an "e" field, is reported
 * to ExceptionReportManager, tagged with the send type given at construction. Subclasses supply
 * only the two outcome methods.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

import org.json.JSONObject;

public abstract class AbstractSendCallback implements HttpCallback {
    private String eventName;
    private int sendType = 1;
    protected Context context;


    public AbstractSendCallback(Context context, String eventName, int sendType) {
        this.context = context;
        this.eventName = eventName;
        this.sendType = sendType;
    }

    /**
     * Maps a transport outcome to an internal error code. -1 becomes 4005 and keeps the throwable.
     * 4008 to 4012 pass through with the same number but a null throwable. Any other non-200
     * status becomes 4004, e.g. status 500 is reported as "error reponse code is 500" and then
     * onFailure(4004) is called. A 200 status with an empty body becomes 4006. A 200 status with a
     * non-empty body calls nothing here, but onResult never routes that case to this method.
     */
    private void handleErrorCode(int code, String result, Throwable error) {
        if(code == -1) {
            ExceptionReportManager.getInstance(this.context).handleException(error, 4005, result, this.sendType);
            this.onFailure(4005);
        } else if(code == 4008) {
            ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4008, result, this.sendType);
            this.onFailure(4008);
        } else if(code == 4012) {
            ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4012, result, this.sendType);
            this.onFailure(4012);
        } else if(code == 4011) {
            ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4011, result, this.sendType);
            this.onFailure(4011);
        } else if(code == 4010) {
            ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4010, result, this.sendType);
            this.onFailure(4010);
        } else if(code == 4009) {
            ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4009, result, this.sendType);
            this.onFailure(4009);
        } else if(code != 200) {
            ExceptionReportManager.getInstance(this.context).handleException(error, 4004, "error reponse code is " + code, this.sendType);
            this.onFailure(4004);
        } else {
            if(TextUtils.isEmpty(result)) {
                ExceptionReportManager.getInstance(this.context).handleException(error, 4006, "server return data is empty", this.sendType);
                this.onFailure(4006);
            }

        }
    }


    @Override
    public void onResult(int code, String result, Throwable error) {
        OdkLogger.logDebug(this.eventName + " return code: " + code + " result :" + result + " , error : " + error);
        if(code == 200 && !TextUtils.isEmpty(result)) {
            try {
                JSONObject json;
                // Success needs "ret" to be present and equal to 0. A missing "ret" or a value
                // such as 1 gives 4003, and a non-numeric "ret" makes getInt throw, which ends in
                // the catch as 4006.
                if((json = new JSONObject(result)).has("ret") && json.getInt("ret") == 0) {
                    // An "e" field next to ret 0 is reported as 4007, but the reply is still
                    // treated as a success.
                    if(json.has("e")) {
                        ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4007, this.eventName + " error data msg e :" + json.optInt("e"), this.sendType);
                    }

                    this.onSuccess(json);
                } else {
                    ExceptionReportManager.getInstance(this.context).handleException((Throwable)null, 4003, "prase result ret != 0 , result = " + result, this.sendType);
                    this.onFailure(4003);
                }
            } catch (Throwable e) {
                OdkLogger.logErrorWithThrowable("on event send callback", e);
                ExceptionReportManager.getInstance(this.context).handleException(e, 4006, "prase result error : " + e.toString() + " , result = " + result, this.sendType);
                this.onFailure(4006);
            }

        } else {
            this.handleErrorCode(code, result, error);
        }
    }

    public abstract void onFailure(int errorCode);

    public abstract void onSuccess(JSONObject response);
}
