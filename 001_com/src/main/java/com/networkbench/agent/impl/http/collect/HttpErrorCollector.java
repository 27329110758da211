/*
 * Turns a failed HTTP call into a queued HttpError measurement. reportError folds the query
 * parameters into the URL, fills an HttpActionBuilder with the request details and the caller's
 * stack trace, and adds it to the inherited queue, where drainMeasurements later collects it.
 * getStackTraceString captures the reporting thread's stack, without the agent's own frames, up to
 * the agent's configured limit.
 */
package com.networkbench.agent.impl.http.collect;

import android.text.TextUtils;

import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.http.MeasurementData;
import com.networkbench.agent.impl.http.MeasurementType;
import com.networkbench.agent.impl.http.action.HttpActionBuilder;
import com.networkbench.agent.impl.types.ControllerDispatch;
import com.networkbench.agent.impl.types.RequestMethod;

import java.util.Map;

public final class HttpErrorCollector extends MeasurementQueue {
    private static final Logger LOGGER = LoggerFactory.getLogger();

    public HttpErrorCollector() {
        super(MeasurementType.HttpError);
    }

    public final void reportError(String url, String ipAddress, String urlParams, int errorCode, String cdnVendor, Map<String, Object> headerParms
            , String appData, RequestMethod requestMethod, String contentType, String connectType, ControllerDispatch httpLibType, int isk, String errorMsg) {
        MeasurementData measurementData = new MeasurementData();


        // Reports without a URL are dropped, and no measurement is queued.
        if (url == null) {

            return;
        }

        String tempUrlParams = "";
        if (!TextUtils.isEmpty(urlParams)) {
            tempUrlParams = "?" + urlParams;
        }

        url += tempUrlParams;

        HttpActionBuilder httpErrorBuilder = new HttpActionBuilder(url, errorCode);
        httpErrorBuilder.setMeasurementData(measurementData);

        // The trace is taken on the thread calling reportError, so it holds the frames that led to
        // this report.
        httpErrorBuilder.setStackTrace(getStackTraceString());
        httpErrorBuilder.setCdnVendorName(cdnVendor);
        httpErrorBuilder.setHeaderParams(headerParms);
        httpErrorBuilder.setIpAddress(ipAddress);
        httpErrorBuilder.setUrlParams(urlParams);
        httpErrorBuilder.setAppData(appData);
        httpErrorBuilder.setRequestMethod(requestMethod);
        httpErrorBuilder.setContentType(contentType);
        httpErrorBuilder.setConnectType(connectType);
        httpErrorBuilder.setHttpLibType(httpLibType);
        httpErrorBuilder.setIsk(isk);
        httpErrorBuilder.setErrorMessage(errorMsg);

        addMeasurement(httpErrorBuilder);
    }

    private static String getStackTraceString() {
        StringBuilder stackTraceStr = new StringBuilder();
        StackTraceElement[] mStackTraceElement = Thread.currentThread().getStackTrace();
        // Counts only frames that were appended, so skipped frames do not use up the limit.
        int call = 0;

        for (int i = 0; i < mStackTraceElement.length; i++) {
            StackTraceElement element = mStackTraceElement[i];
            String className = element.getClassName();
            String methodName = element.getMethodName();
            // skip the agent's own frames and the frames of the stack trace capture itself
            boolean internalFrame = className.startsWith("com.networkbench")
                    || (className.startsWith("dalvik.system.VMStack") && methodName.startsWith("getThreadStackTrace"))
                    || (className.startsWith("java.lang.Thread") && methodName.startsWith("getStackTrace"));
            if (internalFrame) {
                continue;
            }


            String elementToString = element.toString();
            stackTraceStr.append(elementToString);
            // Inside the loop i never exceeds length - 1, so every appended frame ends with a
            // newline.
            if (i <= (mStackTraceElement.length - 1)) {
                stackTraceStr.append("\n");
            }

            call++;

            // With a limit of 3, the first three kept frames are returned. A limit of 0 or below
            // still returns one frame, because the check comes after the append.
            if (call >= Agent.getStackTraceLimit()) {
                return stackTraceStr.toString();
            }
        }

        return stackTraceStr.toString();
    }
}
