// Stands in for the Mars xlog appender (a native library): appends log lines to a text file in the
// log folder, named by the prefix (the appender's cache folder, which its caller hands too, is not
// needed without a memory-mapped buffer), starting a new file when one passes the size limit and
// keeping at most the given number of files. Lines at or above the set level are written; with the
// console flag they also go to logcat.
package com.tencent.mars.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private static int sLevel;
    private static boolean sConsole;
    private static File sDir;
    private static String sName;
    private static int sMaxSize;
    private static int sFileCount;

    public static synchronized void appenderOpenProxy(int level, int mode, boolean isConsole, String cacheDir,
                                                      String logDir, String namePrefix, int maxSize, int fileCount) {
        sLevel = level;
        sConsole = isConsole;
        sDir = new File(logDir);
        sName = namePrefix;
        sMaxSize = maxSize;
        sFileCount = Math.max(1, fileCount);
        sDir.mkdirs();
    }

    static synchronized void setLevel(int level) {
        sLevel = level;
    }

    static synchronized void close() {
        sDir = null;
    }

    synchronized void write(int level, String tag, String msg) {
        if (level < sLevel) {
            return;
        }
        if (sConsole) {
            Log.println(Log.VERBOSE + Math.max(0, Math.min(level, 4)), tag, msg);
        }
        if (sDir == null) {
            return;
        }
        File file = new File(sDir, sName + ".log");
        if (sMaxSize > 0 && file.length() > sMaxSize) {
            rotate();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(time + " " + LEVELS[Math.max(0, Math.min(level, 4))] + "/" + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e("Xlog", "write failed: " + e);
        }
    }

    /** The current file becomes name.1.log, older ones shift up, and the oldest beyond the count go. */
    private static void rotate() {
        for (int i = sFileCount - 1; i >= 1; i--) {
            File older = new File(sDir, sName + "." + i + ".log");
            if (i == sFileCount - 1) {
                older.delete();
            } else {
                older.renameTo(new File(sDir, sName + "." + (i + 1) + ".log"));
            }
        }
        File current = new File(sDir, sName + ".log");
        if (sFileCount > 1) {
            current.renameTo(new File(sDir, sName + ".1.log"));
        } else {
            current.delete();
        }
    }
}
