// Stands in for the projection SDK's play command: what a phone asks the TV's player to do (action
// 1 play, 2 pause, 3 stop, 4 definition, 11 volume) and on which video. An unset offset or volume is -1.
package com.tencent.qqlive.projection;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectionPlayControl implements Serializable {
    private int playAction;
    private String cid;
    private String vid;
    private String lid;
    private String pid;
    private long offset = -1;
    private long allTime;
    private int vol = -1;
    private ProjectionPlayControlClarity clarity;
    private ArrayList<ProjectionPlayControlClarity> clarityList = new ArrayList<ProjectionPlayControlClarity>();
    private String vid_title;
    private String cid_title;
    private String pid_title;
    private ArrayList<Integer> playright;
    private String fromplatform;
    private String videoinfo;

    public int getPlayAction() {
        return playAction;
    }

    public void setPlayAction(int playAction) {
        this.playAction = playAction;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getAllTime() {
        return allTime;
    }

    public void setAllTime(long allTime) {
        this.allTime = allTime;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public ProjectionPlayControlClarity getClarity() {
        return clarity;
    }

    public void setClarity(ProjectionPlayControlClarity clarity) {
        this.clarity = clarity;
    }

    public ArrayList<ProjectionPlayControlClarity> getClarityList() {
        return clarityList;
    }

    public void setClarityList(ArrayList<ProjectionPlayControlClarity> clarityList) {
        this.clarityList = clarityList;
    }

    public String getVid_title() {
        return vid_title;
    }

    public void setVid_title(String vid_title) {
        this.vid_title = vid_title;
    }

    public String getCid_title() {
        return cid_title;
    }

    public void setCid_title(String cid_title) {
        this.cid_title = cid_title;
    }

    public String getPid_title() {
        return pid_title;
    }

    public void setPid_title(String pid_title) {
        this.pid_title = pid_title;
    }

    public ArrayList<Integer> getPlayright() {
        return playright;
    }

    public void setPlayright(ArrayList<Integer> playright) {
        this.playright = playright;
    }

    public String getFromplatform() {
        return fromplatform;
    }

    public void setFromplatform(String fromplatform) {
        this.fromplatform = fromplatform;
    }

    public String getVideoinfo() {
        return videoinfo;
    }

    public void setVideoinfo(String videoinfo) {
        this.videoinfo = videoinfo;
    }
}
