package com.alvilin.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheFileWrittenIsReadBack() {
        String json = "{\"labels\":[\"电影\",\"综艺\"]}";
        assertTrue(FileUtil.writeCache(context, "labelLists.json", json, Context.MODE_PRIVATE));
        assertEquals(json, StringUtil.getStringFromFile(context, "labelLists.json"));
        assertEquals(json, StringUtil.getStringFromFile(context.getFileStreamPath("labelLists.json")));
        assertNull(StringUtil.getStringFromFile(context, "missing.json"));
        assertNull(StringUtil.getStringFromFile(new File(context.getFilesDir(), "missing.json")));
    }

    @Test
    public void deleteDirWithoutFileKeepsOnlyTheNamedFile() throws Exception {
        File dir = new File(context.getCacheDir(), "apk");
        assertTrue(dir.mkdirs());
        File keep = new File(dir, "new.apk");
        File old = new File(dir, "old.apk");
        assertTrue(keep.createNewFile());
        assertTrue(old.createNewFile());
        FileUtil.deleteDirWithoutFile(dir, "new.apk");
        assertTrue(keep.exists());
        assertFalse(old.exists());
    }

    @Test
    public void sizesAndDigests() throws Exception {
        assertEquals("0.5 KB", FileUtil.getHumanReadFileSize(512));
        assertEquals("1.5 MB", FileUtil.getHumanReadFileSize(1572864));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.getMD5ofStr("abc"));
        assertNull(Md5Util.getMD5ofStr(""));
        FileUtil.writeCache(context, "abc.txt", "abc", Context.MODE_PRIVATE);
        assertEquals(Md5Util.getMD5ofStr("abc"), Md5Util.getMD5StringOfFile(context.getFileStreamPath("abc.txt")));
    }
}
