// Stands in for the Tencent OMA log library's filters: LevelFilter lets through entries at its
// level or above.
package com.tencent.oma.log.util;

public interface LogFilter {
    boolean accept(Log.LEVEL level, String tag, String msg);

    class LevelFilter implements LogFilter {
        private final Log.LEVEL min;

        public LevelFilter(Log.LEVEL min) {
            this.min = min;
        }

        @Override
        public boolean accept(Log.LEVEL level, String tag, String msg) {
            return level.ordinal() >= min.ordinal();
        }
    }
}
