/*
 * Holds the push client's settings in static fields and moves them between three forms. They are
 * kept in memory, carried in a Bundle (toBundle, set, equals) that travels with service intents,
 * and saved in the "push" SharedPreferences (load, store). Each setting uses the same p_-prefixed
 * key in both the Bundle and the preferences, and each reader falls back to the same default as
 * its field initializer. Most accessors are synchronized on the class, but those for pushSwitch,
 * omgId, logReportDomain and the two xm fields are not.
 */
package com.tencent.oma.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.oma.push.util.Objects;

public class PushConfig {

    public static final String VERSION = "1.1.6";

    private static final String DEFAULT_LOG_REPORT_DOMAIN = "log.push.example";
    /**
     * Every key gets this prefix, for example BID_KEY is "p_bid" and HOST_KEY is "p_host".
     */
    private static final String PUSH_PREFIX = "p_";
    // begin: bundle and preference keys

    public static final String BID_KEY = PUSH_PREFIX + "bid";
    public static final String UIN_KEY = PUSH_PREFIX + "uin";

    public static final String DEBUG_KEY = PUSH_PREFIX + "debug";
    public static final String DEVID_KEY = PUSH_PREFIX + "devid";
    public static final String HOST_KEY = PUSH_PREFIX + "host";
    public static final String PORT_KEY = PUSH_PREFIX + "port";
    public static final String PULL_HOST_KEY = PUSH_PREFIX + "pullhost";
    public static final String PULL_PORT_KEY = PUSH_PREFIX + "pullport";
    public static final String REBOOT_KEY = PUSH_PREFIX + "reboot";
    public static final String LOGREPORT_KEY = PUSH_PREFIX + "logdomain";
    public static final String XMAPPID_KEY = PUSH_PREFIX + "appid";
    public static final String XMAPPKEY_KEY = PUSH_PREFIX + "appkey";
    public final static String PUSHSWITCH_KEY = PUSH_PREFIX + "switch";

    // end : bundle and preference keys

    private static String pullHost = "";
    private static int pullPort = 0;
    private static String host = "";
    private static int port = 0;
    /**
     * The string id fields default to "0" rather than empty. set, load and equals use "0" as their
     * fallback too, so an absent key matches an unset field.
     */
    private static String uin = "0";
    /**
     * Boxed. After setDebug(null), toBundle and equals unbox it and throw NullPointerException.
     */
    private static Boolean debug = false;
    private static String deviceId = "0";
    private static String bid = "0";
    /**
     * Carried by toBundle and set only. load, store, print and equals leave it out, so it is not
     * saved across processes.
     */
    private static Boolean reboot = false;
    private static String logReportDomain = DEFAULT_LOG_REPORT_DOMAIN;
    /**
     * Kept only in memory. It is not part of the bundle, the preferences, print or equals.
     */
    private static String omgId = "0";

    /**
     * "1" is the default in every reader, including getPushSwitch(Bundle), set, equals and load.
     */
    private static String pushSwitch = "1";

    public static String getPushSwitch() {
        return pushSwitch;
    }

    /**
     * Reads the switch from the given bundle only, "1" when absent. The static field is left
     * untouched.
     */
    public static String getPushSwitch(Bundle bundle) {
        return bundle.getString(PUSHSWITCH_KEY, "1");
    }

    public static void setPushSwitch(String pushSwitch) {
        PushConfig.pushSwitch = pushSwitch;
    }

    public static String getOmgId() {
        return omgId;
    }

    public static void setOmgId(String omgId) {
        PushConfig.omgId = omgId;
    }

    public static String getLogReportDomain() {
        return logReportDomain;
    }

    public static void setLogReportDomain(String logReportDomain) {
        PushConfig.logReportDomain = logReportDomain;
    }

    public static synchronized String getPullHost() {
        return pullHost;
    }

    static synchronized void setPullHost(String pullHost) {
        PushConfig.pullHost = pullHost;
    }

    public static synchronized int getPullPort() {
        return pullPort;
    }

    public static synchronized void setPullPort(int pullPort) {
        PushConfig.pullPort = pullPort;
    }

    public static synchronized String getHost() {
        return host;
    }

    public static synchronized void setHost(String host) {
        PushConfig.host = host;
    }

    public static synchronized int getPort() {
        return port;
    }

    public static synchronized void setPort(int port) {
        PushConfig.port = port;
    }

    public static synchronized String getUin() {
        return uin;
    }

    public static synchronized void setUin(String uin) {
        PushConfig.uin = uin;
    }

    public static synchronized Boolean getDebug() {
        return debug;
    }

    public static synchronized void setDebug(Boolean debug) {
        PushConfig.debug = debug;
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized void setDeviceId(String deviceId) {
        PushConfig.deviceId = deviceId;
    }

    public static synchronized String getBid() {
        return bid;
    }

    public static synchronized void setBid(String bid) {
        PushConfig.bid = bid;
    }

    public static synchronized Boolean getReboot() {
        return reboot;
    }

    public static synchronized void setReboot(Boolean reboot) {
        PushConfig.reboot = reboot;
    }

    /**
     * print message for debug use
     */
    public static String print() {
        // Lists the xm fields and pushSwitch as well, but omits reboot and omgId.
        Objects.ToStringHelper helper = Objects.toStringHelper(PushConfig.class);
        helper.add("pullHost", pullHost);
        helper.add("pullPort", pullPort);
        helper.add("host", host);
        helper.add("port", port);
        helper.add("uin", uin);
        helper.add("debug", debug);
        helper.add("deviceid", deviceId);
        helper.add("bid", bid);
        helper.add("logdomain", logReportDomain);
        helper.add("xiaomi-appid", xmAppId);
        helper.add("xiaomi-appky", xmAppKey);
        helper.add("pushswitch", pushSwitch);
        return helper.toString();
    }

    /**
     * bundle client info
     */
    public static Bundle toBundle() {
        // Each getter takes the class lock separately. If another thread calls setters in between,
        // the bundle can mix old and new values.
        Bundle bundle = new Bundle();

        bundle.putString(PULL_HOST_KEY, getPullHost());
        bundle.putInt(PULL_PORT_KEY, getPullPort());
        bundle.putString(HOST_KEY, getHost());
        bundle.putInt(PORT_KEY, getPort());
        bundle.putBoolean(DEBUG_KEY, getDebug());
        bundle.putString(DEVID_KEY, getDeviceId());
        bundle.putString(BID_KEY, getBid());
        bundle.putString(UIN_KEY, getUin());
        bundle.putBoolean(REBOOT_KEY, getReboot());
        bundle.putString(LOGREPORT_KEY, getLogReportDomain());

        // The xm and switch entries are written after the core fields. set reads the same keys
        // back.
        bundle.putString(XMAPPKEY_KEY, getXmAppKey());
        bundle.putString(XMAPPID_KEY, getXmAppId());
        bundle.putString(PUSHSWITCH_KEY, getPushSwitch());

        return bundle;
    }

    static void set(Bundle bundle) {
        // Every field except omgId is overwritten, and a missing key resets it to its default
        // instead of keeping the current value. For example, a bundle without p_port sets port to
        // 0.
        setPullHost(bundle.getString(PULL_HOST_KEY, ""));
        setPullPort(bundle.getInt(PULL_PORT_KEY, 0));
        setHost(bundle.getString(HOST_KEY, ""));
        setPort(bundle.getInt(PORT_KEY, 0));
        setDebug(bundle.getBoolean(DEBUG_KEY, false));
        setDeviceId(bundle.getString(DEVID_KEY, "0"));
        setBid(bundle.getString(BID_KEY, "0"));
        setReboot(bundle.getBoolean(REBOOT_KEY, false));
        setUin(bundle.getString(UIN_KEY, "0"));
        setLogReportDomain(bundle.getString(LOGREPORT_KEY, DEFAULT_LOG_REPORT_DOMAIN));

        // An absent xm key sets the field to "", the same as its initializer.
        setXmAppId(bundle.getString(XMAPPID_KEY, ""));
        setXmAppKey(bundle.getString(XMAPPKEY_KEY, ""));
        setPushSwitch(bundle.getString(PUSHSWITCH_KEY, "1"));
    }

    // 判断传入永的参数和保存在内存当中的参数是否相同
    static boolean equals(Bundle bundle) {
        // Compares with the same defaults that set uses, but ignores reboot, xmAppId and xmAppKey.
        // A bundle that differs only in those still compares equal.
        return (bundle.getString(PULL_HOST_KEY, "").equals(getPullHost()))
                && (bundle.getInt(PULL_PORT_KEY, 0) == getPullPort())
                && (bundle.getString(HOST_KEY, "").equals(getHost()))
                && (bundle.getInt(PORT_KEY, 0) == getPort())
                && (bundle.getBoolean(DEBUG_KEY) == getDebug().booleanValue())
                && (bundle.getString(DEVID_KEY, "0").equals(getDeviceId()))
                && (bundle.getString(BID_KEY, "0").equals(getBid()))
                && (bundle.getString(UIN_KEY, "0").equals(getUin()))
                && (bundle.getString(LOGREPORT_KEY, DEFAULT_LOG_REPORT_DOMAIN).equals(
                        getLogReportDomain()) && bundle.getString(PUSHSWITCH_KEY, "1").equals(
                        getPushSwitch()));
    }

    /**
     * MODE_MULTI_PROCESS makes the preferences be reread, so values written by another process are
     * picked up. reboot and omgId are not loaded and keep their in-memory values.
     */
    static synchronized void load(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("push", Context.MODE_MULTI_PROCESS);

        // Defaults match set and the field initializers, so an empty preference file gives the
        // same state as a new process.
        PushConfig.setPullHost(sp.getString(PULL_HOST_KEY, ""));
        PushConfig.setPullPort(sp.getInt(PULL_PORT_KEY, 0));
        PushConfig.setHost(sp.getString(HOST_KEY, ""));
        PushConfig.setPort(sp.getInt(PORT_KEY, 0));
        PushConfig.setDebug(sp.getBoolean(DEBUG_KEY, false));
        PushConfig.setDeviceId(sp.getString(DEVID_KEY, "0"));
        PushConfig.setBid(sp.getString(BID_KEY, "0"));
        PushConfig.setUin(sp.getString(UIN_KEY, "0"));
        PushConfig.setLogReportDomain(sp.getString(LOGREPORT_KEY, DEFAULT_LOG_REPORT_DOMAIN));

        PushConfig.setXmAppId(sp.getString(XMAPPID_KEY, ""));
        PushConfig.setXmAppKey(sp.getString(XMAPPKEY_KEY, ""));

        PushConfig.setPushSwitch(sp.getString(PUSHSWITCH_KEY, "1"));
    }

    static synchronized void store(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("push", Context.MODE_MULTI_PROCESS);

        // Each value goes through its own edit and commit, which means 12 separate synchronous
        // writes. If one fails, the earlier ones stay written. reboot and omgId are not stored.
        sp.edit().putString(PULL_HOST_KEY, getPullHost()).commit();
        sp.edit().putInt(PULL_PORT_KEY, getPullPort()).commit();
        sp.edit().putString(HOST_KEY, getHost()).commit();
        sp.edit().putInt(PORT_KEY, getPort()).commit();
        sp.edit().putBoolean(DEBUG_KEY, getDebug()).commit();
        sp.edit().putString(DEVID_KEY, getDeviceId()).commit();
        sp.edit().putString(BID_KEY, getBid()).commit();
        sp.edit().putString(UIN_KEY, getUin()).commit();
        sp.edit().putString(LOGREPORT_KEY, getLogReportDomain()).commit();

        sp.edit().putString(XMAPPID_KEY, getXmAppId()).commit();
        sp.edit().putString(XMAPPKEY_KEY, getXmAppKey()).commit();

        // The switch is stored as a string ("1" by default) to match how every reader fetches it.
        sp.edit().putString(PUSHSWITCH_KEY, getPushSwitch()).commit();
    }

    /**
     * The two xm fields are declared here, below the methods that use them. Both default to "",
     * which matches the fallback in set and load.
     */
    private static String xmAppId = "";

    public static String getXmAppId() {
        return xmAppId;
    }

    private static String xmAppKey = "";

    public static String getXmAppKey() {
        return xmAppKey;
    }

    public static void setXmAppId(String xmAppId) {
        PushConfig.xmAppId = xmAppId;
    }

    public static void setXmAppKey(String xmAppKey) {
        PushConfig.xmAppKey = xmAppKey;
    }
}
