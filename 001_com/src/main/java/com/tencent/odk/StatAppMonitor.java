package com.tencent.odk;

/**
 * One call of an app interface, reported with StatService.reportAppMonitorStat.
 */
public class StatAppMonitor {

    private String interfaceName;
    private int resultType;
    private int errorCode;
    private long millisecond;
    private long resultSize;
    private long reqSize;
    private int sampling = 1;

    public StatAppMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public StatAppMonitor(String interfaceName, int resultType, int errorCode, long millisecond,
        long resultSize, long reqSize, int sampling) {
        this.interfaceName = interfaceName;
        this.resultType = resultType;
        this.errorCode = errorCode;
        this.millisecond = millisecond;
        this.resultSize = resultSize;
        this.reqSize = reqSize;
        this.sampling = sampling;
    }

    public String getInterfaceName() {
        return interfaceName;
    }
}
