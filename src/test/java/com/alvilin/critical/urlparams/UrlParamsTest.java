package com.alvilin.critical.urlparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.module.proxy.IAlvilinSetting;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlParamsTest {

    @Test
    public void fetchedTemplatesBuildUrlsOnTheConfiguredHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A released app always carries a version name; the bare test manifest has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(app);
        // The settings entity the application installs at start; only the device id matters here.
        AlvilinSettingProxy.getInstance().init((IAlvilinSetting) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAlvilinSetting.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if ("getLocalUuid".equals(method.getName())) return "device-1";
                    if (type == String.class) return "";
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return System.currentTimeMillis();
                    return null;
                }));
        final AtomicReference<String> query = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String host = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONObject params = new JSONObject();
        params.put("hosts", "[{\"type\":\"vod\",\"error_count\":2,\"nodes\":[{\"domain\":\"" + host + "\",\"weight\":1}]}]");
        params.put("program_list", "{host:vod}/api/list?model={value:model}&page={value:page}");
        final byte[] body = params.toString().getBytes("UTF-8");
        server.createContext("/urlparams", ex -> {
            query.set(ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            UrlParamsManager.paramsUrl = host + "/urlparams";
            UrlParamsManager.getInstance().start2();
            for (int i = 0; i < 200 && ServerList.getDomain("vod") == null; i++) {
                Thread.sleep(50);
            }
            assertTrue(UrlParamsModel.isUrlParamsPrepared());
            assertTrue(query.get().contains("first_sign_time="));
            assertTrue(query.get().contains("device_id=device-1"));
            assertTrue(query.get().contains("package=" + ApplicationInfo.getPackageName()));

            String model = URLEncoder.encode(Build.MODEL);
            assertEquals(host + "/api/list?model=" + model + "&page=", UrlParamsModel.getHttpUrl("program_list"));
            assertEquals(host + "/api/list?model=" + model + "&page=&sort=1", UrlParamsModel.getHttpUrl("program_list", "sort=1"));
            assertEquals(host + "/api/list?model=" + model + "&page=2",
                    UrlParamsModel.getHttpUrl("program_list", Collections.singletonMap("page", "2")));
            assertEquals("vod", UrlParamsModel.getHttpHostKey("program_list"));
            assertEquals(null, UrlParamsModel.getHttpUrl("no_such_api"));
            assertEquals(host + "/", ServerList.getBaseUrl("vod"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverNodesArePickedByWeightAndSwitchedAfterErrors() {
        // Two nodes of equal weight: over many new lists each must come up first sometimes.
        Set<Character> firstPicks = new HashSet<Character>();
        for (int i = 0; i < 40; i++) {
            ServerList.initServerList("[{\"type\":\"epg\",\"error_count\":2,\"nodes\":[{\"domain\":\"a" + i
                    + ".example\",\"weight\":1},{\"domain\":\"b" + i + ".example\",\"weight\":1}]}]");
            firstPicks.add(ServerList.getDomain("epg").charAt(0));
        }
        assertEquals(2, firstPicks.size());

        String current = ServerList.getDomain("epg");
        ServerList.reportResult("epg", false);
        assertEquals(current, ServerList.getDomain("epg"));
        ServerList.reportResultForNode("epg", false, "http://other.example/x");
        assertEquals(current, ServerList.getDomain("epg"));
        ServerList.reportResult("epg", false);
        assertEquals(current.startsWith("a") ? "b39.example" : "a39.example", ServerList.getDomain("epg"));
        assertEquals("api/", ServerList.stripLeadingSlash("/api/"));
    }
}
