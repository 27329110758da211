// Stands in for the Tencent video player SDK's description of a video as the video-info server sent it: current and
// available definitions (DefnInfo; equal when their definition names are), preview, pay, error
// and queue fields, the viewer's WAN address and the CDN hosts. Plain values, kept as set.
package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;
import java.util.HashMap;

public class TVK_NetVideoInfo {
    public static class DefnInfo {
        private String mDefn = "";
        private String mDefnName = "";
        private int vip;
        private int mDefnId;
        private long fileSize;
        private String mFnName = "";
        private String mDefnRate = "";

        public String getmDefn() {
            return mDefn;
        }

        public void setmDefn(String mDefn) {
            this.mDefn = mDefn;
        }

        public String getmDefnName() {
            return mDefnName;
        }

        public void setmDefnName(String mDefnName) {
            this.mDefnName = mDefnName;
        }

        public int isVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public int getmDefnId() {
            return mDefnId;
        }

        public void setmDefnId(int mDefnId) {
            this.mDefnId = mDefnId;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getmFnName() {
            return mFnName;
        }

        public void setmFnName(String mFnName) {
            this.mFnName = mFnName;
        }

        public String getmDefnRate() {
            return mDefnRate;
        }

        public void setmDefnRate(String mDefnRate) {
            this.mDefnRate = mDefnRate;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DefnInfo && String.valueOf(mDefn).equals(String.valueOf(((DefnInfo) o).mDefn));
        }

        @Override
        public int hashCode() {
            return String.valueOf(mDefn).hashCode();
        }
    }

    public static class RecommadInfo {
        private String mCid = "";
        private boolean mDanmuOpen;
        private String mTargetId = "";
        private String mVid = "";

        public String getmCid() {
            return mCid;
        }

        public void setmCid(String mCid) {
            this.mCid = mCid;
        }

        public boolean ismDanmuOpen() {
            return mDanmuOpen;
        }

        public void setmDanmuOpen(boolean mDanmuOpen) {
            this.mDanmuOpen = mDanmuOpen;
        }

        public String getmTargetId() {
            return mTargetId;
        }

        public void setmTargetId(String mTargetId) {
            this.mTargetId = mTargetId;
        }

        public String getmVid() {
            return mVid;
        }

        public void setmVid(String mVid) {
            this.mVid = mVid;
        }

    }

    private DefnInfo curDefinition = new DefnInfo();
    private int danmuState;
    private long prePlayTime;
    private long duration;
    private long fileSize;
    private int payCh;
    private int st;
    private boolean isHevc;
    private String mPLString = "";
    private int mPLType;
    private String mLnk = "";
    private String mTitle = "";
    private String vid = "";
    private int mExem;
    private String wanIP = "";
    private int prePlayCountPerDay;
    private int restPrePlayCount;
    private int isPay;
    private int needPay;
    private int iretdetailcode;
    private String errtitle = "";
    private String errInfo = "";
    private int subErrType;
    private int retCode;
    private int queue_status;
    private int queue_rank;
    private int queue_vip_jump;
    private String queue_session_key = "";
    private long mPlayBackStart;
    private long mPlayBackTime;
    private long mSvrTick;

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    public void setCurDefinition(DefnInfo curDefinition) {
        this.curDefinition = curDefinition;
    }

    public int getDanmuState() {
        return danmuState;
    }

    public void setDanmuState(int danmuState) {
        this.danmuState = danmuState;
    }

    public long getPrePlayTime() {
        return prePlayTime;
    }

    public void setPrePlayTime(long prePlayTime) {
        this.prePlayTime = prePlayTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPayCh() {
        return payCh;
    }

    public void setPayCh(int payCh) {
        this.payCh = payCh;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public boolean isHevc() {
        return isHevc;
    }

    public void setIsHevc(boolean isHevc) {
        this.isHevc = isHevc;
    }

    public String getmPLString() {
        return mPLString;
    }

    public void setmPLString(String mPLString) {
        this.mPLString = mPLString;
    }

    public int getmPLType() {
        return mPLType;
    }

    public void setmPLType(int mPLType) {
        this.mPLType = mPLType;
    }

    public String getmLnk() {
        return mLnk;
    }

    public void setmLnk(String mLnk) {
        this.mLnk = mLnk;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getmExem() {
        return mExem;
    }

    public void setmExem(int mExem) {
        this.mExem = mExem;
    }

    public String getWanIP() {
        return wanIP;
    }

    public void setWanIP(String wanIP) {
        this.wanIP = wanIP;
    }

    public int getPrePlayCountPerDay() {
        return prePlayCountPerDay;
    }

    public void setPrePlayCountPerDay(int prePlayCountPerDay) {
        this.prePlayCountPerDay = prePlayCountPerDay;
    }

    public int getRestPrePlayCount() {
        return restPrePlayCount;
    }

    public void setRestPrePlayCount(int restPrePlayCount) {
        this.restPrePlayCount = restPrePlayCount;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setPay(int isPay) {
        this.isPay = isPay;
    }

    public int getNeedPay() {
        return needPay;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }

    public int getIretdetailcode() {
        return iretdetailcode;
    }

    public void setIretdetailcode(int iretdetailcode) {
        this.iretdetailcode = iretdetailcode;
    }

    public String getErrtitle() {
        return errtitle;
    }

    public void setErrtitle(String errtitle) {
        this.errtitle = errtitle;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public int getSubErrType() {
        return subErrType;
    }

    public void setSubErrType(int subErrType) {
        this.subErrType = subErrType;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getQueue_status() {
        return queue_status;
    }

    public void setQueue_status(int queue_status) {
        this.queue_status = queue_status;
    }

    public int getQueue_rank() {
        return queue_rank;
    }

    public void setQueue_rank(int queue_rank) {
        this.queue_rank = queue_rank;
    }

    public int getQueue_vip_jump() {
        return queue_vip_jump;
    }

    public void setQueue_vip_jump(int queue_vip_jump) {
        this.queue_vip_jump = queue_vip_jump;
    }

    public String getQueue_session_key() {
        return queue_session_key;
    }

    public void setQueue_session_key(String queue_session_key) {
        this.queue_session_key = queue_session_key;
    }

    public long getmPlayBackStart() {
        return mPlayBackStart;
    }

    public void setmPlayBackStart(long mPlayBackStart) {
        this.mPlayBackStart = mPlayBackStart;
    }

    public long getmPlayBackTime() {
        return mPlayBackTime;
    }

    public void setmPlayBackTime(long mPlayBackTime) {
        this.mPlayBackTime = mPlayBackTime;
    }

    public long getmSvrTick() {
        return mSvrTick;
    }

    public void setmSvrTick(long mSvrTick) {
        this.mSvrTick = mSvrTick;
    }

    private final ArrayList<DefnInfo> definitionList = new ArrayList<DefnInfo>();
    private final HashMap<Integer, String> videoDownloadHostMap = new HashMap<Integer, String>();

    public ArrayList<DefnInfo> getDefinitionList() {
        return definitionList;
    }

    public void addDefinition(DefnInfo defn) {
        definitionList.add(defn);
    }

    public void removeDefinition(DefnInfo defn) {
        definitionList.remove(defn);
    }

    public HashMap<Integer, String> getVideoDownloadHostMap() {
        return videoDownloadHostMap;
    }

    public void addVideoDownloadHostItem(int index, String host) {
        videoDownloadHostMap.put(index, host);
    }
}
