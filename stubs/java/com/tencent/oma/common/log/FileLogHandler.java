// Stands in for the OMA common log library's file handler: once added, entries also go to the
// log file in LogUtil's log directory (the OMA log's file output).
package com.tencent.oma.common.log;

import android.content.Context;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.log.util.LogFilter;

public class FileLogHandler implements LogFilter {
    public FileLogHandler(Context context) {
    }

    @Override
    public boolean accept(Log.LEVEL level, String tag, String msg) {
        return true;
    }
}
