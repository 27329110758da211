package app.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
    private static final long HOUR = 3600000L;

    /** The clock is process-wide: later tests read the system time again. */
    @After
    public void resetClock() {
        TimeService.syncer = null;
        TimeService.TimeSyncer.serverTime = 0;
        TimeService.TimeSyncer.offset = 0;
    }

    @Test
    public void appTimeFollowsTheServerClock() throws Exception {
        final long serverTime = System.currentTimeMillis() + HOUR;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"time\":" + serverTime + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ApplicationInfo.init(app);
            UrlParamsModel.initLocalDefaultParams(app);
            ServerList.initServerList("[{\"type\":\"api\",\"nodes\":[{\"domain\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "\",\"weight\":1}]}]");

            TimeService.init();
            // The first read starts the sync; later reads carry the server's offset.
            TimeService.getTime();
            for (int i = 0; i < 200 && TimeService.TimeSyncer.serverTime <= 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(serverTime, TimeService.TimeSyncer.serverTime);
            long skew = TimeService.getTime() - System.currentTimeMillis() - HOUR;
            assertTrue("skew " + skew, Math.abs(skew) < 10000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedSyncsRetryAfterGrowingDelaysThenTheOnlineInterval() throws Exception {
        Field retries = TimeService.TimeSyncer.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        retries.setInt(null, 0);
        TimeService.TimeSyncer syncer = new TimeService.TimeSyncer(null);
        assertEquals(30000L, syncer.nextRetryDelay());
        assertEquals(90000L, syncer.nextRetryDelay());
        assertEquals(270000L, syncer.nextRetryDelay());
        assertEquals(1800000L, syncer.nextRetryDelay());
    }
}
