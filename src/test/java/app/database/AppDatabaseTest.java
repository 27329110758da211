package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvilin.common.entity.livevideo.AppItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static AppItemInfo app(String id, String title, String pkg, boolean downloaded) {
        AppItemInfo info = new AppItemInfo();
        info.id = id;
        info.title = title;
        info.packageName = pkg;
        info.downloadUrl = "http://127.0.0.1/" + id + ".apk";
        info.md5 = "md5-" + id;
        info.downloaded = downloaded;
        return info;
    }

    @Test
    public void boundAppsAreSavedReplacedQueriedAndDeletedByPackage() {
        AppBindDbIO db = AppBindDbIO.getInstance(RuntimeEnvironment.getApplication());
        db.saveApp(app("1", "Old", "pkg.a", false));
        db.saveApp(app("2", "Two", "pkg.b", true));
        db.saveApp(app("1", "One", "pkg.a", true));
        db.saveApp(app("3", "Three", "pkg.a", false));
        db.saveApp(null);

        LinkedHashMap<String, AppItemInfo> all = db.queryAll();
        assertEquals(3, all.size());
        AppItemInfo one = all.get("1");
        assertEquals("One", one.title);
        assertEquals("pkg.a", one.packageName);
        assertEquals("http://127.0.0.1/1.apk", one.downloadUrl);
        assertEquals("md5-1", one.md5);
        assertTrue(one.downloaded);
        assertFalse(all.get("3").downloaded);
        ArrayList<String> packages = db.queryPackageNames();
        packages.sort(null);
        assertEquals(Arrays.asList("pkg.a", "pkg.a", "pkg.b"), packages);

        assertTrue(db.isBound("2"));
        assertFalse(db.isBound("9"));
        assertFalse(db.isBound(""));

        // Rows go by package name: both pkg.a rows leave.
        db.deleteApp(app("x", "", "pkg.a", false));
        assertEquals(Arrays.asList("2"), new ArrayList<>(db.queryAll().keySet()));
    }

    @Test
    public void downloadProgressIsStoredPerFileAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        FileDownloadDbIO db = FileDownloadDbIO.getInstance(context);
        assertEquals(0, db.getProgress("a"));
        db.saveProgress("a", 100);
        db.saveProgress("b", 7);
        db.saveProgress("a", 250);
        assertEquals(250, db.getProgress("a"));
        assertEquals(7, db.getProgress("b"));

        db.deleteProgress("a");
        assertEquals(0, db.getProgress("a"));
        assertEquals(7, db.getProgress("b"));
        db.clearProgress();
        assertEquals(0, db.getProgress("b"));
    }
}
