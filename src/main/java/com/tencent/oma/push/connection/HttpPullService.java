/*
 * Polls a URL by HTTP POST on a single-thread scheduled executor and passes each push message it
 * receives to a MessageListener. startService schedules pullTask once, 1 s after the call and then
 * every pullInterval ms. Each run holds the network wake lock, calls doPull, and turns a 200 reply
 * into a PushRequest through parseResponse. A non-200 status or an IOException counts as a
 * failure, and a successful run resets the count. The third failure in a row calls stopService,
 * which shuts the executor down, and then notifies closeCallback.
 */
package com.tencent.oma.push.connection;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.WakeLock;
import com.tencent.oma.push.message.PushRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPullService implements NetworkService {
    /**
     * Both timeouts are in milliseconds, 10 s each.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private volatile boolean isTaskInstalled = false;

    /**
     * Consecutive failures (non-200 status or IOException) that stop the service; a 200 reply
     * whose JSON cannot be parsed does not count.
     */
    private int MAX_SUCCESSIVE_FAILURE = 3;
    private int successiveFailure = 0;

    /**
     * Runs on the executor thread; the wake lock is released in finally, so it is also released
     * when doPull throws.
     */
    private final Runnable pullTask = new Runnable() {
        @Override
        public void run() {
            WakeLock.acquireNetWakeLock();
            try {
                Log.d("Begin to pull message");
                // Polls with an empty POST body.
                Response r = doPull(pullDomain, "");
                if (r.success) {
                    Log.d("Successful pull push message");
                    PushRequest request = parseResponse(r.response);
                    if (request != null) {
                        // The listener receives a list holding one message per successful pull.
                        List<IMessage> tmp = new ArrayList<IMessage>();
                        tmp.add(request);
                        listener.onReceive(tmp);
                        Log.d("Successful deliver pull message");
                    }

                    if (successiveFailure > 0) {
                        successiveFailure = 0;
                    }
                } else {
                    incFailure();
                    Log.d("pull message error,error message " + r.response);
                }
            } catch (IOException e) {
                incFailure();
                Log.e("Error when pull push message " + e.toString(), e);
            } finally {
                WakeLock.releaseNetWakeLock();
            }
        }
    };

    private ScheduledExecutorService executor;
    private MessageListener listener;
    /**
     * Interval between pulls, in milliseconds.
     */
    private final int pullInterval;
    private final String pullDomain;
    private CloseCallback closeCallback;

    public HttpPullService(String pullUrl, int pullInterval, MessageListener listener, CloseCallback callback) {
        this.pullDomain = pullUrl;
        this.pullInterval = pullInterval;
        this.listener = listener;
        this.closeCallback = callback;
        // One thread, so pull runs never overlap, and successiveFailure is only touched from that
        // thread.
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * Synchronized with stopService; isTaskInstalled keeps a second call from scheduling the task
     * again.
     */
    public synchronized void startService() {
        if (!isTaskInstalled) {
            Runnable pullTask = getPullTask();
            executor.scheduleAtFixedRate(pullTask, 1000, pullInterval, TimeUnit.MILLISECONDS);
            isTaskInstalled = true;
            Log.i("pull task installed");
        }
    }

    private Runnable getPullTask() {
        return pullTask;
    }

    /**
     * Example: the first and second failures only raise the count to 1 and 2, and the third
     * reaches 3, stops the service and calls onClose. This runs inside pullTask, so shutdownNow
     * interrupts the thread that is running it, and onClose is still called afterwards.
     */
    private void incFailure() {
        successiveFailure++;
        if (successiveFailure >= MAX_SUCCESSIVE_FAILURE) {
            stopService();
            closeCallback.onClose();
        }
    }

    public synchronized void stopService() {
        if (isTaskInstalled) {
            isTaskInstalled = false;
            executor.shutdownNow();
            Log.d("pull service stop");
        }
    }

    /**
     * Sends postBody as UTF-8 and treats only status 200 as success. The body is read from the
     * input stream on success and from the error stream otherwise. IOExceptions propagate to the
     * caller, and the output stream and the connection are closed in finally either way.
     */
    public Response doPull(String urlStr, String postBody) throws IOException {
        Log.d("http request url : " + urlStr);
        byte[] postData = postBody.getBytes(Charset.forName("UTF-8"));
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod("POST");
        // The length is the UTF-8 byte count rather than the character count, so "é" counts as 2.
        conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
        conn.setUseCaches(false);

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(postData);
            dos.flush();

            Log.d("http response code : " + conn.getResponseCode());
            Response r = new Response();
            r.success = (conn.getResponseCode() == 200);

            InputStream is ;
            if (r.success) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }

            // getErrorStream may return null when the server sent no body, so the response text
            // becomes empty.
            if (is == null) {
                r.response = "";
                return r;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so the lines of a multi-line body are joined with
            // no separator.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            r.response = response.toString();
            return r;
        } finally {
            if (dos != null) {
                dos.close();
            }
            conn.disconnect();
        }
    }

    /**
     * Returns null for null input, malformed JSON, a missing or non-zero code, or a missing msg.
     * Example: {"code":0,"seq":5,"msg":"hi"} gives flag -1, cast to byte -1, seq 5 and msg "hi".
     */
    private PushRequest parseResponse(String json) {
        PushRequest request = null;
        if (json != null) {
            Log.d("received pull response : " + json);
            try {
                JSONObject response = new JSONObject(json);
                int code = response.optInt("code", -1);
                if (code != 0) {
                    Log.e("response with error code : " + code + " ,response json : " + json);
                } else {
                    int flag = response.optInt("flag", -1);
                    int seq = response.optInt("seq", -1);
                    String msg = response.optString("msg", null);
                    if (msg != null) {
                        request = new PushRequest((byte) flag, seq, msg);
                    }
                }
            } catch (JSONException e) {
                Log.e("parse response json error ");
            }
        }
        return request;
    }

    /**
     * Status and body text returned by doPull.
     */
    private static class Response {
        public boolean success = false;
        public String response = null;
    }
}
