/*
 * Builds and uploads usage-statistics records for clicks and plays on main-page labels, main-page
 * video labels, program-list tags and program play entries. Click handlers upload a record at once
 * and cache the clicked item or tag, and onPlay later reads those caches to upload the matching
 * play records. Every record starts from initBasicRecord, which adds a timestamped session_id, the
 * stat_id and shared basic info, and all uploads pass through uploadRecord. The play-entry record
 * is one map kept across a playback: it is uploaded as a temporary session, re-uploaded with each
 * duration update from onPlayLive, and uploaded once more as the session end by onPlayEnd.
 */
package com.alvilin.datacenter.statistic.custom;

import android.os.Bundle;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.model.ItemData;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为统计
 */
public class UserActionRecorder {

    private static final String TAG = "UserActionRecord";

    /**
     * Bundle key written by setProgramEntry so the entry label can travel with an intent to the
     * playing screen.
     */
    public static final String EXTRA_PROGRAM_ENTRY = "intent.extra.recorder.entry";

    public static final String PROGRAM_ENTRY_HISTORY = "观看历史";
    public static final String PROGRAM_ENTRY_QEYY = "企鹅影院";
    public static final String PROGRAM_ENTRY_RANKING = "排行榜";
    public static final String PROGRAM_ENTRY_DJJC = "鼎级剧场";
    public static final String PROGRAM_ENTRY_SEARCH = "搜索";
    public static final String PROGRAM_ENTRY_SPECIAL_SUBJECT = "专题";
    public static final String PROGRAM_ENTRY_PROGRAM_DETAIL_RECOMMEND = "大家都在看";
    public static final String PROGRAM_ENTRY_PROGRAM_DETAIL_ACTORS = "演员关联";
    public static final String PROGRAM_ENTRY_PROGRAM_LIST_FIRST_20 = "列表前20";
    public static final String PROGRAM_ENTRY_PROGRAM_LIST_OTHER = "列表其他";
    public static final String PROGRAM_ENTRY_PROGRAM_LIST_RECOMMEND = "列表推荐位";
    public static final String PROGRAM_ENTRY_HOT_RECOMMEND = "热门";
    public static final String PROGRAM_ENTRY_FILTER = "筛选";

    /**
     * Last clicked main-page label, kept so onPlay can report a play for it and so getPageName and
     * getLabel prefer its values.
     */
    private ItemData mMainPageLabel;
    private ItemData mMainPageVideoLabel;

    /**
     * Program-list label and whitespace-free tag; createProgramListRecord uploads nothing unless
     * both are non-empty.
     */
    private String mProgramListLabel = null;
    private String mProgramListTag = null;

    private String mProgramEntry = null;
    private String mProgramTitle = null;
    private String mLabel = null;
    private String mPageName = null;

    public void statMainPageLabelClick(ItemData data) {
        if (data != null) {
            LogUtil.t(TAG, "onItemClicked data label : " + data.label);
            // Cache before uploading so a later onPlay can report the play for this same item.
            mMainPageLabel = data;
            uploadRecord(createLabelRecord(data, CLICK, NOT_PLAY));
        }
    }

    public void statMainPageLabelPlay() {
        LogUtil.t(TAG, "onItemPlay data cache : " + mMainPageLabel);
        if (mMainPageLabel != null) {
            LogUtil.t(TAG, "onItemPlay data cache label :" + mMainPageLabel.label);
            // Uses the cached item, so a play is reported only after a click and before
            // resetMainPageLabel.
            uploadRecord(createLabelRecord(mMainPageLabel, NOT_CLICK, PLAY));
        }
    }

    public void onMainPageVideoLabelClick(ItemData data) {
        if (data != null) {
            mMainPageVideoLabel = data;
            uploadRecord(createVideoLabelClickRecord(mMainPageVideoLabel));
        }
    }

    public void statMainPageVideoLabelPlay() {
        // Reports a play for the item cached by onMainPageVideoLabelClick; nothing is uploaded if
        // none was cached.
        statMainPageVideoLabelPlay(mMainPageVideoLabel);
    }

    public void statMainPageVideoLabelPlay(ItemData data) {
        LogUtil.t(TAG, "onVideoItemPlay data cache : " + data);
        if (data != null) {
            LogUtil.t(TAG, "onVideoItemPlay data cache label :" + data.label);
            uploadRecord(createVideoLabelPlayRecord(data));
        }
    }

    public void statMainPageLabelClickAndPlay(ItemData data) {
        if (data != null) {
            uploadRecord(createVideoLabelClickAndPlayRecord(data));
        }
    }

    public void resetMainPageLabel() {
        // Clearing both caches stops later onPlay calls from reporting plays for labels the user
        // has left.
        mMainPageLabel = null;
        mMainPageVideoLabel = null;
    }

    private static final int CLICK = 1;
    private static final int NOT_CLICK = 0;
    private static final int PLAY = 1;
    private static final int NOT_PLAY = 0;

    private static final String MAIN_PAGE_LABEL_RECORD_TYPE = "MainPageItemUse";

    private static final String MAIN_PAGE_VIDEO_LABEL_RECORD_TYPE = "MainPageVideoItemPlay";

    private Map createLabelRecord(ItemData data, int ifClick, int ifPlay) {
        HashMap<String, Object> record = null;
        // Negative flags or a null item give a null record, which uploadRecord skips.
        if (data == null || ifClick < 0 || ifPlay < 0) {
            LogUtil.e(TAG, "invalid session data");
        } else {
            record = initBasicRecord(MAIN_PAGE_LABEL_RECORD_TYPE, "5631d37ea3107987ddb6763f");
            // Label, page and the click/play flags are added only when the item has a non-empty
            // label.
            if (null != record && !StringUtil.isEmptyString(data.label)) {
                record.put("label", data.label);
                record.put("page", data.pageName);
                record.put("if_click", ifClick);
                record.put("if_play", ifPlay);
            }
        }
        return record;
    }

    /**
     * Shared base for the three video-label records; each caller adds only its own if_click and/or
     * if_play flags.
     */
    private HashMap<String, Object> createVideoLabelBaseRecord(ItemData data) {
        HashMap<String, Object> record = null;
        if (null == data) {
            LogUtil.e(TAG, "invalid session data");
        } else {
            record = initBasicRecord(MAIN_PAGE_VIDEO_LABEL_RECORD_TYPE, "56387a80a3107987ddb6765b");
            if (null != record && !StringUtil.isEmptyString(data.label)) {
                record.put("session_type", MAIN_PAGE_VIDEO_LABEL_RECORD_TYPE);
                record.put("label", data.label);
                record.put("page", data.pageName);
            }
        }
        return record;
    }

    private HashMap<String, Object> createVideoLabelClickRecord(ItemData data) {
        HashMap<String, Object> record = createVideoLabelBaseRecord(data);
        if (null != record) {
            record.put("if_click", CLICK);
        }
        return record;
    }

    private HashMap<String, Object> createVideoLabelPlayRecord(ItemData data) {
        HashMap<String, Object> record = createVideoLabelBaseRecord(data);
        if (null != record) {
            record.put("if_play", PLAY);
        }
        return record;
    }

    private HashMap<String, Object> createVideoLabelClickAndPlayRecord(ItemData data) {
        HashMap<String, Object> record = createVideoLabelBaseRecord(data);
        if (null != record) {
            record.put("if_click", CLICK);
            record.put("if_play", PLAY);
        }
        return record;
    }

    public void statProgramListTagClick() {
        uploadRecord(createProgramListRecord(CLICK, NOT_PLAY));
    }

    public void updateProgramListTag(String tag) {
        if (!StringUtil.isEmptyString(tag)) {
            // Strips every whitespace character, so a tag "  New  Releases " is stored as
            // "NewReleases".
            mProgramListTag = tag.replaceAll("\\s*", "");
        }
    }

    /**
     * Reached only through onPlay; reports a play for the list label and tag cached by
     * onProgramListTagInit and updateProgramListTag.
     */
    private void statProgramListTagPlay() {
        uploadRecord(createProgramListRecord(NOT_CLICK, PLAY));
    }

    public void onProgramListTagInit(String label, String tag) {
        // Both values must be non-empty; otherwise the previous label and tag are kept unchanged.
        if (!StringUtil.isEmptyString(label) && !StringUtil.isEmptyString(tag)) {
            mProgramListTag = tag.replaceAll("\\s*", "");
            mProgramListLabel = label;
        }
    }

    public void onProgramListExit() {
        mProgramListLabel = null;
        mProgramListTag = null;
    }

    private Map createProgramListRecord(int ifClick, int ifPlay) {
        LogUtil.v(TAG, "program list category is " + mProgramListLabel + ", tag is " + mProgramListTag);
        HashMap<String, Object> record = null;
        // Returning null here makes uploadRecord skip the upload when the user is not in a program
        // list.
        if (StringUtil.isEmptyString(mProgramListLabel) || StringUtil.isEmptyString(mProgramListTag)) {
            return record;
        }
        record = initBasicRecord("programList", "5652def6a310d72cf78f01b0");
        if (null != record) {
            record.put("label", mProgramListLabel);
            record.put("category", mProgramListTag);
            record.put("if_click", ifClick);
            record.put("if_play", ifPlay);
        }
        return record;
    }

    /**
     * Play-entry record shared by statPlayEntry, onPlayLive and onPlayEnd; reusing one map keeps
     * the same session_id across the temporary and end uploads.
     */
    private HashMap<String, Object> mPlayEntryRecord;

    private void statPlayEntry() {
        createPlayEntryRecord();
        uploadRecord(mPlayEntryRecord);
    }

    private void createPlayEntryRecord() {
        // Needs both the entry and the title set by getProgramEntry; otherwise no new record is
        // built.
        if (StringUtil.isEmptyString(mProgramEntry) || StringUtil.isEmptyString(mProgramTitle)) {
            return;
        }
        HashMap<String, Object> record = initBasicRecord("playEntry",
                "562753b0a310e8b57f57cb54");
        if (record != null) {
            record.put("page", getPageName());
            record.put("label", getLabel());
            record.put("entrance_type", mProgramEntry);
            record.put("program_title", mProgramTitle);
            record.put("if_play", PLAY);
            // 默认只传临时日志，结束日志需要动态设置
            record.put("event_type", "event_session_temp");
            record.put("playback_duration", 0L);
            record.put("time_stamp", SystemUtil.currentTimeMillis());
            mPlayEntryRecord = record;
        }
    }

    /**
     * Returns an empty Bundle when the entry is empty, so callers can always attach the result.
     */
    public Bundle setProgramEntry(String pEntry) {
        Bundle bundle = new Bundle();
        if (!StringUtil.isEmptyString(pEntry)) {
            bundle.putString(EXTRA_PROGRAM_ENTRY, pEntry);
        }
        return bundle;
    }

    /**
     * Stores the entry and title for the next createPlayEntryRecord; it returns nothing.
     */
    public void getProgramEntry(String programEntry, String pTitle) {
        LogUtil.i(TAG, "getProgramEntry : " + programEntry + " programTitle : " + pTitle);
        mProgramEntry = programEntry;
        mProgramTitle = pTitle;
    }

    public void updateLabelAndPageName(String label, String pageName) {
        mLabel = label;
        mPageName = pageName;
    }

    public void onPlayLive(long duration) {
        // Each call overwrites playback_duration and uploads the same map again with event_type
        // still temporary.
        if (mPlayEntryRecord != null) {
            mPlayEntryRecord.put("playback_duration", duration);
            uploadRecord(mPlayEntryRecord);
        }
    }

    public void onPlayEnd() {
        if (mPlayEntryRecord != null) {
            // Marks the session ended, uploads it, then drops the record so later duration updates
            // are ignored.
            mPlayEntryRecord.put("event_type", "event_session_end");
            uploadRecord(mPlayEntryRecord);
            mPlayEntryRecord = null;
        }
    }

    private static void uploadRecord(Map record) {
        // Backend failures are printed and swallowed so statistics never break the calling UI
        // flow.
        try {
            if (null != record) {
                LogUtil.v(TAG, "record is " + record);
                AlvilinApplication.getBackendService().recordEvent(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static HashMap<String, Object> initBasicRecord(String session, String statId) {
        HashMap<String, Object> record = null;
        // A null statId yields null; a null session falls back to statId, so session "playEntry"
        // at time 12345 gives session_id "playEntry12345".
        if (statId != null) {
            if (session == null) {
                session = statId;
            }
            record = new HashMap<String, Object>();
            record.put("session_id", session + SystemUtil.currentTimeMillis());
            record.put("stat_id", statId);
            StatisticUtils.appendBasicInfo(record);
        }
        return record;
    }

    public void onPlay() {
        // Runs all four play reports; each one skips itself when its cached data is missing.
        statMainPageLabelPlay();
        statMainPageVideoLabelPlay();
        statProgramListTagPlay();
        statPlayEntry();
    }

    public void onSwitchProgram() {
        onPlay();
    }

    public static void onSwitchChannel(Channel channel) {
        uploadRecord(createLunboRecord());
    }

    private static HashMap<String, Object> createLunboRecord() {
        HashMap<String, Object> record = UserActionRecorder.initBasicRecord("lunbo",
                "5631d37ea3107987ddb6763f");
        if (null != record) {
            record.put("label", "轮播");
            record.put("page", "影视");
            record.put("if_click", NOT_CLICK);
            record.put("if_play", PLAY);
        }
        return record;
    }

    private String getPageName() {
        // The cached main-page label wins over the page name set by updateLabelAndPageName.
        return mMainPageLabel != null ? mMainPageLabel.pageName : mPageName;
    }

    private String getLabel() {
        return mMainPageLabel != null ? mMainPageLabel.label : mLabel;
    }
}
