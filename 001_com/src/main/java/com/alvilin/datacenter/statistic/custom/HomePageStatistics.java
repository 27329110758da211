/*
 * Tracks the home-page item the user last clicked and turns click and play events into records
 * that are sent through the application backend's session event call. The single shared instance
 * keeps each piece of context in a field: page, item label, label category id, tag, second-level
 * label and program flag. Each value is also written to a SerializeUtils store named
 * "home_page_statistics", and getters fall back to the store when the field is empty. Every record
 * is built by initRecord from the current context, so click methods must run before onPlay for
 * play records to carry the clicked item. onPlay(int) ignores the task id registered through
 * setWeboxLauncherTaskId.
 */
package com.alvilin.datacenter.statistic.custom;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomePageStatistics {

    private static final String TAG = "HomePageStatistics";
    public static final String EMPTY_LABEL = "空白磁贴";

    /**
     * Created by getInstance on first call without locking; every caller shares this one tracker
     * and its state.
     */
    private static HomePageStatistics sInstance;

    private static final int IS_CLICK = 1;
    private static final int NOT_CLICK = 0;
    private static final String HOME_PAGE_STATISTICS = "home_page_statistics";
    private static final String CURRENT_PAGE = "current_page";
    private static final String CURRENT_LABEL = "current_label";
    private static final String CURRENT_TAG = "current_tag";
    private static final String CURRENT_LABEL_CATEGORY_ID = "current_label_category_id";
    private static final String SECOND_LABEL = "second_label";
    private static final int IS_PLAY = 1;
    private static final int NOT_PLAY = 0;
    private static final String IS_PROGRAM_LABEL = "is_program_label";

    // 当前第二级标签名称
    private String mSecondLabel;

    // 当前点击的item
    private String mCurrLabel;
    // 当前点击的标签类型
    private int mCurrLabelCategoryId = 0;
    // 当前点击的item的page
    private String mCurrPage;
    // 当前点击的普通tag的名称
    private String mCurrTag;
    /**
     * Zero doubles as "unset": getCurrLabelCategoryId treats a zero field as a cue to read the
     * store, and resetting writes zero to both places.
     */
    private static final int INVALID_LABEL_CATEGORY_ID = 0;
    // 与此任务id相同的播放事件不做统计
    private int mWeboxLauncherTaskId = -1;
    /**
     * -1 means no launcher task is registered; resetAll restores it, so after a reset onPlay(-1)
     * is still skipped.
     */
    private static final int INVALID_TASK_ID = -1;
    // 当前点击的是否为节目
    private boolean mIsProgramLabel = false;

    /**
     * Static, so the one store named by HOME_PAGE_STATISTICS backs the shared state; getFile
     * creates it on first use.
     */
    private static SerializeUtils sFile;

    private HomePageStatistics() {
    }

    /**
     * Builds the generic item record: the session id is "label" followed by the current time, then
     * if_click and if_play as 1/0 flags, e.g. a click gives if_click=1 and if_play=0.
     */
    private HashMap<String, Object> createLabelRecord(int isClick, int isPlay) {
        String uniqueId = LogHelper.newBuilder("label").append(TimeService.getTime()).toString();
        HashMap<String, Object> record = initRecord(uniqueId, "5631d37ea3107987ddb6763f");
        record.put("if_click", isClick);
        record.put("if_play", isPlay);
        return record;
    }

    /**
     * Reuses the tag record, so it returns null when no current tag is set; tag_click carries the
     * click flag while if_click stays 0, and category is overwritten with the given label instead
     * of the current tag.
     */
    private HashMap<String, Object> createNoProgramTagRecord(String label, int isClick) {
        HashMap<String, Object> record = createTagRecord(NOT_CLICK, NOT_PLAY);
        if (record != null) {
            record.put("tag_click", isClick);
            record.put("category", label);
        }
        return record;
    }

    /**
     * Returns null when no item label is known, which makes uploadRecord skip the event.
     */
    private HashMap<String, Object> createProgramLabelRecord(int isClick, int isPlay) {
        if (StringUtil.isEmpty(getCurrItemLabel())) {
            return null;
        }
        String uniqueId = LogHelper.newBuilder("programLabel").append(TimeService.getTime()).toString();
        HashMap<String, Object> record = initRecord(uniqueId, "56387a80a3107987ddb6765b");
        record.put("if_click", isClick);
        record.put("if_play", isPlay);
        return record;
    }

    /**
     * Same null rule as the program record; the second-level label is added on top of the base
     * fields.
     */
    private HashMap<String, Object> createSecondLabelRecord(int isClick, int isPlay) {
        if (StringUtil.isEmpty(getCurrItemLabel())) {
            return null;
        }
        String uniqueId = LogHelper.newBuilder("SecondLabel").append(TimeService.getTime()).toString();
        HashMap<String, Object> record = initRecord(uniqueId, "568e238fa310cbe2a4103ccb");
        record.put("second_label", getSecondLabel());
        record.put("if_click", isClick);
        record.put("if_play", isPlay);
        return record;
    }

    /**
     * Keyed on the current tag rather than the item label: with no tag stored there is nothing to
     * report and null is returned.
     */
    private HashMap<String, Object> createTagRecord(int isClick, int isPlay) {
        if (StringUtil.isEmpty(getCurrTag())) {
            return null;
        }
        String uniqueId = LogHelper.newBuilder("Tag").append(TimeService.getTime()).toString();
        HashMap<String, Object> record = initRecord(uniqueId, "5652def6a310d72cf78f01b0");
        record.put("category", getCurrTag());
        record.put("if_click", isClick);
        record.put("if_play", isPlay);
        return record;
    }

    /**
     * The loaded value is cached, but a stored zero leaves the field at zero, so the store is read
     * again on the next call.
     */
    private int getCurrLabelCategoryId() {
        if (mCurrLabelCategoryId == INVALID_LABEL_CATEGORY_ID) {
            mCurrLabelCategoryId = getFile().readInt(CURRENT_LABEL_CATEGORY_ID,
                    INVALID_LABEL_CATEGORY_ID);
        }
        return mCurrLabelCategoryId;
    }

    /**
     * Unlike getCurrTag, the value read from the store is not cached, so an empty field means a
     * store read on every call.
     */
    private String getCurrPage() {
        if (StringUtil.isNotEmpty(mCurrPage)) {
            return mCurrPage;
        }
        return getFile().read(CURRENT_PAGE, String.class);
    }

    /**
     * Caches the stored tag into the field; after resetCurrTag the field is null and the store
     * holds an empty string.
     */
    private String getCurrTag() {
        if (StringUtil.isEmpty(mCurrTag)) {
            mCurrTag = getFile().read(CURRENT_TAG, String.class);
        }
        return mCurrTag;
    }

    private SerializeUtils getFile() {
        if (sFile == null) {
            sFile = new SerializeUtils(HOME_PAGE_STATISTICS);
        }
        return sFile;
    }

    public static HomePageStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new HomePageStatistics();
        }

        return sInstance;
    }

    /**
     * Every record type starts here, so page, label and label_category_id reflect the latest
     * stored click even for play events.
     */
    private HashMap<String, Object> initRecord(String sessionId, String statId) {
        HashMap<String, Object> record = new HashMap<String, Object>();
        record.put("session_id", sessionId);
        record.put("stat_id", statId);
        record.put("page", getCurrPage());
        record.put("label", getCurrItemLabel());
        record.put("label_category_id", getCurrLabelCategoryId());
        StatisticUtils.appendBasicInfo(record);
        return record;
    }

    private boolean isSecondLabelProgram() {
        return StringUtil.isNotEmpty(getSecondLabel());
    }

    private boolean isTagProgram() {
        return StringUtil.isNotEmpty(getCurrTag());
    }

    private boolean readProgramItemFlag() {
        return getFile().readBoolean(IS_PROGRAM_LABEL, false);
    }

    /**
     * Each reset clears the field and writes the empty value to the store, so the getter's store
     * fallback cannot bring the old value back.
     */
    private void resetCurrItemLabel() {
        mCurrLabel = "";
        getFile().write(CURRENT_LABEL, "");
    }

    private void resetCurrLabelCategoryId() {
        mCurrLabelCategoryId = INVALID_LABEL_CATEGORY_ID;
        getFile().writeInt(CURRENT_LABEL_CATEGORY_ID, INVALID_LABEL_CATEGORY_ID);
    }

    private void resetCurrPage() {
        mCurrPage = "";
        getFile().write(CURRENT_PAGE, "");
    }

    private void resetProgramItemFlag() {
        mIsProgramLabel = false;
        getFile().writeBoolean(IS_PROGRAM_LABEL, false);
    }

    private void setCurrItemLabel(String label) {
        mCurrLabel = label;
        getFile().write(CURRENT_LABEL, mCurrLabel);
    }

    private void setCurrLabelCategoryId(int categoryId) {
        mCurrLabelCategoryId = categoryId;
        getFile().writeInt(CURRENT_LABEL_CATEGORY_ID, categoryId);
    }

    private void setCurrPage(String page) {
        mCurrPage = page;
        getFile().write(CURRENT_PAGE, page);
    }

    private void setCurrTag(String tag) {
        mCurrTag = tag;
        getFile().write(CURRENT_TAG, mCurrTag);
    }

    private void setSecondLabel(String label) {
        mSecondLabel = label;
        getFile().write(SECOND_LABEL, label);
    }

    /**
     * A null record is dropped quietly; any exception from the backend is printed and swallowed,
     * so a failed upload never reaches the caller.
     */
    private void uploadRecord(HashMap<String, Object> record) {
        if (record != null) {
            try {
                LogUtil.d(TAG, "upload record is >>>> " + record.toString());
                AlvilinApplication.getBackend().onSessionEvent(record);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void writeProgramItemFlag(boolean isProgramItem) {
        getFile().writeBoolean(IS_PROGRAM_LABEL, isProgramItem);
    }

    /**
     * Prefers the in-memory label and falls back to the store when the field is empty.
     */
    public String getCurrItemLabel() {
        return StringUtil.isNotEmpty(mCurrLabel) ? mCurrLabel : getFile().read(CURRENT_LABEL,
                String.class);
    }

    public String getSecondLabel() {
        return StringUtil.isNotEmpty(mSecondLabel) ? mSecondLabel : getFile().read(SECOND_LABEL,
                String.class);
    }

    public void initTag(String tag) {
        mCurrTag = tag;
        getFile().write(CURRENT_TAG, mCurrTag);
    }

    /**
     * Treats a target as a program when its class name ends with "InfoActivity"; e.g.
     * "com.x.VideoInfoActivity" matches and "com.x.InfoActivityHelper" does not. The pattern is
     * compiled on every call.
     */
    public boolean isProgramItem(String className) {
        if (StringUtil.isEmpty(className)) {
            return false;
        }
        Pattern p = Pattern.compile(".*InfoActivity$");
        Matcher m = p.matcher(className);
        return m.matches();
    }

    /**
     * Records a click on a non-item element: only the label changes, so the uploaded record
     * carries the page and category id left by the previous item click.
     */
    public void onClick(String currLabel) {
        setNonItemLabel(currLabel);
        LogUtil.d(TAG, "onClick() : current element is " + getCurrItemLabel());
        statItemClick();
    }

    /**
     * Always sends the plain item play record, then adds program, tag and second-label play
     * records for each context that is still set; all of them can fire on one play.
     */
    public void onPlay() {
        LogUtil.d(TAG, LogHelper.newBuilder("onPlay() : current item page is ").append(getCurrPage())
                .append(", label is ").append(getCurrItemLabel()).toString());
        statItemPlay();
        if (isProgramItem()) {
            statItemProgramPlay();
        }
        if (isTagProgram()) {
            statTagProgramPlay();
        }
        if (isSecondLabelProgram()) {
            statSecondItemPlay();
        }
    }

    /**
     * Leaving the program list drops only the tag, so later plays no longer produce tag play
     * records.
     */
    public void onProgramListExit() {
        resetCurrTag();
    }

    public void onSecondLabelClick(String label) {
        mSecondLabel = label;
        getFile().write(SECOND_LABEL, mSecondLabel);
        LogUtil.d(TAG, "onSecondLabelClick() : current element is " + getSecondLabel());
        statSecondItemClick();
    }

    /**
     * Clears every persisted value and the launcher task id; until this runs, play events keep
     * being attributed to the last clicked item.
     */
    public void resetAll() {
        resetCurrPage();
        resetCurrItemLabel();
        resetCurrTag();
        resetCurrLabelCategoryId();
        resetSecondLabel();
        resetProgramItemFlag();
        mWeboxLauncherTaskId = INVALID_TASK_ID;
    }

    public void resetCurrTag() {
        mCurrTag = null;
        getFile().write(CURRENT_TAG, "");
    }

    public void resetSecondLabel() {
        mSecondLabel = null;
        getFile().write(SECOND_LABEL, "");
    }

    public void setNonItemLabel(String currLabel) {
        mCurrLabel = currLabel;
        getFile().write(CURRENT_LABEL, mCurrLabel);
    }

    /**
     * Plays whose task id equals this one are ignored by onPlay(int); the value lives only in
     * memory and is not written to the store.
     */
    public void setWeboxLauncherTaskId(int taskId) {
        mWeboxLauncherTaskId = taskId;
    }

    /**
     * The headline key receives the page argument, which onClick fills with the item title; x and
     * y are added as given.
     */
    public void statItemClick(String page, int x, int y) {
        HashMap<String, Object> itemRecord = createLabelRecord(IS_CLICK, NOT_PLAY);
        itemRecord.put("headline", page);
        itemRecord.put("x", x);
        itemRecord.put("y", y);
        uploadRecord(itemRecord);
    }

    public void statItemPlay() {
        uploadRecord(createLabelRecord(NOT_CLICK, IS_PLAY));
    }

    // 对于节目item, program label 中的事件
    public void statItemProgramClick() {
        uploadRecord(createProgramLabelRecord(IS_CLICK, NOT_PLAY));
    }

    public void statItemProgramPlay() {
        uploadRecord(createProgramLabelRecord(NOT_CLICK, IS_PLAY));
    }

    public void statNoProgramTagClick(String label) {
        uploadRecord(createNoProgramTagRecord(label, IS_CLICK));
    }

    public void statSecondItemClick() {
        uploadRecord(createSecondLabelRecord(IS_CLICK, NOT_PLAY));
    }

    public void statSecondItemPlay() {
        uploadRecord(createSecondLabelRecord(NOT_CLICK, IS_PLAY));
    }

    /**
     * Sends a tag record whose if_click stays 0 with tag_click set to 1, telling a plain tag click
     * apart from statTagProgramClick, which sets if_click; with no current tag nothing is sent.
     */
    public void statTagClick() {
        LogHelper.appendAndLog(LogHelper.newBuilder("current tag is "), getCurrTag(), TAG);
        HashMap<String, Object> record = createTagRecord(NOT_CLICK, NOT_PLAY);
        if (record != null) {
            record.put("tag_click", IS_CLICK);
        }
        uploadRecord(record);
    }

    public void statTagProgramClick() {
        uploadRecord(createTagRecord(IS_CLICK, NOT_PLAY));
    }

    public void statTagProgramPlay() {
        uploadRecord(createTagRecord(NOT_CLICK, IS_PLAY));
    }

    /**
     * Order matters: page, label and a zero category id are stored first so the click record built
     * by statItemClick reads them through initRecord.
     */
    public void onClick(String page, String currItemTitle, String currItemLabel, int x, int y,
            String targetActivityClass) {
        setCurrPage(page);
        setCurrItemLabel(currItemLabel);
        setCurrLabelCategoryId(INVALID_LABEL_CATEGORY_ID);

        LogUtil.d(TAG, LogHelper.newBuilder("onClick() : current item page is ").append(getCurrPage())
                .append(", label is ").append(getCurrItemLabel()).toString());

        statItemClick(currItemTitle, x, y);

        // This is set after the plain click record is built. The persisted flag is written on
        // every click, so it always matches the latest clicked item.
        mIsProgramLabel = isProgramItem(targetActivityClass);
        writeProgramItemFlag(mIsProgramLabel);

        // 节目类item额外统计，并记录节目标记
        if (isProgramItem()) {
            // The program click record reuses the label just stored and is skipped when that label
            // is empty.
            statItemProgramClick();
            writeProgramItemFlag(true);
        }
    }

    /**
     * True when the field or the stored flag is set, so a play still counts as a program play when
     * only the stored flag remains.
     */
    private boolean isProgramItem() {
        return mIsProgramLabel || readProgramItemFlag();
    }

    public void statItemClick() {
        uploadRecord(createLabelRecord(IS_CLICK, NOT_PLAY));
    }

    /**
     * Example: after setWeboxLauncherTaskId(12), onPlay(12) returns without any record while
     * onPlay(13) goes through onPlay().
     */
    public void onPlay(int taskId) {
        if (taskId == mWeboxLauncherTaskId) {
            return;
        }
        onPlay();
    }
}
