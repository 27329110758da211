/*
 * Stands in for the native BitTorrent engine (libFileDownloader) of the BT downloader plug-in,
 * BtDownloader: Robolectric, the app's host, puts this class in place of the library's loader and
 * of the native methods the downloader calls (listed in robolectric.properties "shadows"). There is
 * no torrent network: a task's magnet names its file's web source (parameter "xs") and name ("dn").
 * Started, the engine fetches the file from that source into the task's download directory, keeps
 * its progress (percent of its length) for the downloader's checks, holds while paused, and reports
 * the end as the engine does (onP2PEngineEvent: download status 0 done, -1 failed). A magnet that
 * names no source finds no peer: it stays at 0 %.
 */
package stub.downloader;

import com.alvilin.plugincenter.service.downloader.BtDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.alvilin.plugincenter.service.downloader.BtDownloader", isInAndroidSdk = false)
public class StandInBtEngine {
    private static final int MSG_DOWNLOAD_STATUS = 1;

    @RealObject
    private BtDownloader downloader;

    /** The started tasks, by magnet. */
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();

    static final class Transfer {
        volatile float percent;
        volatile boolean paused;
        volatile boolean stopped;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected int nativeCreate(String sourceDir) {
        return 0;
    }

    @Implementation
    protected int nativeStart(final String magnet, final String downloadPath) {
        final Transfer transfer = new Transfer();
        transfers.put(magnet, transfer);
        final String source = param(magnet, "xs");
        if (source == null) {
            return 0;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = fetch(source, new File(downloadPath, name(magnet, source)), transfer) ? 0 : -1;
                if (!transfer.stopped) {
                    downloader.onP2PEngineEvent(MSG_DOWNLOAD_STATUS, status, transfer.percent, magnet);
                }
            }
        }, "bt_engine");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    @Implementation
    protected int nativeStop(String magnet) {
        Transfer transfer = transfers.remove(magnet);
        if (transfer != null) {
            transfer.stopped = true;
        }
        return 0;
    }

    @Implementation
    protected int nativePause(String magnet) {
        return hold(magnet, true);
    }

    @Implementation
    protected int nativeResume(String magnet) {
        return hold(magnet, false);
    }

    @Implementation
    protected int nativePauseAll() {
        for (String magnet : transfers.keySet()) {
            hold(magnet, true);
        }
        return 0;
    }

    @Implementation
    protected int nativeResumeAll() {
        for (String magnet : transfers.keySet()) {
            hold(magnet, false);
        }
        return 0;
    }

    /** The task's progress in percent, -1 for a task the engine does not hold. */
    @Implementation
    protected float nativeGetProgress(String magnet) {
        Transfer transfer = transfers.get(magnet);
        return transfer == null ? -1 : transfer.percent;
    }

    private int hold(String magnet, boolean paused) {
        Transfer transfer = transfers.get(magnet);
        if (transfer == null) {
            return -1;
        }
        transfer.paused = paused;
        return 0;
    }

    private static boolean fetch(String source, File file, Transfer transfer) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    while (transfer.paused && !transfer.stopped) {
                        Thread.sleep(200);
                    }
                    if (transfer.stopped) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    transfer.percent = length > 0 ? 100f * done / length : 0;
                }
            }
            transfer.percent = 100;
            return true;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's name: the magnet's "dn", else the last part of its source. */
    private static String name(String magnet, String source) {
        String name = param(magnet, "dn");
        return name != null ? name : source.substring(source.lastIndexOf('/') + 1);
    }

    private static String param(String magnet, String key) {
        String query = magnet.substring(magnet.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
