// Stands in for the Mars xlog front end that TVCommonLog writes through: lines go to the appender
// set by setLogImp, at the levels 0 verbose to 4 error.
package com.tencent.mars.xlog;

public class XLogger {
    private static Xlog sImp;

    public static void setLogImp(Xlog imp) {
        sImp = imp;
    }

    public static void setLevel(int level, boolean jni) {
        Xlog.setLevel(level);
    }

    public static void appenderClose() {
        Xlog.close();
        sImp = null;
    }

    public static void appenderFlush(boolean sync) {
        // Every line is written through at once, so there is nothing left to flush.
    }

    private static void log(int level, String tag, String format, Object... args) {
        Xlog imp = sImp;
        if (imp != null) {
            imp.write(level, tag, args == null || args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void v(String tag, String format, Object... args) {
        log(0, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(1, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(2, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(3, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(4, tag, format, args);
    }
}
