package com.tencent.odk.client.iostat;

/**
 * One event row: its database id (-1 until stored), JSON content, status (1 waiting, 2 sending),
 * send count and time. index is the process-local sequence EventDatabase maps to the row id.
 */
public class StoredEvent {

    private long id;
    private String content;
    private int status;
    private int sendCount;
    private long timestamp;
    private int index;

    public StoredEvent(long id, String content, int status, int sendCount, long timestamp) {
        this.id = id;
        this.content = content;
        this.status = status;
        this.sendCount = sendCount;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return content;
    }
}
