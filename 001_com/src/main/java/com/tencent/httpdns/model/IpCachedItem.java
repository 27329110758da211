/*
 * Holds one resolved IP for a host with its TTL, last update and failure times, and the hit count
 * and average elapse that IpCacheManager uses to rank it; it converts to and from JSON.
 */
package com.tencent.httpdns.model;


import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpCachedItem {
    public String mHost;
    public String mIp;
    public int mHitTime;
    public long mAvgElapse;
    public long mTTL;
    public long mLastUpdateTime;
    public long mLastFailTime = 0;

    /**
     * Fields missing from the JSON become empty or zero instead of failing. Returns false, leaving
     * the fields unchanged, when content is empty or not valid JSON.
     */
    public boolean readFromString(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                mHost = jsonObject.optString("host");
                mIp = jsonObject.optString("ip");
                mHitTime = jsonObject.optInt("hit");
                mAvgElapse = jsonObject.optLong("avg");
                mTTL = jsonObject.optLong("ttl");
                mLastUpdateTime = jsonObject.optLong("last");
                mLastFailTime = jsonObject.optLong("lastFail", 0);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Includes the host; returns an empty string if building the JSON fails.
     */
    @Override
    public String toString() {
        JSONObject json;
        String string = "";
        try {
            json = new JSONObject();
            json.put("host", mHost);
            json.put("ip", mIp);
            json.put("hit", mHitTime);
            json.put("avg", mAvgElapse);
            json.put("ttl", mTTL);
            json.put("last", mLastUpdateTime);
            json.put("lastFail", mLastFailTime);

            string = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }
    
    /**
     * Same as toString but without the host, since the saved list stores the host once per group
     * and the loader sets it back on each item.
     */
    public String writeToStringForSave() {
        JSONObject json;
        String string = "";
        try {
            json = new JSONObject();
            json.put("ip", mIp);
            json.put("hit", mHitTime);
            json.put("avg", mAvgElapse);
            json.put("ttl", mTTL);
            json.put("last", mLastUpdateTime);
            json.put("lastFail", mLastFailTime);

            string = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }
}
