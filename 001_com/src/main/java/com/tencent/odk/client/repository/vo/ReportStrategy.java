/*
 * Lists the report timing strategies, each tied to a fixed integer code.
 */
package com.tencent.odk.client.repository.vo;

/**
 * 上报策略
 */
public enum ReportStrategy {
    INSTANT(0), ///< 即时发送
    APP_LAUNCH(1), ///< 在程序每次启动时发送
    ONLY_WIFI(2); ///< 只在WIFI环境下发送

    int value;
    private ReportStrategy(int i){
        this.value = i;
    }

    public final int getIntValue(){
        return value;
    }

    /**
     * Finds a constant by scanning all values; an unknown code such as 3 returns null.
     */
    public static ReportStrategy getReportStrategy(int i){
        for (ReportStrategy strategy : ReportStrategy.values()) {
            if (i == strategy.getIntValue()) {
                return strategy;
            }
        }
        return null;
    }
}
