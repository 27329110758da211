package com.tencent.odk.client.service.scheduler.session;

/**
 * A page view in progress: its name, start time in milliseconds, its number within the session,
 * the page before it and the activity it was shown in.
 */
public class PageInfo {

    private String name;
    private long startTime;
    private int sequence;
    private String referrer;
    private String activityName;

    public PageInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
