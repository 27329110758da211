/*
 * Runs HTTP requests on background pools and reports each outcome to the request's listener. doGet
 * or doPost marks the method, and connection checks context and network before queueing a
 * ConnectroRunnable on the pool chosen by the request's thread type. requestConnection then
 * performs the call, maps the outcome to a state number, parses the body, notifies the listener
 * and may cache the text. A failed attempt is retried by re-entering requestConnection on the same
 * worker thread while the retry count allows. One lazily created instance is shared; release and
 * onDestroy drop it, so the next getInstance builds a fresh one.
 */
package com.alvilin.critical.http;

import android.content.Context;
import android.util.Log;

import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.executor.TaskRunnable;
import com.alvilin.critical.executor.ThreadPoolManager;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Http 请求管理类
 */
public class HttpConnectManager {

    public static final String TAG = "HttpConnectManager";

    private Context mContext;
    private static HttpConnectManager instance;

    /**
     * Pool task wrapper; catching Throwable keeps a failing request from escaping into the pool's
     * worker.
     */
    class ConnectroRunnable extends TaskRunnable {
        Request request;

        ConnectroRunnable(Request request) {
            this.request = request;
        }

        public void run() {
            try {
                requestConnection(request);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the context from ApplicationInfo and initialises ThreadPoolManager with it, so each
     * new instance re-runs that setup.
     */
    private HttpConnectManager() {
        super();
        if (null == mContext) {
            mContext = ApplicationInfo.getContext();
        }
        ThreadPoolManager.initThreadPoolManager(mContext);
    }

    public static HttpConnectManager getInstance() {
        if (instance == null) {
            instance = new HttpConnectManager();
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * 执行GET请求
     *
     * @param request 请求信息
     * @return 是否已提交请求
     */
    public boolean doGet(final Request request) {
        if (request != null) {
            // Http type 0 here and 1 in doPost are the only difference between the two entry
            // points.
            request.setHttpType(0);
            return connection(request);
        }
        return false;
    }

    /**
     * 执行POST请求
     *
     * @param request 请求信息
     * @return 是否已提交请求
     */
    public boolean doPost(final Request request) {
        if (request == null) {
            return false;
        }
        request.setHttpType(1);
        return connection(request);
    }

    public void cancelGetVipInfoRequest() {
        HttpUtil.cancelRequest();
    }

    /**
     * 执行HTTP请求
     *
     * @param request 请求信息
     */
    private boolean connection(final Request request) {
        // Returns true only once the task is queued. A null request, a missing context or no
        // network returns false without calling the listener.
        if (request != null) {
            if (mContext == null) {
                Log.e(TAG, "connection - Context 为空");
            } else if (!SystemUtil.isNetworkConnected(mContext)) {
                Log.e(TAG, "connection - 网络不可用");
            } else {
                //请求
                ThreadPoolManager.getInstance(request.getThreadType()).execute(new ConnectroRunnable(request));
                return true;
            }
        }
        return false;
    }

    public void clearRequest() {
        // Only the pool for thread type 0 is cleared; other pools are not touched here.
        ThreadPoolManager.getInstance(0).clearTask();
    }

    /**
     * 执行HTTP请求
     *
     * @param request 请求信息
     */
    private void requestConnection(final Request request) {
        // Runs on a pool thread. Invalid requests are dropped with no listener call.
        if (mContext == null || request == null) {
            return;
        }
        if (request.isInvalid()) {
            return;
        }

        long requestStartTime = System.currentTimeMillis();
        int state = 0;
        String resultStr = null;
        Object resultData = null;
        boolean isError = false;
        // retryCount is read once here. retryConnection lowers the value stored on the request
        // before re-entering, so the nested call sees the smaller count.
        int retryCount = request.getRetryCount();
        int threadType = request.getThreadType();
        int taskCount = ThreadPoolManager.getInstance(threadType).getActiveCount();
        String requestMessage = "TaskSize:" + ThreadPoolManager.getInstance(threadType).getQueueSize() + " - ActiveCount:" + taskCount + " - threadType:" + threadType;
        // 打印输入接口
        Log.v(TAG, "任务开始执行 " + request.getRequestType() + "\n" + request.getUrl());
        Log.v(TAG, "任务队列 " + requestMessage);

        /** 网络不可用，回复通知 */
        if (!SystemUtil.isNetworkConnected(mContext)) {
            Log.v(TAG, "网络不可用，抛弃请求");
            OnRequestListener listener = request.getOnRequestListener();
            if (listener != null) {
                Response response = new Response();
                response.setState(3);
                listener.onResponse(request, request.getRequestType(), response);
            }
            return;
        }

        /** 执行连接服务器 */
        try {
            resultStr = HttpUtil.connect(request);
            state = 1;
        } catch (UnknownHostException ue) {
            Log.d(TAG, "requestConnection: unknown host exception : " + ue);
            state = 5;
        } catch (HttpResponseException hre) {
            int code = hre.getErrorCode();
            switch (code) {
                case 404: {
                    Log.e(TAG, "requestConnection program lower.");
                    state = 404;
                    break;
                }
                case 304:
                    state = 4;
                    break;
                default: {
                    state = 0;
                    Log.e(TAG, "requestConnection ~~~~~~~~~~~ CODE ERROR: " + state);
                }
            }
        } catch (IOException e) {
            isError = true;
            resultStr = "connection error";
            state = 2;
            Log.e(TAG, "requestConnection  ~~~~~~STATE_TIME_OUT");
            // When a retry starts, the nested call does all reporting, so this attempt must return
            // without notifying the listener.
            if (retryConnection(retryCount, request)) {
                return;
            }
        } catch (Exception e) {
            isError = true;
            resultStr = "connection error";
            Log.e(TAG, "requestConnection  ~~~~~~STATE_EXCEPTION");
            if (retryConnection(retryCount, request)) {
                return;
            }
            state = 0;
        }

        // An empty body with a state other than 4, 1 or 5 is retried. This covers 404 and other
        // HTTP codes, whose path leaves resultStr null. IO failures and exceptions carry
        // "connection error", so they skip that branch. They reach the parser branch, where
        // isError keeps them unparsed with their state.
        Log.d(TAG, "requestConnection, resultStr = " + resultStr);

        /** 处理解析数据 */
        if (StringUtil.isEmpty(resultStr) && state != 4
                && state != 1
                && state != 5) {
            Log.e(TAG, "requestConnection  CODE ERROR  "
                    + "STATE_EXCEPTION: " + state);
            if (retryConnection(retryCount, request)) {
                return;
            }
        } else if (request.hasDataParser() && state != 4) {
            // A failed connection keeps its state; only a received body is parsed.
            if (!isError) {
                // A null from the parser turns the state into 0, so the listener sees a failure
                // rather than state 1.
                resultData = request.getParser().parseData(resultStr);
                if (resultData == null) {
                    state = 0;
                    Log.e(TAG, "STATE_EXCEPTION  parseData  ~~~~~~");
                }
            }
        } else {
            // Without a parser, or on 304, the raw text is passed on as the data; for 304 that
            // text is null.
            resultData = resultStr;
        }

        long requestTime = System.currentTimeMillis() - requestStartTime;
        Log.d(TAG, "requestConnection  RequestTime = " + requestTime);
        OnRequestListener listener = request.getOnRequestListener();
        if (listener != null) {
            Response response = new Response();
            response.setRequestTime(requestTime);
            response.setResultData(resultData);
            response.setLastModified(request.getLastModified());
            response.setState(state);
            listener.onResponse(request, request.getRequestType(), response);
        }
        // 连接出错时不缓存错误文本
        if (request.isCacheControl() && !isError && !StringUtil.isEmpty(resultStr)) {
            long hasCacheControProgramTime = request.getCacheControlTime();
            String url = request.getRequestGetUrl();
            if (hasCacheControProgramTime > 0 && !StringUtil.isEmpty(url)) {
                ProgramFetcher.put(url, resultStr, hasCacheControProgramTime);
            } else {
                LogUtil.v(TAG, "don't put item to cache: " + url);
            }
        }
    }

    /**
     * Example: a request with retry count 3 that keeps failing is tried three times, going from 3
     * to 2 and 2 to 1. At count 1 this returns false, and that last attempt reports its state. The
     * server domain is refreshed between attempts when the request asks for it.
     */
    private boolean retryConnection(final int retryCount, final Request request) {
        boolean retry = false;
        if (retryCount > 1) {
            retry = true;
            request.setRetryCount(retryCount - 1);
            Log.e(TAG, "Retry requestConnection = " + request.getUrl() + (retryCount - 1));
            if (request.isRefreshServer()) {
                request.refreshServerDomain();
            }
            requestConnection(request);
        }
        return retry;
    }

    public void onDestroy() {
        instance = null;
    }

}
