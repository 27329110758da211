package com.alvilin.launcher.newui.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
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
public class FragmentDataManagerTest {
    private static final String ROW3 = "524c8cf9b658459189e37226cd6dd38d";
    private static final String PAIR = "53389e65be90421b8b1ba2e8f80fe1d4";
    private static final String API_HOSTS = "[{\"type\":\"api\",\"error_count\":3,\"nodes\":[{\"domain\":\"DOMAIN\",\"weight\":1}]}]";

    private static String items(int n) {
        return "{\"data\":{\"items\":[" + String.join(",", Collections.nCopies(n, "{\"title\":\"x\"}")) + "]}}";
    }

    private static String module(String id, String template, String title) {
        return "{\"moduleId\":\"" + id + "\",\"templateId\":\"" + template + "\",\"title\":\"" + title + "\"}";
    }

    private static void waitFor(List<String> events, String last, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !events.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void switchingToATabLoadsItsRowsThenEachRowsItems() throws Exception {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        UrlParamsModel.initLocalDefaultParams(ApplicationInfo.getContext());
        final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getQuery();
            hits.add(q.substring(q.lastIndexOf('=') + 1));
            String body = null;
            if (q.endsWith("tabId=t1")) {
                body = "{\"data\":{\"tabId\":\"t1\",\"tabName\":\"Home\",\"modules\":["
                        + module("hidden", ROW3, "Hidden").replace("}", ",\"hide\":1}") + ","
                        + module("pair", PAIR, "On now") + "," + module("row", ROW3, "Row") + ","
                        + module("gone", ROW3, "Gone") + "," + module("short", ROW3, "Short") + "]}}";
            } else if (!q.endsWith("=gone") && !q.contains("tabId=")) {
                body = items(q.endsWith("=pair") ? 6 : q.endsWith("=row") ? 3 : 2);
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        String oldApi = ServerList.getDomain("api");
        ServerList.initServerList(API_HOSTS.replace("DOMAIN", "http://127.0.0.1:" + server.getAddress().getPort()));
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<BaseModuleBean> responses = Collections.synchronizedList(new ArrayList<BaseModuleBean>());
        FragmentDataManager manager = new FragmentDataManager();
        try {
            manager.setCallback(new FragmentDataManager.FragmentCallback() {
                public void onFragmentDataResponse(String tabName, String tabId, BaseModuleBean bean) {
                    responses.add(bean);
                    events.add("data " + tabName + " " + tabId);
                }
                public void onFragmentUpdateTemplate(String tabName, String tabId, int index) { events.add("update " + index); }
                public void onFragmentInsertTemplate(String tabName, String tabId, List<ModuleBean> beans) { events.add("insert"); }
                public void onFragmentRemoveTemplate(String tabName, String tabId, int index, int num) { events.add("remove " + index); }
            });
            // as the home screen does when a tab is selected
            manager.switchTab("Home", "t1");
            manager.requestData("Home", "t1");
            waitFor(events, "data Home t1", 100);
            assertEquals("[t1]", hits.toString());
            List<String> rows = new ArrayList<String>();
            for (ModuleBean m : responses.get(0).getList()) {
                rows.add(m.getTitle() + "/" + m.getTemplateId().substring(0, 4));
            }
            // the hidden row is dropped, the combined row becomes two halves of 3
            assertEquals("[On now/524c, null/524c, Row/524c, Gone/524c, Short/524c]", rows.toString());

            // the page shows the rows, then their items are fetched one module after another
            manager.refreshTab("Home", "t1");
            waitFor(events, "update 2", 100);
            waitFor(events, "remove 4", 100);
            // items that fill the template update it; a failed request keeps the row and goes on;
            // a row with too few items is removed
            List<String> sorted = new ArrayList<String>(events);
            Collections.sort(sorted);
            assertEquals("[data Home t1, remove 4, update 0, update 1, update 2]", sorted.toString());
            sorted = new ArrayList<String>(hits);
            Collections.sort(sorted);
            assertEquals("[gone, pair, row, short, t1]", sorted.toString());
            assertEquals(3, responses.get(0).getList().get(1).getList().size());
            // the untitled second half is headed by the first half's title
            assertEquals("On now", manager.getItemHeadline("t1", 1));

            // coming back to the tab serves the rows from memory and retries only the failed module
            events.clear();
            manager.requestData("Home", "t1");
            assertEquals("[data Home t1]", events.toString());
            manager.refreshTabAndReset("Home", "t1", true);
            waitFor(events, "none", 15);
            assertEquals(6, hits.size());
            assertEquals("gone", hits.get(5));

        } finally {
            manager.destroy();
            server.stop(0);
            if (oldApi != null) {
                ServerList.initServerList(API_HOSTS.replace("DOMAIN", oldApi));
            }
        }
    }

    @Test
    public void aCombinedRowWithItsItemsSplitsThemBetweenItsHalves() throws Exception {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        final List<BaseModuleBean> responses = Collections.synchronizedList(new ArrayList<BaseModuleBean>());
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        FragmentDataManager manager = new FragmentDataManager();
        try {
            manager.setCallback(new FragmentDataManager.FragmentCallback() {
                public void onFragmentDataResponse(String tabName, String tabId, BaseModuleBean bean) {
                    responses.add(bean);
                    events.add("data " + tabName + " " + tabId);
                }
                public void onFragmentUpdateTemplate(String tabName, String tabId, int index) { }
                public void onFragmentInsertTemplate(String tabName, String tabId, List<ModuleBean> beans) { }
                public void onFragmentRemoveTemplate(String tabName, String tabId, int index, int num) { }
            });
            List<ModuleDetailBean> items = new ArrayList<ModuleDetailBean>();
            for (int i = 0; i < 6; i++) {
                ModuleDetailBean item = new ModuleDetailBean();
                item.setTitle("item " + i);
                items.add(item);
            }
            ModuleBean pair = new ModuleBean();
            pair.setModuleId("pair");
            pair.setTemplateId(PAIR);
            pair.setTitle("On now");
            pair.setList(items);
            List<ModuleBean> modules = new ArrayList<ModuleBean>();
            modules.add(pair);
            BaseModuleBean bean = new BaseModuleBean();
            bean.setList(modules);

            manager.postModulesLoaded("Home", "t1", bean);
            waitFor(events, "data Home t1", 100);
            List<ModuleBean> rows = responses.get(0).getList();
            assertEquals(2, rows.size());
            assertEquals("item 0", rows.get(0).getList().get(0).getTitle());
            assertEquals(3, rows.get(0).getList().size());
            assertEquals("item 3", rows.get(1).getList().get(0).getTitle());
            assertEquals(3, rows.get(1).getList().size());
        } finally {
            manager.destroy();
        }
    }

    @Test
    public void aTabAnswerThatIsNoJsonFallsBackToTheBundledRows() throws Exception {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        FragmentDataManager manager = new FragmentDataManager();
        NewDataController loader = new NewDataController(manager);
        try {
            manager.setCallback(new FragmentDataManager.FragmentCallback() {
                public void onFragmentDataResponse(String tabName, String tabId, BaseModuleBean bean) {
                    events.add("data " + tabName + " " + tabId);
                }
                public void onFragmentUpdateTemplate(String tabName, String tabId, int index) { }
                public void onFragmentInsertTemplate(String tabName, String tabId, List<ModuleBean> beans) { }
                public void onFragmentRemoveTemplate(String tabName, String tabId, int index, int num) { }
            });
            // e.g. a proxy's error page
            new ModuleDataCallback2(loader, "Home", "t1").onResponse("<html><body>502 Bad Gateway</body></html>");
            waitFor(events, "data Home t1", 100);
            assertEquals("[data Home t1]", events.toString());
        } finally {
            loader.destroy();
            manager.destroy();
        }
    }
}
