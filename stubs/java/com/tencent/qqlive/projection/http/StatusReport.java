// Stands in for the projection SDK's report request: posts the request struct's JCE bytes to the
// CGI URL on a background thread and tells the listener the outcome (0, or the HTTP status, or -1
// when the server cannot be reached). The answer is not decoded.
package com.tencent.qqlive.projection.http;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.projection.ProjectionLog;
import com.tencent.qqlive.projection.videoprojection.PhoneLoginToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class StatusReport {
    public StatusReport(final String url, final int timeout, final int requestId, final JceStruct request,
            final String phoneQua, List<PhoneLoginToken> tokens, final IPostProtocolListener listener) {
        new Thread("projection-report") {
            @Override
            public void run() {
                int errCode = post(url, timeout, requestId, request, phoneQua);
                if (listener != null) {
                    listener.onPostProtocolRequestFinish(requestId, errCode, request, null);
                }
            }
        }.start();
    }

    private static int post(String url, int timeout, int requestId, JceStruct request, String phoneQua) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Q-UA", phoneQua);
            connection.setRequestProperty("X-Request-Id", String.valueOf(requestId));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toByteArray());
            }
            int status = connection.getResponseCode();
            return status == HttpURLConnection.HTTP_OK ? 0 : status;
        } catch (IOException | RuntimeException e) {
            ProjectionLog.e("StatusReport", "report failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
