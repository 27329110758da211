// Stands in for the OMA common log library's levels.
package com.tencent.oma.common.log;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
