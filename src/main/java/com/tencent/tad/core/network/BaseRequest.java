/*
 * Sends a request through a RequestEngine and passes the engine's callbacks on to a
 * RequestListener. execute resets the per-call state, builds a RequestConfig whose url depends on
 * the service name, lets a subclass adjust it in prepareRequest, then sends it with the shared
 * inner ResponseCallback and records the returned key in a lock-guarded list. The callback removes
 * that key on success or failure before telling the listener. Raw data chunks go to the subclass
 * through onDataReceived.
 */
package com.tencent.tad.core.network;

import com.tencent.tads.service.AdConfig;

import java.util.Vector;

public abstract class BaseRequest {
    protected String serviceName;
    protected RequestConfig config;
    protected RequestEngine engine;
    protected int errorCode;

    private Object lock = new Object();
    /**
     * Keys of requests sent but not yet finished; every access is guarded by lock.
     */
    private Vector responses = new Vector();
    protected ResponseCallback callback;
    protected RequestListener listener;
    /**
     * Chooses which listener method a failure reaches: onRequestError with the request key when
     * true, onRequestFailure with only this request when false.
     */
    protected boolean useErrorCode = true;
    protected String errorMessage = "";

    protected String response = "";

    public BaseRequest(RequestEngine engine, RequestListener listener) {
        config = this.config;
        this.engine = engine;
        this.listener = listener;
        callback = new ResponseCallback();
    }

    public String getResponse() {
        return response;
    }

    public String getServiceName() {
        return serviceName;
    }

    protected void onFinish() {
    }

    public class ResponseCallback implements ICommCallback {
        @Override
        public void onReceiveData(ICommCallback.Result result) {
            // serviceName is the value set by the latest execute call, so it applies to whichever
            // request delivered this data.
            onDataReceived(serviceName, result.data);
        }

        @Override
        public void onSuccess(ICommCallback.Result result) {
            removeResponse(result.requestKey);
            listener.onRequestSuccess(BaseRequest.this, result.payload, result.requestKey);
        }

        @Override
        public void onFailure(ICommCallback.Result result) {
            removeResponse(result.requestKey);

            if (useErrorCode) {
                listener.onRequestError(BaseRequest.this, result.requestKey);
            } else {
                listener.onRequestFailure(BaseRequest.this);
            }

            // onFinish runs after the listener has been told of the failure.
            onFinish();
        }
    }

    protected String execute(ICommCallback.MODE mode, byte[] data, String serviceName,
            int timeoutSec, int reserved) {
        // State is reset before sending, so values left by an earlier request never reach the
        // callbacks of this one.
        this.serviceName = serviceName;
        this.response = "";
        errorMessage = "";
        errorCode = -1;
        // The config is built before prepareRequest, so a subclass hook sees any url chosen from
        // the service name and can override it.
        RequestConfig config = createConfig(serviceName);
        prepareRequest(serviceName, config);
        // The same callback instance serves every execute on this object; the returned key is what
        // tells the results apart.
        String requestKey = engine.send(this.serviceName, config, mode, data, timeoutSec, reserved, null, null, callback, null);
        addResponse(requestKey);
        return requestKey;
    }

    protected void prepareRequest(String serviceName, RequestConfig config) {
    }

    /**
     * Only "dyeing" and "logUpload" get a url from AdConfig; every other name, "dsrAuth" and "dsr"
     * included, returns the config with its default url. serviceName must be non-null.
     */
    private RequestConfig createConfig(String serviceName) {
        RequestConfig config = new RequestConfig();
        if (serviceName.equals("dsrAuth") || serviceName.equals("dsr")) {
        }else if(serviceName.equals("dyeing")){
        	config.url = AdConfig.getInstance().getDyeingUrl();
        }else if (serviceName.equals("logUpload")){
        	config.url=AdConfig.getInstance().getLogUploadUrl();
        }
        return config;
    }

    protected void addResponse(String key) {
        synchronized (lock) {
            responses.addElement(key);
        }
    }

    protected void removeResponse(String key) {
        synchronized (lock) {
            // removeElement drops only the first matching key and does nothing for a key that is
            // not present.
            responses.removeElement(key);
        }
    }

    protected abstract void onDataReceived(String serviceName, byte[] data);
}
