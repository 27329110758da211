package com.alvilin.plugincenter.carousel;

import android.content.Context;

import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Plays one carousel channel at a time: its TsTableCreator keeps the sliding ts table, and a
 * local HTTP server on 127.0.0.1 hands that table to the player as an m3u8 playlist.
 */
public class CarouselManager {
    private static final String TAG = "CarouselManager";
    private static CarouselManager sInstance;
    private static AbstractParser.BridgeCallback sCallback;

    private final Context mContext;
    private TsTableCreator mCreator;
    private ServerSocket mServer;

    private CarouselManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CarouselManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CarouselManager(context);
        }
        return sInstance;
    }

    public static synchronized void setCarouselBridgeCallback(AbstractParser.BridgeCallback callback) {
        sCallback = callback;
        if (sInstance != null && sInstance.mCreator != null) {
            sInstance.mCreator.setBridgeCallback(callback);
        }
    }

    /**
     * The EPG of the channel now playing, or an empty EPG for any other url.
     */
    public static synchronized JSONObject getCarouselProgramEpg(String url) {
        if (sInstance != null && sInstance.mCreator != null && sInstance.mCreator.isBindedChannel(url)) {
            return sInstance.mCreator.getProgramEpg();
        }
        return PlayBillFactory.getEmptyProgramEpg(url);
    }

    public static synchronized void releaseCarouselManager() {
        if (sInstance != null) {
            synchronized (sInstance) {
                sInstance.releaseCreator();
                try {
                    if (sInstance.mServer != null) {
                        sInstance.mServer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sInstance = null;
        }
    }

    /**
     * Binds the channel of url (a new channel replaces the one playing) and returns the local
     * playlist address, or "error" when the channel has no playable program.
     */
    public synchronized String getPlayUrl(String url) throws IOException {
        if (mCreator == null || !mCreator.isBindedChannel(url)) {
            releaseCreator();
            TsTableCreator creator = new TsTableCreator(mContext, url);
            creator.setBridgeCallback(sCallback);
            if (!creator.prepareSync()) {
                creator.release();
                Logcat.writeLogcat("no ts for " + url);
                return "error";
            }
            mCreator = creator;
        }
        startServer();
        return "http://127.0.0.1:" + mServer.getLocalPort() + "/" + url.split("/")[3] + ".m3u8";
    }

    private void releaseCreator() {
        if (mCreator != null) {
            mCreator.release();
            mCreator = null;
        }
    }

    private void startServer() throws IOException {
        if (mServer != null) {
            return;
        }
        mServer = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        final ServerSocket server = mServer;
        Thread thread = new Thread("carousel_m3u8") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        Logcat.logcat(TAG, "server stopped: " + e);
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Any request gets the current ts table, or 404 once no channel is bound.
     */
    private void serve(Socket socket) throws IOException {
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            in.read(buf);
            TsTableCreator creator;
            synchronized (this) {
                creator = mCreator;
            }
            byte[] body = creator != null ? creator.getTsTable().getBytes("UTF-8") : new byte[0];
            OutputStream out = socket.getOutputStream();
            out.write(((creator != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                    + "\r\nContent-Type: application/vnd.apple.mpegurl\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
        } finally {
            socket.close();
        }
    }
}
