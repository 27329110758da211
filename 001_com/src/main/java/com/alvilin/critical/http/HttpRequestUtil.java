/*
 * Sends one Request over HTTP and packs the outcome into a Response, retrying failed attempts
 * while the request's retry count allows. requestConnection checks connectivity, calls
 * HttpUtil.connect, maps the outcome to a state code, runs the request's parser on the returned
 * text and, for cacheable successes, stores that text through ProgramFetcher. retryConnection
 * changes the retry count and server domain on the Request itself between attempts.
 */
package com.alvilin.critical.http;

import android.util.Log;

import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpStatus;

public class HttpRequestUtil {
    private static final String TAG = "HttpRequestUtil";

    /**
     * A null request returns null, because the loop never runs and resultData stays null. Each
     * pass is one attempt; continue starts a fresh attempt with a new Response and start time, so
     * the reported request time covers only the final attempt.
     */
    public static Response requestConnection(Request request) {
        int state = Response.STATE_EXCEPTION;
        String resultStr = null;
        Object resultData = null;
        while (request != null) {
            long startTime = System.currentTimeMillis();
            int retryCount = request.getRetryCount();
            Response response = new Response();
            // With no connectivity it returns at once with STATE_NETWORK_UNSEARCHABLE, with no
            // retry and no other Response fields set.
            if (!SystemUtil.isNetworkConnected(ApplicationInfo.getContext())) {
                response.setState(Response.STATE_NETWORK_UNSEARCHABLE);
                resultData = response;
                break;
            }
            try {
                resultStr = HttpUtil.connect(request);
                state = Response.STATE_SUCCESS;
            } catch (HttpResponseException e) {
                final int statusCode = e.getErrorCode();
                resultStr = null;
                if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                    state = Response.STATE_NOT_MODIFIED;
                } else {
                    // error state code
                    state = statusCode;
                    // The raw HTTP status becomes the state, for example 500. Because resultStr is
                    // null, the check below retries and, if StringUtil.isEmpty counts null as
                    // empty, finally overwrites the status with STATE_EXCEPTION.
                    response.setExceptionMsg(String.valueOf(statusCode));
                    Log.e(TAG, "requestConnection ~~~~~~~~~~~ CODE ERROR  ");
                }
            } catch (IOException e) {//SocketTimeoutException 继承 IOException
                // Non-empty, so once retries run out the branch below is skipped. The state stays
                // STATE_TIME_OUT, even when a parser returns null for this text.
                resultStr = "connection error";
                state = Response.STATE_TIME_OUT;
                Log.e(TAG, "requestConnection  ~~~~~~STATE_TIME_OUT");
                if (retryConnection(retryCount, request)) {
                    continue;
                }
                response.setExceptionMsg(getExceptionMsg(e));
            } catch (Exception e) {
                // Other failures take the same path as IOException but end with STATE_EXCEPTION.
                resultStr = "connection error";
                Log.e(TAG, "requestConnection  ~~~~~~STATE_EXCEPTION");
                if (retryConnection(retryCount, request)) {
                    continue;
                }
                response.setExceptionMsg(getExceptionMsg(e));
                state = Response.STATE_EXCEPTION;
            }
            Log.d(TAG, "requestConnection, resultStr = " + resultStr);
            // Reached after an HTTP error other than 304, where resultStr was cleared. A 304 skips
            // this branch and also the parser, which leaves the result data null.
            if (StringUtil.isEmpty(resultStr)
                    && state != Response.STATE_NOT_MODIFIED
                    && state != Response.STATE_SUCCESS) {
                Log.e(TAG, "requestConnection  CODE ERROR   STATE_EXCEPTION");
                if (retryConnection(retryCount, request)) {
                    continue;
                }
                state = Response.STATE_EXCEPTION;
            } else {
                if (request.hasDataParser() && state != Response.STATE_NOT_MODIFIED) {
                    resultData = request.getParser().parseData(resultStr);
                    // A null from the parser only downgrades a real success, while the other
                    // states keep their value. The downgrade also keeps the text out of the cache
                    // below.
                    if (resultData == null && state == Response.STATE_SUCCESS) {
                        Log.e(TAG, "STATE_EXCEPTION  parseData  ~~~~~~");
                        state = Response.STATE_EXCEPTION;
                    }
                } else {
                    resultData = resultStr;
                }
            }

            long requestTime = System.currentTimeMillis() - startTime;

            // 需要缓存
            if (request.isCacheControl() && state == Response.STATE_SUCCESS
                    && !StringUtil.isEmpty(resultStr)) {
                long cacheTime = request.getCacheControlTime();
                String url = request.getRequestGetUrl();
                if (cacheTime <= 0 || StringUtil.isEmpty(url)) {
                    LogUtil.v(TAG, "don't put item to cache: " + url);
                } else {
                    // Stores the unparsed text, not the parsed object, keyed by the GET URL.
                    ProgramFetcher.put(url, resultStr, cacheTime);
                }
            }
            response.setRequestTime(requestTime);
            response.setResultData(resultData);
            response.setLastModified(request.getLastModified());
            response.setState(state);
            // resultData is reused to carry the Response out of the loop, hence the cast on
            // return.
            resultData = response;

            break;
        }
        return (Response) resultData;
    }

    /**
     * Allows another attempt only while the count is above 1, decrementing it on the Request. A
     * count of 3 gives three attempts (3, 2, 1), and 0 or 1 gives a single attempt. When
     * isRefreshServer is set, refreshServerDomain runs before the next attempt.
     */
    private static boolean retryConnection(int retryCount, Request request) {
        if (retryCount > 1) {
            request.setRetryCount(retryCount - 1);
            if (request.isRefreshServer()) {
                request.refreshServerDomain();
            }
            return true;
        }
        return false;
    }

    /**
     * Captures the whole stack trace as text for setExceptionMsg.
     */
    private static String getExceptionMsg(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

}
