package com.alvilin.common.image.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageSDCardCacheTest {

    @Test
    public void fileNameKeepsTheExtension() {
        FileNameRule rule = new FileNameRuleImageUrl();
        assertEquals("http___h_a_b_png_x_1.png", rule.getFileName("http://h/a/b.png?x=1"));
        assertEquals("http___h_a", rule.getFileName("http://h/a"));
    }

    @Test
    public void downloadsIntoTheFolderAndEvictsOldFiles() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = {1, 2, 3};
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200,
                    body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            File folder = Files.createTempDirectory("sdcache").toFile();
            ImageSDCardCache cache = new ImageSDCardCache(1, 0);
            cache.setCacheFolder(folder.getPath());
            final Map<String, String> loaded = new HashMap<>();
            cache.setOnImageSDCallbackListener((url, path, view, ok) -> loaded.put(url, ok ? path : null));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            cache.get(base + "/a.jpg", (View) null);
            cache.get(base + "/missing.jpg", (View) null);
            for (int i = 0; i < 100 && loaded.size() < 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            File a = new File(loaded.get(base + "/a.jpg"));
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(a.toPath()));
            assertEquals(new FileNameRuleImageUrl().getFileName(base + "/a.jpg"), a.getName());
            assertTrue(loaded.containsKey(base + "/missing.jpg") && loaded.get(base + "/missing.jpg") == null);
            // One item at most: storing another entry evicts the first and deletes its file.
            cache.put("other", new File(folder, "other").getPath());
            assertNull(cache.getImmediately(base + "/a.jpg"));
            assertFalse(a.exists());
        } finally {
            server.stop(0);
        }
    }
}
