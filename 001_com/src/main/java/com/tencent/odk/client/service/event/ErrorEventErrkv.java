/*
 * Captures device, process and thread details once, in the constructor, mostly through
 * DeviceRepository and UserRepository getters, and getJSONObject turns the stored fields into a
 * JSON object with short keys. Values are not re-read at serialization time, so the output always
 * describes the moment of construction.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.repository.DeviceRepository;
import com.tencent.odk.client.repository.UserRepository;
import com.tencent.odk.client.utils.ODKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误事件错误kv
 */
public class ErrorEventErrkv {

    private String qq;
    private String sdkVersion;
    private String manufacturer;
    private String model;
    private String operator;
    private long totalNum;
    private long osLevel;
    private String osVersion;
    private String language;
    private String screenResolution;
    private long jailbroken;
    private String sdCard;
    private String apnName;
    private String processName;
    private String threadName;
    private String cpu;
    private String ram;
    private String fram;
    private String from;
    private String battery;
    private String osRelease;
    private String crashType;


    private String romInfo;

    /**
     * The thread argument may be null; every other value is read from the repositories here.
     */
    public ErrorEventErrkv(Context context, Thread currentThread) {
        qq = UserRepository.getQq(context);
        sdkVersion = DeviceRepository.getSv(context);
        manufacturer = DeviceRepository.getMf(context);
        model = DeviceRepository.getMd(context);
        operator = DeviceRepository.getOp(context);
        totalNum = DeviceRepository.getTn(context);
        osLevel = DeviceRepository.getOs(context);
        osVersion = DeviceRepository.getOv(context);
        language = DeviceRepository.getLg(context);
        screenResolution = DeviceRepository.getSr(context);
        jailbroken = DeviceRepository.getJb(context);
        sdCard = DeviceRepository.getSd(context);
        apnName = DeviceRepository.getApn(context);
        processName = DeviceRepository.getPcn(context);
        threadName = "";
        // A null thread leaves threadName as the empty string.
        if (null != currentThread) {
            threadName = currentThread.getName();
        }
        cpu = DeviceRepository.getCpu(context);
        ram = DeviceRepository.getRam(context);
        fram = "";
        // fram keeps the text before the first "/" in ram, e.g. "1024/4096" gives "1024"; with no
        // "/" the whole string is kept, and a null ram leaves it empty.
        if (ram != null) {
            String symbol = "/";
            String[] ramSize = ram.split(symbol);
            fram = ramSize[0];
        }
        romInfo = DeviceRepository.getRom(context);
        from = "";
        // from is derived from romInfo the same way, taking the part before the first "/".
        if (null != romInfo) {
            String symbol = "/";
            String[] from = romInfo.split(symbol);
            this.from = from[0];
        }
        // battery and crashType are always empty here, while osRelease comes straight from
        // Build.VERSION.RELEASE.
        battery = "";
        osRelease = Build.VERSION.RELEASE;
        crashType = "";
    }

    public JSONObject getJSONObject() throws JSONException {
        // putOpt skips entries whose value is null, so a null repository value drops its key
        // instead of writing null; the long fields tn, os and jb always appear. A failure partway
        // is logged and the object built so far is returned.
        JSONObject obj = new JSONObject();

        try {
            obj.putOpt("qq", qq);
            obj.putOpt("sv", sdkVersion);
            obj.putOpt("mf", manufacturer);
            obj.putOpt("md", model);
            obj.putOpt("op", operator);
            obj.putOpt("tn", totalNum);
            obj.putOpt("os", osLevel);
            obj.putOpt("ov", osVersion);
            obj.putOpt("lg", language);
            obj.putOpt("sr", screenResolution);
            obj.putOpt("jb", jailbroken);
            obj.putOpt("sd", sdCard);
            obj.putOpt("apn", apnName);
            obj.putOpt("pcn", processName);
            obj.putOpt("thn", threadName);
            obj.putOpt("cpu", cpu);
            obj.putOpt("ram", ram);
            obj.putOpt("fram", fram);
            obj.putOpt("rom", romInfo);
            obj.putOpt("from", from);
            obj.putOpt("bat", battery);
            obj.putOpt("osn", osRelease);
            obj.putOpt("crt", crashType);

        } catch (Throwable t) {
            ODKLog.e(t.getMessage(), t);
        }

        return obj;
    }


}
