/*
 * Turns a setting value into the logcat command kept in the static LogcatManager.command.
 */
package com.alvilin.backend.manager;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

class LogcatCommandParser extends ParamParser {

    LogcatCommandParser(LogcatManager manager, String paramKey, boolean persist) {
        super(paramKey, persist);
    }

    @Override
    public void parse(String value) {
        // Empty text or a literal pair of quotes means no extra options; "-s Tag" gives "logcat -v
        // time -s Tag".
        if (!StringUtil.isEmpty(value) && !"\"\"".equals(value)) {
            LogcatManager.command = "logcat -v time " + value;
        } else {
            LogcatManager.command = "logcat -v time";
        }
    }
}
