/*
 * A named time span whose start and end strings are turned into epoch milliseconds by
 * DateTimeUtil.parseDate when it is built; label and status are left for callers to set.
 */
package com.alvilin.common.entity.livetv;

import com.alvilin.base.util.DateTimeUtil;

import java.io.Serializable;

public final class TimeRange implements Serializable {

    public String name;
    public long startMillis;
    public long endMillis;
    public String label;
    public int status;

    public TimeRange(String name, String startTime, String endTime) {
        this.name = name;
        startMillis = DateTimeUtil.parseDate(startTime).getTime();
        endMillis = DateTimeUtil.parseDate(endTime).getTime();
    }

}
