package com.alvilin.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvilin.base.util.Logger;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network check of NetworkCheckActivity, run on a worker thread in order: the router (a
 * connected network), the internet (the server time answers), the service (the channel list
 * loads), then the speed of that download in kb/s. Each result is 1 (normal) or -1 (fail); a failed
 * step ends the run.
 */
public final class NetworkChecker {

    public interface NetworkCheckListener {
        void onRouterChecked(int responseCode);

        void onInternetChecked(int responseCode);

        void onSourceListLoaded(int responseCode);

        void onNetworkDisconnected();

        void onAverageSpeed(double speed);
    }

    private static final String TAG = "NetworkCheck";
    private static final int TIMEOUT = 5000;

    private Context context;
    private Thread worker;

    public NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void startCheck(final NetworkCheckListener listener) {
        cancel();
        worker = new Thread("network_check") {
            @Override
            public void run() {
                check(this, listener);
            }
        };
        worker.start();
    }

    /** Stops the run in progress; its later results are dropped. */
    public synchronized void cancel() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public synchronized void release() {
        cancel();
        context = null;
    }

    private synchronized boolean isCurrent(Thread thread) {
        return worker == thread && !thread.isInterrupted();
    }

    private void check(Thread self, NetworkCheckListener listener) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            if (isCurrent(self)) {
                listener.onNetworkDisconnected();
            }
            return;
        }
        if (!isCurrent(self)) {
            return;
        }
        listener.onRouterChecked(1);

        int internet = fetch(UrlParamsModel.getHttpUrl("time")) >= 0 ? 1 : -1;
        if (!isCurrent(self)) {
            return;
        }
        listener.onInternetChecked(internet);
        if (internet < 0) {
            return;
        }

        long start = System.nanoTime();
        long bytes = fetch(UrlParamsModel.getHttpUrl("channels"));
        double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
        if (!isCurrent(self)) {
            return;
        }
        listener.onSourceListLoaded(bytes > 0 ? 1 : -1);
        if (bytes > 0) {
            listener.onAverageSpeed(bytes / 1024d / seconds);
        }
    }

    /** The size of the body a GET of the URL answers with 200, or -1 on any other outcome. */
    static long fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
            }
            in.close();
            return total;
        } catch (Exception e) {
            Logger.d(TAG, "check of " + url + " failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
