/*
 * Extends the statistics SDK's app monitor record so that callers can hand it to
 * WDKService.reportAppMonitorStat; both constructors only pass their arguments to the parent.
 */
package com.tencent.omg.WDK;

import com.tencent.odk.StatAppMonitor;

public class WDKAppMonitorStat extends StatAppMonitor {

    public WDKAppMonitorStat(String name){
        super(name);
    }

    public WDKAppMonitorStat(String interfaceName, int resultType, int errorCode, long millisecond,
        long resultSize, long reqSize, int sampling){
        super(interfaceName, resultType, errorCode, millisecond, resultSize, reqSize, sampling);
    }

}
