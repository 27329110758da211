/*
 * Base for this module's requests: subclasses supply the URL, a request name and a parse of the
 * body text, and this class turns the raw network bytes into that parsed object for the queue.
 * parseNetworkResponse decodes the body with the charset from the headers and strips a
 * QZOutputJson= prefix. It then records returncode and returnmsg into mReturnCode and mReturnMsg,
 * and calls parse and the handleParseResult hook. Parse failures set mReturnCode to a fixed value,
 * which RotateAppEngine copies into RespErrorData.bizCode.
 */
package com.tencent.ktsdk.rotate.player;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.common.log.APPCacheType;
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

public abstract class RotateRequestHandler<T> extends Request<T> {

    /**
     * These go to DefaultRetryPolicy in the constructor: a 5000 ms timeout per attempt and up to 6
     * retries.
     */
    private static final int REQUEST_TIMEOUT_MS = 5000;
    private static final int REQUEST_MAX_RETRIES = 6;
    private static final float REQUEST_BACKOFF_MULT = 1.0F;

    private int mPlatform = 10;

    protected int mOptype = 0;

    private Response.Listener<T> mListener;
    private int mCgiId;

    protected int mReturnCode =  0;
    protected String mReturnMsg = "";

    public RotateRequestHandler(Response.Listener<T> listener, Response.ErrorListener errorlistener) {
        super(0, null, 1, errorlistener);

        mListener = listener;

        setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MS,
                REQUEST_MAX_RETRIES,
                REQUEST_BACKOFF_MULT));
    }

    /**
     * This leaves mListener null, and deliverResponse dereferences it, so setListener must run
     * before a response arrives; RotateAppEngine.get does this.
     */
    public RotateRequestHandler() {
        this(null, null);
    }

    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    @Override
    public void setErrorListener(Response.ErrorListener errorlistener) {
        super.setErrorListener(errorlistener);
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    protected abstract String makeRequestUrl();

    @Override
    protected void deliverResponse(T response, boolean fromCache) {
        mListener.onResponse(response, fromCache);
    }

    protected void setPlatform(int platform){
        mPlatform = platform;
    }

    protected int getPlatform(){
        return mPlatform;
    }



    /**
     * mOptype 0 maps to 1 and any other value maps to 2, so optype 0 gives "Q-AS=IS_AUTO%3D1",
     * where %3D is the URL-encoded equals sign.
     */
    protected String getQAS(){
        int val = mOptype == 0 ? 1 : 2;
        return "Q-AS=IS_AUTO%3D" + val;
    }

    public abstract T parse(String data) throws JSONException;

    protected void setCgiId(int autoId) {
        mCgiId = autoId;
    }


    protected int getCgiId() {
        return mCgiId;
    }

    /**
     * Null or empty input returns null; otherwise only one leading prefix is removed, so
     * "QZOutputJson={}" becomes "{}".
     */
    public static String escapeQZOutputJson(String response) {
        String result = null;
        if (!TextUtils.isEmpty(response)) {
            //去掉返回内容的 QZOutputJson= 前缀
            final String QZOUTPUTJSON = "QZOutputJson=";
            if (response.startsWith(QZOUTPUTJSON)) {
                result = response.substring(QZOUTPUTJSON.length());
            } else {
                result = response;
            }
        }

        return result;
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> returnResponse;

        try {
            String responseString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The return code is read before parse, so mReturnCode reflects the body even when
            // parse then throws or returns null.
            responseString = escapeQZOutputJson(responseString);
            parseReturnCode(responseString);
            T object = parse(responseString);
            // A null parse result becomes a ParseError without changing mReturnCode, so the error
            // keeps whatever returncode the body carried.
            if (object != null) {
                handleParseResult(object);
                returnResponse =
                        Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                VolleyLog.e("parseNetworkResponse responseString==null, the url=%s", getUrl());
                returnResponse = Response.error(new ParseError(response));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e(e, "parseNetworkResponse UnsupportedEncodingException, the url=%s", getUrl());
            mReturnCode = 65537;
            returnResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            VolleyLog.e(je, "parseNetworkResponse JSONException, the url=%s", getUrl());
            mReturnCode = 65537;
            returnResponse = Response.error(new ParseError(je));
        } catch (OutOfMemoryError e) {
            VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
            mReturnCode = 65538;
            returnResponse = Response.error(new ParseError(e));
        }

        return returnResponse;
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    /**
     * Hook for subclasses, called only with a non-null parse result and before that result is
     * wrapped as a success; it does nothing by default.
     */
    public void handleParseResult(T result){

    }

    /**
     * Reads only top-level keys: {"returncode":-1,"returnmsg":"bad"} sets -1 and "bad", absent
     * keys leave the previous values, and a body that is not a JSON object sets 65537 without
     * throwing.
     */
    protected void parseReturnCode(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject jsonObj = new JSONObject(responseString);
                if (jsonObj != null && jsonObj.has("returncode")) {
                    this.mReturnCode = jsonObj.optInt("returncode");
                }

                if (jsonObj != null && jsonObj.has("returnmsg")) {
                    this.mReturnMsg = jsonObj.optString("returnmsg");
                }

            } catch (JSONException e) {
                Log.e("RequestHandler", "parse return code error: " + e);
                e.printStackTrace();
                mReturnCode = 65537;
            }
        }
    }
    public abstract String getRequstName();

    @Override
    public APPCacheType getCacheType() {
        return APPCacheType.CGI;
    }
}
