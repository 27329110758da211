package com.tencent.odk.client.report;

/**
 * One error report kept in the exception database: the report text, its MD5, when it last
 * happened and how many times.
 */
public class StoredException {

    private long id;
    private String content;
    private String md5;
    private long lastOccurTime;
    private int times = 1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getLastOccurTime() {
        return lastOccurTime;
    }

    public void setLastOccurTime(long lastOccurTime) {
        this.lastOccurTime = lastOccurTime;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return "id " + id + " md5 " + md5 + " times " + times;
    }
}
