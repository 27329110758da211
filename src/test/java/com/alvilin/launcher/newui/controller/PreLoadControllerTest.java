package com.alvilin.launcher.newui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.livevideo.tvod.VoucherCountListener;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreLoadControllerTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void homeLayoutLoadsWithoutClosedTabsAndWaitsForTheHomeScreen() throws Exception {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        // the bundled URL parameters name this port for the layout
        HttpServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18940), 0);
            } catch (BindException e) {
                // another run on this machine holds the port for a while
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server.createContext("/", ex -> {
            paths.add(ex.getRequestURI().getPath());
            byte[] body = ("{\"data\":{\"layoutId\":\"L2\",\"tabs\":[{\"tabId\":\"a\",\"tabName\":\"A\"},"
                    + "{\"tabId\":\"b\",\"tabName\":\"B\",\"status\":1},{\"tabId\":\"c\",\"tabName\":\"C\"}]}}")
                    .getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        PreLoadController controller = PreLoadController.getInstance();
        final List<String> cleared = Collections.synchronizedList(new ArrayList<String>());
        DataObserver observer = cleared::add;
        final List<Integer> vouchers = new ArrayList<Integer>();
        VoucherCountListener voucherListener = vouchers::add;
        final List<ModuleResponse<PageData>> pages = new ArrayList<ModuleResponse<PageData>>();
        try {
            // the application started the controller already; let that start settle
            idle(10);
            controller.setEnabled(true);
            controller.addTabListener(observer);
            controller.addVoucherListener(voucherListener);
            // the network comes back while the layout is not loaded: it is fetched
            new NetworkChangeReceiver(controller).onReceive(RuntimeEnvironment.getApplication(),
                    new Intent("alvilin.intent.action.NETWORK_CHANGE"));
            for (int i = 0; i < 100 && (controller.getEnabled() || cleared.isEmpty()); i++) {
                idle(1);
            }
            // (the app's own background requests reach this port too)
            assertTrue(paths.toString(), paths.contains("/api/metro/layout"));
            // tab observers drop URLs built for the old layout; the new id is kept
            assertEquals("[L2]", cleared.toString());
            assertEquals("L2", controller.getLayoutId());
            assertEquals("L2", SerializeUtils.getDefaultInstance().readString("alvilin.tab.layoutid", ""));

            // a loaded layout is not fetched again on a network change
            assertFalse(controller.getEnabled());
            int requests = Collections.frequency(paths, "/api/metro/layout");
            new NetworkChangeReceiver(controller).onReceive(RuntimeEnvironment.getApplication(),
                    new Intent("alvilin.intent.action.NETWORK_CHANGE"));
            idle(10);
            assertEquals(requests, Collections.frequency(paths, "/api/metro/layout"));

            // the layout came while the splash showed: the home screen gets it once it listens,
            // without the closed tab (status 1)
            controller.setPageListener(pages::add);
            assertEquals(1, pages.size());
            List<String> tabs = new ArrayList<String>();
            for (TabBean tab : pages.get(0).getData().getTabs()) {
                tabs.add(tab.getTabId());
            }
            assertEquals("[a, c]", tabs.toString());

            // no account is signed in: the voucher count is 0 without asking the voucher service
            controller.requestVoucherRefresh();
            for (int i = 0; i < 100 && vouchers.isEmpty(); i++) {
                idle(1);
            }
            assertEquals("[0]", vouchers.toString());
        } finally {
            controller.removeTabListener(observer);
            controller.removeVoucherListener(voucherListener);
            controller.setPageListener(null);
            controller.setEnabled(true);
            PreLoadController.layoutId = null;
            SerializeUtils.getDefaultInstance().remove("alvilin.tab.layoutid");
            server.stop(0);
        }
    }
}
