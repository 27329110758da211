package com.alvilin.livevideo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.providers.VideoProvider;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoControllerTest {
    private static final String EPISODE = "{\"episode\":%d,\"sources\":[{\"site\":\"s\",\"definitions\":[1]}]}";
    private HttpServer server;
    private Field[] tables;
    private final Object[] saved = new Object[2];
    private final Events listener = new Events();

    /** Collects what one controller reports, in order: code, data, episode count. */
    static class Events extends LinkedBlockingQueue<Object[]> implements VideoInfoController.DataLoadListener {
        public void onDataLoadError(int code) { add(new Object[] {code, null}); }
        public void onDataLoadSuccess(int code, Object data) {
            add(new Object[] {code, data, data instanceof Video ? ((Video) data).episodes.size() : 0});
        }
        Object[] next() throws InterruptedException {
            return Objects.requireNonNull(poll(20, TimeUnit.SECONDS), "no answer");
        }
    }

    private static String program(String id, int page) {
        return "{\"_id\":\"" + id + "\",\"sources_length\":3,\"actors\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\"],\"episodes\":["
                + (page == 0 ? String.format(EPISODE, 1) + "," + String.format(EPISODE, 2) : String.format(EPISODE, 3)) + "]}";
    }

    private static String ids(LiveVideoSection section) {
        return section.getItems().stream().map(LiveVideoSection.SectionItem::getId).collect(Collectors.joining());
    }

    @Before
    public void setUp() throws Exception {
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getQuery(), path = ex.getRequestURI().getPath(), body = null;
            if (path.equals("/info") && q.contains("program_id=p1")) {
                body = program("p1", q.contains("episode_page_no=0") ? 0 : 1);
            } else if (path.equals("/info") && q.contains("program_id=bad")) {
                body = "{\"_id\":\"bad\",\"sources_length\":3,\"episodes\":[]}";
            } else if (path.equals("/link")) {
                body = "[{\"is_recommend\":1,\"showCount\":2,\"items\":[{\"_id\":\"r1\"},{\"_id\":\"r2\"},{\"_id\":\"r3\"}]},"
                        + "{\"is_recommend\":0,\"items\":[{\"_id\":\"x1\"},{\"_id\":\"x2\"}]}]";
            } else if (path.equals("/trailer") && !q.contains("t404")) {
                body = q.contains("album_id=t1") ? "{\"data\":" + program("t1", 1) + "}" : "{\"data\":{\"_id\":\"t2\"}}";
            }
            byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Hashtable<String, String> urls = new Hashtable<>(), online = new Hashtable<>();
        for (String name : new String[] {"info:program_info", "link:program_link_list", "trailer:media_programs_trailer"}) {
            urls.put(name.split(":")[1], base + "/" + name.split(":")[0]);
        }
        online.put("request_page_size", "{\"episode_page_size\":2}");
        tables = new Field[] {UrlParamsModel.class.getDeclaredField("sDefaultParameters"),
                OnlineParamsManager.class.getDeclaredField("sParameters")};
        Object[] values = {urls, online};
        for (int i = 0; i < 2; i++) {
            tables[i].setAccessible(true);
            saved[i] = tables[i].get(null);
            tables[i].set(null, values[i]);
        }
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < 2; i++) tables[i].set(null, saved[i]);
        server.stop(0);
    }

    @Test
    public void programPagesAreJoinedAndSeenRecommendationsTrimmedFirst() throws Exception {
        Robolectric.setupContentProvider(VideoProvider.class, VideoProvider.AUTHORITY);
        ContentValues watched = new ContentValues();
        watched.put("id", "r2"); // a program the user has watched
        RuntimeEnvironment.getApplication().getContentResolver().insert(VideoProvider.CONTENT_RECORD, watched);

        // episode 3 is on the second page: nothing goes out before that page is in
        new VideoInfoController("p1", 2, 3, listener).start();
        Map<Object, Object[]> byCode = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            Object[] e = listener.next();
            byCode.put(e[0], e);
        }
        Video program = (Video) byCode.get(1)[1];
        assertEquals(3, byCode.get(1)[2]);
        assertEquals("p1", program.id);
        assertEquals(5, program.actors.size());
        // the watched item leaves the recommendations first, other sections stay whole
        List<LiveVideoSection> sections = (List<LiveVideoSection>) byCode.get(2)[1];
        assertEquals("r1r3", ids(sections.get(0)));
        assertEquals("x1x2", ids(sections.get(1)));
        assertNull(listener.poll(300, TimeUnit.MILLISECONDS));

        // a target on the first page gets the partial program first, then the whole one
        new VideoInfoController("p1", 2, 1, listener).start();
        int[] sizes = new int[2];
        for (int i = 0, n = 0; i < 3; i++) {
            Object[] e = listener.next();
            if ((Integer) e[0] == 1) sizes[n++] = (Integer) e[2];
        }
        assertEquals(2, sizes[0]);
        assertEquals(3, sizes[1]);
    }

    @Test
    public void pagesArrivingOutOfOrderKeepTheEpisodeOrder() throws Exception {
        // five episodes in pages of two (page number, then its episodes): the last page comes first
        VideoInfoController controller = new VideoInfoController("p5", 2, -1, listener);
        for (int[] page : new int[][] {{0, 1, 2}, {2, 5}, {1, 3, 4}}) {
            StringBuilder episodes = new StringBuilder();
            for (int i = 1; i < page.length; i++) {
                episodes.append(i > 1 ? "," : "").append(String.format(EPISODE, page[i]));
            }
            Request request = new Request();
            request.setTag(page[0]);
            Response response = new Response();
            response.setState(1);
            response.setResultData("{\"_id\":\"p5\",\"sources_length\":5,\"episodes\":[" + episodes + "]}");
            controller.onResponse(request, 7, response);
        }
        Object[] e = listener.next();
        while (!(e[1] instanceof Video)) {
            e = listener.next();
        }
        assertEquals("12345", ((Video) e[1]).episodes.stream().map(x -> String.valueOf(x.index)).collect(Collectors.joining()));
    }

    @Test
    public void failuresAreReportedWithTheirErrorCodes() throws Exception {
        // a program the server does not know: 404, then the page failure; then one without episodes
        Events gone = new Events(), bad = new Events();
        new VideoInfoController("gone", 2, -1, gone).start();
        assertEquals(404, gone.next()[0]);
        assertEquals(1, gone.next()[0]);
        new VideoInfoController("bad", 2, -1, bad).start();
        assertEquals(1, bad.next()[0]);

        VideoInfoController controller = new VideoInfoController("p0", 2, -1, listener);
        controller.loadProgramTrailer("t1");
        Object[] trailer = listener.next();
        assertEquals(3, trailer[0]);
        assertEquals("t1", ((Video) trailer[1]).id);
        // a trailer without episodes (one error 3), and one the server does not have (two)
        controller.loadProgramTrailer("t2");
        controller.loadProgramTrailer("t404");
        for (int i = 0; i < 3; i++) {
            Object[] e = listener.next();
            assertEquals(3, e[0]);
            assertNull(e[1]);
        }
        // after release, late answers reach no one
        controller.release();
        controller.onResponse(new Request(), 8, null);
        assertTrue(listener.isEmpty());
    }
}
