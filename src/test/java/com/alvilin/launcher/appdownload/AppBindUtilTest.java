package com.alvilin.launcher.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvilin.backend.FileDownloadCallback;
import com.alvilin.backend.IBackendService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBindUtilTest {

    @Test
    public void backendDownloadEventsReachTheAppsListener() throws Exception {
        final List<Object> added = new ArrayList<Object>();
        IBackendService backend = (IBackendService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IBackendService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addListener")) {
                        added.add(args[0]);
                    }
                    Class<?> t = method.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : t == long.class ? 0L : null;
                });
        AppBindUtil.setDownloader(backend);
        assertEquals(1, added.size());
        FileDownloadCallback callback = (FileDownloadCallback) added.get(0);

        final List<String> events = new ArrayList<String>();
        AppBindUtil.registerDownloadListener("com.example.app", new AppBindUtil.DownloadListener() {
            public void onSuccess() { events.add("done"); }
            public void onProgress(int progress) { events.add("progress " + progress); }
            public void onFailed() { events.add("failed"); }
        });
        callback.onDownloadProgress("com.example.app", 40);
        callback.onDownloadProgress("com.example.other", 10);
        callback.onDownloadError("", 3);
        assertFalse(callback.onDownloadRequest("com.example.app", null));
        callback.onDownloadError("com.example.app", 3);
        assertEquals("[progress 40, done, failed]", events.toString());
    }
}
