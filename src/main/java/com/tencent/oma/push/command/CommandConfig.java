/*
 * Holds process-wide connection and identity settings in static fields: server host and port, bid,
 * device id, app version and uin. Each field has a plain getter and setter. The debug flag is not
 * kept here; it is passed through to PushConfig.
 */
package com.tencent.oma.push.command;

import com.tencent.oma.push.PushConfig;

public class CommandConfig {
    /**
     * Values before any setter runs are 0 for the port and "0" for bid, device id and uin.
     */
    private static String host = "";
    private static int port = 0;
    private static String bid = "0";
    private static String deviceId = "0";
    private static String appVer = "";
    private static String uin = "0";

    public static String getAppVer() {
        return appVer;
    }

    public static void setAppVer(String appVer) {
        CommandConfig.appVer = appVer;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        CommandConfig.host = host;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        CommandConfig.port = port;
    }


    public static String getBid() {
        return bid;
    }

    public static void setBid(String bid) {
        CommandConfig.bid = bid;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        CommandConfig.deviceId = deviceId;
    }

    public static String getUin() {
        return uin;
    }

    public static void setUin(String uin) {
        CommandConfig.uin = uin;
    }

    /**
     * Stores nothing locally; the flag lives in PushConfig.
     */
    public static void setDebug(boolean debug) {
        PushConfig.setDebug(debug);
    }

    public static void getDebug() {
        PushConfig.getDebug();
    }

}
