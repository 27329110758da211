// Stands in for the Tencent OMA log library's line formatters: DefaultFormatter writes
// "yyyy-MM-dd HH:mm:ss.SSS pid LEVEL/tag: message" and the stack trace, if any.
package com.tencent.oma.log.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public interface LogFormatter {
    String format(Log.LEVEL level, String tag, String msg, Throwable tr);

    class DefaultFormatter implements LogFormatter {
        public DefaultFormatter(Context context) {
        }

        @Override
        public String format(Log.LEVEL level, String tag, String msg, Throwable tr) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String line = time + " " + android.os.Process.myPid() + " " + level + "/" + tag + ": " + msg;
            return tr == null ? line : line + "\n" + android.util.Log.getStackTraceString(tr);
        }
    }
}
