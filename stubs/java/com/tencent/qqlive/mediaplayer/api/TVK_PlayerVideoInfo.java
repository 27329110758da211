// Stands in for the Tencent video player SDK's description of what to play: vid and cid, play type, charge and DRM
// flags, and the parameter maps sent with the video-info and ad requests (added one by one) or
// handed to the player. Plain values, kept as set.
package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

public class TVK_PlayerVideoInfo {
    private String vid = "";
    private String cid = "";
    private int playType;
    private boolean needCharge;
    private boolean drm;
    private Map<String, String> reportInfoMap;
    private Map<String, String> adReportInfoMap;
    private Map<String, String> adParamsMap;
    private Object extraObject;
    private int playWindowType;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public boolean isNeedCharge() {
        return needCharge;
    }

    public void setNeedCharge(boolean needCharge) {
        this.needCharge = needCharge;
    }

    public boolean isDrm() {
        return drm;
    }

    public void setDrm(boolean drm) {
        this.drm = drm;
    }

    public Map<String, String> getReportInfoMap() {
        return reportInfoMap;
    }

    public void setReportInfoMap(Map<String, String> reportInfoMap) {
        this.reportInfoMap = reportInfoMap;
    }

    public Map<String, String> getAdReportInfoMap() {
        return adReportInfoMap;
    }

    public void setAdReportInfoMap(Map<String, String> adReportInfoMap) {
        this.adReportInfoMap = adReportInfoMap;
    }

    public Map<String, String> getAdParamsMap() {
        return adParamsMap;
    }

    public void setAdParamsMap(Map<String, String> adParamsMap) {
        this.adParamsMap = adParamsMap;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }

    private final Map<String, String> extraRequestParamsMap = new HashMap<String, String>();
    private final Map<String, String> adRequestParamMap = new HashMap<String, String>();
    private final Map<String, String> configMap = new HashMap<String, String>();
    private final Map<String, String> proxyExtraMap = new HashMap<String, String>();
    private final Map<String, String> otherParamsMap = new HashMap<String, String>();

    public Map<String, String> getExtraRequestParamsMap() {
        return extraRequestParamsMap;
    }

    public void addExtraRequestParamsMap(String key, String value) {
        extraRequestParamsMap.put(key, value);
    }

    public Map<String, String> getAdRequestParamMap() {
        return adRequestParamMap;
    }

    public void addAdRequestParamMap(String key, String value) {
        adRequestParamMap.put(key, value);
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void addConfigMap(String key, String value) {
        configMap.put(key, value);
    }

    public Map<String, String> getProxyExtraMap() {
        return proxyExtraMap;
    }

    public void addProxyExtraMap(String key, String value) {
        proxyExtraMap.put(key, value);
    }

    public Map<String, String> getOtherParamsMap() {
        return otherParamsMap;
    }

    public void addOtherParamsMap(String key, String value) {
        otherParamsMap.put(key, value);
    }

    public String getOtherParams(String key) {
        return otherParamsMap.get(key);
    }

    public int getPlayWindowType() {
        return playWindowType;
    }

    public void setPlayWindowType(int playWindowType) {
        this.playWindowType = playWindowType;
    }
}
