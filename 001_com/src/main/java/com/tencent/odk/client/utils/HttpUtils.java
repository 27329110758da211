/*
 * Sends a byte body over HttpURLConnection and reports a single outcome to an HttpCallback. The
 * three public entry points all go through doRequest. openConnection2 builds the connection with
 * the proxy from StatConfig, timeouts and headers, and transformBody turns the response bytes into
 * a string through Rc4Cipher. Any failure is caught, logged, mapped to a numeric code and sent to
 * the callback instead of being thrown.
 */
package com.tencent.odk.client.utils;

import android.text.TextUtils;

import com.tencent.odk.StatConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * http请求工具类
 */
public class HttpUtils {


    public static void post(final String url, final byte[] info, HttpCallback callback) {
        doRequest(url, "POST", info, callback, false);
    }

    /**
     * 发送并输出解码后内容
     */
    public static void postAndDecode(final String url, final byte[] info, HttpCallback callback) {
        doRequest(url, "POST", info, callback, true);
    }

    /**
     * Wraps the service id in a ServiceCallback, so the result is sent on to the event sender
     * instead of to a caller-supplied callback.
     */
    public static void postToService(final String url, final byte[] info, final int serviceId) {
        ServiceCallback callback = new ServiceCallback(serviceId);
        doRequest(url, "POST", info, callback, false);
    }

    /**
     * Calls the callback exactly once per request, with the HTTP status on success or a local code
     * such as 4008 or 4011 on failure. The finally block closes the streams and disconnects
     * whatever the outcome.
     */
    private static void doRequest(final String url, final String method, final byte[] info,
                                  final HttpCallback callback, boolean writeResult) {
        long start = System.currentTimeMillis();
        boolean isPost = "POST".equals(method);
        OutputStream out = null;
        DataInputStream in = null;
        HttpURLConnection conn = null;
        String result = null;
        try {
            conn = openConnection2(url);
            if (isPost) {
                conn.setRequestMethod("POST");
                /**
                 * 设置允许输入,默认为true
                 */
                conn.setDoInput(true);
                /**
                 * 设置允许输出,必须设置
                 */
                conn.setDoOutput(true);
                /**
                 * 设置允许重定向
                 */
                conn.setInstanceFollowRedirects(true);
                if (info != null) {
                    // Fixed-length streaming must be set before connect(), and it sends the body
                    // without buffering it all first. It is skipped when there is no body.
                    conn.setFixedLengthStreamingMode(info.length);
                }
            }
            conn.connect();
            // send request if needed
            if (isPost && info != null) {
                out = conn.getOutputStream();
                out.write(info);
                out.flush();
            }

            int responseCode = -1;
            byte[] bytes = null;
            responseCode = conn.getResponseCode();
            // The body is read only for a 200 with a positive Content-Length. Any other status, or
            // a missing or zero length, leaves bytes null, and the result string is then null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new DataInputStream(conn.getInputStream());
                if (conn.getContentLength() > 0) {
                    bytes = new byte[conn.getContentLength()];
                    in.readFully(bytes);
                }
            }
            result = transformBody(conn, bytes, writeResult);
            reportResult(callback, responseCode, result, System.currentTimeMillis() - start, url, null);

        } catch (SocketTimeoutException e) {
            OdkLogger.logWarnWithThrowable("execute http timeout,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, 4008, result,
                    System.currentTimeMillis() - start, url, e);
        } catch (UnknownHostException e) {
            OdkLogger.logWarnWithThrowable("execute http UnknownHostException,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, 4009, result,
                    System.currentTimeMillis() - start, url, e);
        } catch (ConnectException e) {
            OdkLogger.logWarnWithThrowable("execute http ConnectException,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, 4012, result,
                    System.currentTimeMillis() - start, url, e);
        } catch (SocketException e) {
            OdkLogger.logWarnWithThrowable("execute http SocketException,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, 4010, result,
                    System.currentTimeMillis() - start, url, e);
        } catch (IOException e) {
            OdkLogger.logWarnWithThrowable("execute http IOException,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, 4011, result,
                    System.currentTimeMillis() - start, url, e);
        } catch (Throwable e) {
            OdkLogger.logWarnWithThrowable("execute http error,url:" + url, e);
            result = "send to " + url + " " + e.toString();
            reportResult(callback, -1, result,
                    System.currentTimeMillis() - start, url, e);
        } finally { // close IO
            OdkMiscUtils.closeQuietly(in);
            OdkMiscUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Gives a connection that has not been connected yet, with 10-second connect and read
     * timeouts. It goes through the StatConfig proxy when one is set.
     */
    public static HttpURLConnection openConnection2(String url) throws IOException {
        HttpURLConnection conn = null;
        Proxy proxy = StatConfig.getHttpProxy();
        if (proxy != null) {
            URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // A URL equal to the boss report URL gets only "Connection: close". Every other URL gets
        // keep-alive, a JSON content type and an "rc4,gzip" content encoding.
        if (StatConfig.getBossReportUrl().equals(url)) {
            conn.setRequestProperty("Connection", "close");
        } else {
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/json");// 设置字符串数据
            conn.setRequestProperty("Content-Encoding", "rc4,gzip");
        }
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Only the code, result and throwable reach the callback. A null callback means the outcome is
     * dropped without notice.
     */
    private static void reportResult(HttpCallback callback, int code, String result,
                                     long cont, String url, Throwable throwable) {
        if (callback != null) {
            callback.onResult(code, result, throwable);
        }
    }


    /**
     * 获取网络请求返回的数据
     */
    private static String transformBody(HttpURLConnection conn, byte[] body, boolean isDecode) {
        if (body == null) {
            return null;
        }
        String encryption = conn.getHeaderField("Content-Encoding");
        if (TextUtils.isEmpty(encryption)) {
            OdkLogger.logDebug("contentEncoding is null, use default");
            encryption = "rc4";
        }
        if (isDecode) {
            return Rc4Cipher.encodeBody(encryption, body);
        } else {
            return Rc4Cipher.decodeBody(encryption, body);
        }
    }


}
