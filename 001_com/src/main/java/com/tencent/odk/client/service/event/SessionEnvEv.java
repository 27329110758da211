/*
 * Gathers the session launch environment from DeviceRepository in its constructor and serializes
 * it, together with several Build constants, into a JSON object keyed by short codes. The
 * constructor fills every field once; getJSONObject reads the fields at call time, so changes made
 * through the setters between construction and serialization show up in the output. Five fields,
 * processName, launchChannel, imsi, dpi and assignedGroup, have no accessors and keep their
 * constructor values.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.repository.DeviceRepository;
import com.tencent.odk.client.utils.ODKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报启动环境
 */
public class SessionEnvEv {

    /**
     * Emitted under the key tn, together with the other values below under their own short keys.
     */
    private long totalNum;
    private long osLevel; // 系统版本
    private String osVersion; // 系统版本号
    private String romInfo;
    private String operator; // 运营商
    private String screenResolution; // 分辨率
    private String cpu; // CPU型号
    private String appVersion; // 客户端版本
    private long jailbroken; // 客户端是否越狱
    private String timeZone; // 客户端时区
    private String countryCode; // 国家代码
    private String ram;
    private String model; // 具体机型
    private String language; // 客户端语言
    private String sdkVersion; // SDK版本号
    private String sensorInfo; // SENSOR信息
    private String manufacturer; // 生产厂商
    private String channel; // 安装渠道名称
    private String apnName; // 网络代理名称
    private String wifiInfo;// wifi 状态
    private String wflist;// wifi 列表
    private String sdCard;
    private String processName;
    private String launchChannel;
    private String imsi;
    private String dpi;
    private String assignedGroup;

    public SessionEnvEv(Context context) {
        // Switches to the application context before any lookup, so every repository getter
        // receives the application context rather than the one passed in.
        context = context.getApplicationContext();
        totalNum = DeviceRepository.getTn(context);
        osLevel = DeviceRepository.getOs(context);
        osVersion = DeviceRepository.getOv(context);
        romInfo = DeviceRepository.getRom(context);
        operator = DeviceRepository.getOp(context);
        screenResolution = DeviceRepository.getSr(context);
        cpu = DeviceRepository.getCpu(context);
        appVersion = DeviceRepository.getAv(context);
        jailbroken = DeviceRepository.getJb(context);
        timeZone = DeviceRepository.getTz(context);
        countryCode = DeviceRepository.getCn(context);
        ram = DeviceRepository.getRam(context);
        model = DeviceRepository.getMd(context);
        language = DeviceRepository.getLg(context);
        sdkVersion = DeviceRepository.getSv(context);
        sensorInfo = DeviceRepository.getSen(context);
        manufacturer = DeviceRepository.getMf(context);
        channel = DeviceRepository.getCh(context);
        apnName = DeviceRepository.getApn(context);
        wifiInfo = DeviceRepository.getWf(context);
        wflist = DeviceRepository.getWflist(context);
        sdCard = DeviceRepository.getSd(context);
        processName = DeviceRepository.getPcn(context);
	    imsi = DeviceRepository.getImsi(context);
	    launchChannel = DeviceRepository.getLch(context);
	    dpi = DeviceRepository.getDpi(context);
		assignedGroup = DeviceRepository.getAsg(context);
    }

    /**
     * Builds a new object on every call from the current field values, so calling it again after a
     * setter gives different output.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        try {

            // putOpt leaves out any key whose value is null, so a null repository result or a null
            // passed to a setter removes that key rather than writing a JSON null; the long fields
            // tn, os and jb always appear.
            obj.putOpt("tn", totalNum);
            obj.putOpt("os", osLevel);
            obj.putOpt("ov", osVersion);
            obj.putOpt("rom", romInfo);
            obj.putOpt("op", operator);
            obj.putOpt("sr", screenResolution);
            obj.putOpt("cpu", cpu);
            obj.putOpt("av", appVersion);
            obj.putOpt("jb", jailbroken);
            obj.putOpt("tz", timeZone);
            obj.putOpt("cn", countryCode);
            obj.putOpt("ram", ram);
            obj.putOpt("md", model);
            obj.putOpt("lg", language);
            obj.putOpt("sv", sdkVersion);
            obj.putOpt("sen", sensorInfo);
            obj.putOpt("mf", manufacturer);
            obj.putOpt("ch", channel);
            obj.putOpt("apn", apnName);
            obj.putOpt("wf", wifiInfo);
            obj.putOpt("wflist", wflist);
            obj.putOpt("sd", sdCard);
            obj.putOpt("dpi", dpi);
            obj.putOpt("pcn", processName);
            // These Build values are read here at serialization rather than stored in fields, so
            // no setter can change osn, osd, prod, tags, id, fng, abi or abi2.
            obj.putOpt("osn", Build.VERSION.RELEASE);
            obj.putOpt("osd", Build.DISPLAY);
            obj.putOpt("prod", Build.PRODUCT);
            obj.putOpt("tags", Build.TAGS);
            obj.putOpt("id", Build.ID);
            obj.putOpt("fng", Build.FINGERPRINT);
            obj.putOpt("lch", launchChannel);
            obj.putOpt("abi", Build.CPU_ABI);
            obj.putOpt("abi2", Build.CPU_ABI2);
            obj.putOpt("im", imsi);
	        obj.putOpt("asg", assignedGroup);

        } catch (Throwable t) {
            // Any exception is logged and the partly filled object is returned, so keys after the
            // failing put are missing.
            ODKLog.e(t.getMessage(), t);
        }
        return obj;
    }

    /**
     * The accessor pairs below read and replace single fields with no checking; a replaced value
     * is what the next getJSONObject call emits.
     */
    public final long getTn() {
        return this.totalNum;
    }

    /**
     * Setting 0 still emits tn as 0, because a long field is never null.
     */
    public final void setTn(long v) {
        this.totalNum = v;
    }

    public final long getOs() {
        return this.osLevel;
    }

    public final void setOs(long v) {
        this.osLevel = v;
    }

    public final String getOv() {
        return this.osVersion;
    }

    /**
     * Passing null drops the ov key from later JSON output, and the same holds for every String
     * setter below.
     */
    public final void setOv(String v) {
        this.osVersion = v;
    }

    public final String getRom() {
        return this.romInfo;
    }

    public final void setRom(String v) {
        this.romInfo = v;
    }

    public final String getOp() {
        return this.operator;
    }

    public final void setOp(String v) {
        this.operator = v;
    }

    public final String getSr() {
        return this.screenResolution;
    }

    public final void setSr(String v) {
        this.screenResolution = v;
    }

    public final String getCpu() {
        return this.cpu;
    }

    public final void setCpu(String v) {
        this.cpu = v;
    }

    public final String getAv() {
        return this.appVersion;
    }

    public final void setAv(String v) {
        this.appVersion = v;
    }

    public final long getJb() {
        return this.jailbroken;
    }

    public final void setJb(long v) {
        this.jailbroken = v;
    }

    public final String getTz() {
        return this.timeZone;
    }

    public final void setTz(String v) {
        this.timeZone = v;
    }

    public final String getCn() {
        return this.countryCode;
    }

    public final void setCn(String v) {
        this.countryCode = v;
    }

    public final String getRam() {
        return this.ram;
    }

    public final void setRam(String v) {
        this.ram = v;
    }

    public final String getMd() {
        return this.model;
    }

    public final void setMd(String v) {
        this.model = v;
    }

    public final String getLg() {
        return this.language;
    }

    public final void setLg(String v) {
        this.language = v;
    }

    public final String getSv() {
        return this.sdkVersion;
    }

    public final void setSv(String v) {
        this.sdkVersion = v;
    }

    public final String getSen() {
        return this.sensorInfo;
    }

    public final void setSen(String v) {
        this.sensorInfo = v;
    }

    public final String getMf() {
        return this.manufacturer;
    }

    public final void setMf(String v) {
        this.manufacturer = v;
    }

    public final String getCh() {
        return this.channel;
    }

    /**
     * Only this object's channel field changes; it goes out under the key ch.
     */
    public final void setCh(String v) {
        this.channel = v;
    }

    public final String getApn() {
        return this.apnName;
    }

    public final void setApn(String v) {
        this.apnName = v;
    }

    public final String getWf() {
        return this.wifiInfo;
    }

    public final void setWf(String v) {
        this.wifiInfo = v;
    }

    public final String getWflist() {
        return this.wflist;
    }

    /**
     * The value goes out under the key wflist, next to the single wifi state written as wf.
     */
    public final void setWflist(String v) {
        this.wflist = v;
    }

    public final String getSd() {
        return this.sdCard;
    }

    /**
     * The value goes out under the key sd.
     */
    public final void setSd(String v) {
        this.sdCard = v;
    }
}
