// Stands in for the OMA common log library's level handler: lets through entries at its level
// or above (the OMA log's level filter).
package com.tencent.oma.common.log;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.log.util.LogFilter;

public class LevelLogHandler extends LogFilter.LevelFilter {
    public LevelLogHandler(LogLevel level) {
        super(Log.LEVEL.values()[Math.min(level.ordinal(), Log.LEVEL.ERROR.ordinal())]);
    }
}
