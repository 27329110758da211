/*
 * Base class for JSON requests. It fixes the retry policy and immediate priority, and leaves URL
 * building, parsing and the request name to subclasses. On a worker thread, parseNetworkResponse
 * decodes the body with the response charset, records returncode and returnmsg, calls parse, and
 * passes a non-null result to the UI cache before wrapping it with cache headers. Failures become
 * ParseError responses and set mReturnCode, which AppEngine later passes to onFailure. Listeners
 * are normally installed by AppEngine.get after construction.
 */
package com.tencent.ktsdk.common.core;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.APPCacheType;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.uicache.UICacheManager;
import com.tencent.ktsdk.common.utils.QQLiveUtils;
import com.tencent.ktsdk.common.volley.DefaultRetryPolicy;
import com.tencent.ktsdk.common.volley.NetworkResponse;
import com.tencent.ktsdk.common.volley.ParseError;
import com.tencent.ktsdk.common.volley.Request;
import com.tencent.ktsdk.common.volley.Response;
import com.tencent.ktsdk.common.volley.VolleyError;
import com.tencent.ktsdk.common.volley.VolleyLog;
import com.tencent.ktsdk.common.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestHandler<T> extends Request<T> {

    /**
     * 网络请求的超时时间 *
     */
    private static final int REQUEST_TIMEOUT_MS = 3 * 1000;
    /**
     * 网络请求的最大重试次数 *
     */
    private static final int REQUEST_MAX_RETRIES = 3;
    /**
     * Default backoff multiplier for the policy. *
     */
    private static final float REQUEST_BACKOFF_MULT = 1f;

    private Response.Listener<T> mListener;
    private int mPlatform = 10;

    /**
     * Holds returncode from the last parsed body. It stays 0 when the key is absent, becomes 65537
     * when decoding or JSON fails and 65538 on out-of-memory.
     */
    protected int mReturnCode = 0;

    protected String mReturnMsg = "";
    /**
     * 0 对应 Q-AS 参数中的 IS_AUTO=1，其他值对应 IS_AUTO=2
     */
    protected int mOptype = 0;
    
    private int mCgiId;
    
    /**
     * This constructor leaves both listeners null, so setListener must be called before a response
     * is delivered, because deliverResponse calls the listener directly.
     */
    public RequestHandler() {
        this(null, null);
    }

    public RequestHandler(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Starts with method 0 and no URL. AppEngine later sets the URL from makeRequestUrl before
        // queuing.
        super(0, null, 1, errorListener);
        this.mListener = listener;
        // Every request starts with a 3-second timeout and up to 3 retries.
        this.setRetryPolicy((new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES,
                REQUEST_BACKOFF_MULT)));
        // The base getCommonCookie returns an empty string, so no cookie is set unless a subclass
        // overrides it. Because the call happens in the constructor, an override runs before the
        // subclass's own field initializers.
        String strCookie = getCommonCookie();
        if(!TextUtils.isEmpty(strCookie)){
            setCookie(strCookie);
        }
    }

    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    @Override
    public void setErrorListener(Response.ErrorListener errorListener) {
        super.setErrorListener(errorListener);
    }

    /**
     * Returns the appropriate priority for dispatching this request.
     */
    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    protected void setPlatform(int platform) {
        mPlatform = platform;
    }

    protected int getPlatform() {
        return mPlatform;
    }
    
    /**
     * The '=' is already URL-encoded. mOptype 0 gives "Q-AS=IS_AUTO%3D1", and any other value
     * gives "Q-AS=IS_AUTO%3D2".
     */
    protected String getQAS(){
        String qAs = "Q-AS=IS_AUTO%3D";
        qAs = qAs + (mOptype == 0 ? "1" : "2");
        return qAs;
    }
    
    protected void setCgiId(int cgiId){
        mCgiId = cgiId;
    }
    
    protected int getCgiId(){
        return mCgiId;
    }
    
    /**
     * Decodes the raw network response, reads its return code and parses it
     * with {@link #parse(String)}. Called from a worker thread.
     * 
     * @param response
     *            Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response headers. A charset the platform does not know
            // throws UnsupportedEncodingException, which is handled below.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            jsonString = QQLiveUtils.escapeQZOutputJson(jsonString);
            // Runs before parse, so the return code is recorded even if parse later returns null
            // or throws.
            parseReturnCode(jsonString);

            final T data = parse(jsonString);
            // A null result from parse is treated as a parse error, and mReturnCode keeps whatever
            // parseReturnCode stored.
            if (data != null) {
                // Feeds the UI cache on the worker thread before the result is delivered.
                handleParseResult(data);
                result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                VolleyLog.e("parseNetworkResponse responseString==null, the url=%s", getUrl());
                result = Response.error(new ParseError(response));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e(e,
                    "parseNetworkResponse UnsupportedEncodingException, the url=%s",
                    getUrl());
            mReturnCode = 65537;
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            VolleyLog.e(je, "parseNetworkResponse JSONException, the url=%s",
                    getUrl());
            mReturnCode = 65537;
            result = Response.error(new ParseError(je));
        } catch (OutOfMemoryError e) {
            // Out-of-memory while decoding is turned into an error response with return code 65538
            // instead of propagating.
            VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
            mReturnCode = 65538;
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Subclasses must implement this to parse raw result to return an
     * appropriate response type.
     * 
     * @param responsString
     *            result to parse
     * @return The parsed response, or null in the case of an error
     */
    public abstract T parse(final String responsString) throws JSONException;

    @Override
    protected void deliverResponse(T response, boolean fromCache) {
        mListener.onResponse(response, fromCache);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    public void handleParseResult(T response) {
        UICacheManager.getInstance().onHandleRequstResult(this, response);
    }

    /**
     * 获取请求对应的名称
     */
    public abstract String getRequstName();

    protected abstract String makeRequestUrl();

    /**
     * 解析返回数据的returncode
     * @param responseString
     */
    protected void parseReturnCode(String responseString) {
        // Empty input leaves the code and message unchanged. Only keys that are present overwrite
        // them, and a non-numeric returncode becomes 0 through optInt. Malformed JSON is logged
        // and sets 65537 without throwing, so parse still runs afterwards and decides whether the
        // response fails.
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (null != jsonObject && jsonObject.has("returncode")) {
                    mReturnCode = jsonObject.optInt("returncode");
                }
                if (null != jsonObject && jsonObject.has("returnmsg")) {
                    mReturnMsg = jsonObject.optString("returnmsg");
                }
            } catch (JSONException e) {
                TVCommonLog.e("RequestHandler","parse return code error: " + e);
                e.printStackTrace();
                mReturnCode = 65537;// 65537:服务器返回json字符串解析失败。
            }
        }
    }
    
    protected String getCommonCookie(){
        return "";
    }

    @Override
    public APPCacheType getCacheType() {
        return APPCacheType.CGI;
    }
}
