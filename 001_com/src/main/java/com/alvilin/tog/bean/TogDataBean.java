package com.alvilin.tog.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The device record the points server returns on registration or lookup: its id, the access key
 * for later requests and the current score. Mapped by Gson.
 */
public final class TogDataBean {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("accessKey")
    private String accessKey;

    @SerializedName("score")
    private int score;

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public int getScore() {
        return score;
    }
}
