package com.alvilin.pluginservice.cleaner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvilin.pluginservice.config.ClearConfigItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataCleanerTest {

    private static File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write("stale".getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static ClearConfigItem task(String id, File file, String md5) {
        return new Gson().fromJson("{\"task_id\":\"" + id + "\",\"path\":\"" + file.getAbsolutePath()
                + "\",\"md5\":\"" + md5 + "\"}", ClearConfigItem.class);
    }

    @Test
    public void eachCleanTaskDeletesItsMatchingFileOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        File stale = write(dir, "stale.dat");
        File other = write(dir, "other.dat");
        DataCleaner cleaner = new DataCleaner(context);

        cleaner.clean(Arrays.asList(task("t1", stale, ""), task("t2", other, "00000000000000000000000000000000")));
        assertFalse(stale.exists());
        // a file whose md5 differs from the task's is kept
        assertTrue(other.exists());

        // the task has run: a file written again afterwards stays
        write(dir, "stale.dat");
        cleaner.clean(Arrays.asList(task("t1", stale, "")));
        assertTrue(stale.exists());
        // a new task id runs again
        cleaner.clean(Arrays.asList(task("t3", stale, "")));
        assertFalse(stale.exists());
    }
}
