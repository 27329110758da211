package com.alvilin.launcher.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {

    @Test
    public void imagesByTimeWindowAndCache() throws Exception {
        Application app = RuntimeEnvironment.application;
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(app);
        String json = "{\"default\":\"http://s.example/def.jpg\",\"images\":["
                + "{\"weight\":3,\"url\":\"http://s.example/old.jpg\",\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2000-02-01 00:00:00\"},"
                + "{\"weight\":2,\"url\":\"http://s.example/now.jpg\",\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2999-01-01 00:00:00\"},"
                + "{\"weight\":1,\"url\":\"\",\"end_time\":\"2999-01-01 00:00:00\"},"
                + "{\"weight\":1,\"url\":\"http://s.example/bad.jpg\",\"end_time\":\"soon\"}]}";
        SplashConfig config = new Gson().fromJson(json, SplashConfig.class);

        assertEquals(Arrays.asList("http://s.example/now.jpg", "http://s.example/def.jpg"), config.getImageUrls());
        // nothing cached yet: the default image is shown
        assertEquals("http://s.example/def.jpg", config.getRandomImageUrl(app));

        File dir = FileUtil.getInternalCacheInFileDir("splash");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, SplashImageHelper.toCacheFileName("http://s.example/now.jpg")).createNewFile());
        assertEquals("http://s.example/now.jpg", config.getRandomImageUrl(app));
        assertEquals(0, new Gson().fromJson("{}", SplashConfig.class).getImageUrls().size());
    }

    @Test
    public void cachedImagesWithoutWeightFallBackToTheDefault() throws Exception {
        Application app = RuntimeEnvironment.application;
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(app);
        String json = "{\"default\":\"http://s.example/def.jpg\",\"images\":["
                + "{\"url\":\"http://s.example/plain.jpg\",\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2999-01-01 00:00:00\"}]}";
        com.alvilin.launcher.content.SplashConfig config =
                new Gson().fromJson(json, com.alvilin.launcher.content.SplashConfig.class);
        File dir = FileUtil.getInternalCacheInFileDir("splash");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, SplashImageHelper.toCacheFileName("http://s.example/plain.jpg")).createNewFile());
        assertEquals("http://s.example/def.jpg", config.pickImageUrl(app));
    }
}
