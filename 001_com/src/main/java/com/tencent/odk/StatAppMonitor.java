package com.tencent.odk;

/**
 * One call of an app interface, reported with StatService.reportAppMonitorStat.
 */
public class StatAppMonitor {

    private String interfaceName;

    public StatAppMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }
}
