package com.tencent.odk.client.service.scheduler.session;

/**
 * State of the current session. Times are in milliseconds; duration, totalDuration and the two
 * intervals are in seconds. status: 1 in foreground, 2 paused. action: 1 start or resume, 3 pause.
 */
public class SessionInfo {

    private long sessionId;
    private long subSessionId;
    private long startTime;
    private long resumeTime;
    private long pauseTime;
    private long endTime;
    private long duration;
    private int totalDuration;
    private long idleInterval;
    private long backgroundInterval;
    private int status;
    private int action;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSubSessionId() {
        return subSessionId;
    }

    public void setSubSessionId(long subSessionId) {
        this.subSessionId = subSessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getIdleInterval() {
        return idleInterval;
    }

    public void setIdleInterval(long idleInterval) {
        this.idleInterval = idleInterval;
    }

    public long getBackgroundInterval() {
        return backgroundInterval;
    }

    public void setBackgroundInterval(long backgroundInterval) {
        this.backgroundInterval = backgroundInterval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
