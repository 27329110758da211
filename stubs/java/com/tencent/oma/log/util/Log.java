// Stands in for the Tencent OMA log library used by the push SDK: static d/i/w/e calls go, when
// enabled and let through by every filter, to logcat (under the global tag) and/or appended to
// "push.log" in the log directory, formatted by the formatter set; the file is rolled to
// "push.log.1" once it passes the size set (in KB).
package com.tencent.oma.log.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Log {
    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static volatile boolean enabled = true;
    private static volatile String globalTag = "tag_push";
    private static volatile boolean log2Console = true;
    private static volatile boolean log2File = false;
    private static volatile String logDir;
    private static volatile LogFormatter formatter = new LogFormatter.DefaultFormatter(null);
    private static final List<LogFilter> filters = new CopyOnWriteArrayList<LogFilter>();
    private static volatile long maxRolledFileSizeKb = 1024;

    private Log() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setGlobalTag(String tag) {
        globalTag = tag;
    }

    public static void setLog2ConsoleEnabled(boolean enable) {
        log2Console = enable;
    }

    public static void setLog2FileEnabled(boolean enable) {
        log2File = enable;
    }

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void setLogFormatter(LogFormatter f) {
        formatter = f;
    }

    public static void addLogFilter(LogFilter filter) {
        filters.add(filter);
    }

    public static void setMaxRolledFileSize(long kb) {
        maxRolledFileSizeKb = kb;
    }

    public static void v(String msg) {
        log(LEVEL.VERBOSE, msg, null);
    }

    public static void d(String msg) {
        log(LEVEL.DEBUG, msg, null);
    }

    public static void d(String msg, Throwable tr) {
        log(LEVEL.DEBUG, msg, tr);
    }

    public static void i(String msg) {
        log(LEVEL.INFO, msg, null);
    }

    public static void i(String msg, Throwable tr) {
        log(LEVEL.INFO, msg, tr);
    }

    public static void w(String msg) {
        log(LEVEL.WARN, msg, null);
    }

    public static void w(String msg, Throwable tr) {
        log(LEVEL.WARN, msg, tr);
    }

    public static void e(String msg) {
        log(LEVEL.ERROR, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        log(LEVEL.ERROR, msg, tr);
    }

    private static void log(LEVEL level, String msg, Throwable tr) {
        if (!enabled) {
            return;
        }
        String tag = globalTag;
        for (LogFilter f : filters) {
            if (!f.accept(level, tag, msg)) {
                return;
            }
        }
        if (log2Console) {
            String text = tr == null ? String.valueOf(msg) : msg + "\n" + android.util.Log.getStackTraceString(tr);
            switch (level) {
                case VERBOSE:
                    android.util.Log.v(tag, text);
                    break;
                case DEBUG:
                    android.util.Log.d(tag, text);
                    break;
                case INFO:
                    android.util.Log.i(tag, text);
                    break;
                case WARN:
                    android.util.Log.w(tag, text);
                    break;
                default:
                    android.util.Log.e(tag, text);
                    break;
            }
        }
        String dir = logDir;
        if (log2File && dir != null) {
            writeFile(dir, formatter.format(level, tag, msg, tr));
        }
    }

    private static synchronized void writeFile(String dir, String line) {
        File file = new File(dir, "push.log");
        if (file.length() > maxRolledFileSizeKb * 1024) {
            File rolled = new File(dir, "push.log.1");
            rolled.delete();
            file.renameTo(rolled);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write((line + "\n").getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            android.util.Log.w(globalTag, "cannot write log file " + file + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
