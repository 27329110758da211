package com.alvilin.plugincenter.carousel.util;

import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server time for the carousel clock: play bills are scheduled on the server's clock, so the
 * time is read from the Date header of the play bill server.
 */
public class HttpUtil {

    /**
     * Returns the server time in ms, or 0 when the server cannot be reached or sends no date.
     */
    public static long getTimeFromServer() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(PlayBillFactory.getEpgDomain()).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            conn.getResponseCode();
            return conn.getDate();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
