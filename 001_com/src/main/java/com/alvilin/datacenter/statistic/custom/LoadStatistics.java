/*
 * Collects timestamped video-loading events for one playback, splits the elapsed time into three
 * stages (source parsing, local proxy parsing, stream preparing) and reports it through a
 * key-value record. Event methods, called directly or through onLoadStateChange, push steps onto a
 * stack. Prepared, error, exit and switch events call parseLoadResult, which pops steps newest
 * first, takes the load state from the newest one, gives each gap between neighbouring events to a
 * stage and appends a JSON summary to the record's load_info field. The record is then sent
 * through the backend service. Ending a session drops the record and all step data, while an error
 * clears only steps and durations, so the same record keeps collecting. Subclasses supply the
 * record, the log tag and the current decoder type.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * @Description: 视频加载数据统计基类
 */
public abstract class LoadStatistics {

    /**
     * Report fields for the current session, filled by the subclass's initRecord; while it is
     * null, addField, getField and uploadRecord do nothing, and resetWhenLoadEnd sets it back to
     * null.
     */
    protected HashMap<String, Object> mRecord;
    protected boolean mIsUrlEventEnd = false; // 一次播放流程结束

    //视频加载的不同阶段
    public static final int INVALID_STAGE = -1;
    /**
     * Stage codes double as switch labels in calStageDuration and getLoadStage, and INVALID_STAGE
     * means no stage was found.
     */
    public static final int STAGE_SOURCE_PARSING = 0;
    public static final int STAGE_LOCAL_PARSING = 1;
    public static final int STAGE_URL_PREPARING = 2;
    public static final String STAGE_SOURCE_PARSE_STR = "源地址解析";
    public static final String STAGE_LOCAL_PARSE_STR = "本地代理地址解析";
    public static final String STAGE_URL_PREPARE_STR = "取流加载";
    public static final String STAGE_NONE_STR = "无阶段";

    // 视频解码类型
    public static final long DEFAULT_SOURCE_PARSE_DURATION_IN_AD = 1000L;//前贴广告播放时添加固定一段时长1s
    /**
     * Keyed by the same values getDecoder returns; parseAbnormalStep treats 1 (hardware) and 0
     * (software) differently when an error follows url_set_to_player.
     */
    public static HashMap<Integer, String> DECODER_TYPE = new HashMap();
    static {
        DECODER_TYPE.put(1, "硬解");
        DECODER_TYPE.put(0, "软解");
    }

    //视频加载结果
    public static final String LOAD_STATE_SUCCESS = "成功";
    public static final String LOAD_STATE_ERROR = "失败";
    public static final String LOAD_STATE_EXIT = "退出";
    public static final String LOAD_STATE_SWITCH = "切换";
    public static final String LOAD_STATE_RECONNECT_MANUAL = "手动重连";
    public static final String LOAD_STATE_UNKNOWN = "未知";
    /**
     * A gap outside the range 0 to 600000 is replaced by INVALID_DURATION (0), so it adds nothing
     * to any stage total.
     */
    public static final long URL_LOAD_DURATION_UP_LIMIT = 10*60*1000;
    public static final long URL_LOAD_DURATION_DOWN_LIMIT = 0;
    public static final long INVALID_DURATION = 0;
    public static final int USE_MEDIA_CACHE = 1;
    public static final int NOT_USE_MEDIA_CACHE = 0;
    public static final int HAS_PLAY_AD = 1; //播放过前贴广告
    public static final int NOT_PLAY_AD = 0;

    /**
     * parseLoadState overwrites this before addLoadResult reads it, so the empty string that
     * resetDuration leaves here never reaches a report.
     */
    protected String mLoadState = LOAD_STATE_UNKNOWN;
    /**
     * Only the first valid stage met while unwinding is kept here; because steps are read newest
     * first, that is the stage of the last interval before the final event.
     */
    protected int mFinalStage = INVALID_STAGE; //最终保存的流程阶段
    protected long mUrlSourceParseDuration = 0; //源地址解析用时
    protected long mUrlLocalParseDuration = 0; //本地代理地址解析用时
    protected long mUrlPrepareDuration = 0; //取流准备用时
    /**
     * Newest step on top; parseLoadResult empties it by popping, so each step is counted in only
     * one report.
     */
    protected Stack<Step> mLoadSteps = new Stack(); //取流的完整事件流程
    protected String mRealPlaySource; //真实要播放的视频播放地址（用于统计视频加载流程）

    /**
     * One event name with the timestamp given by the caller; the timestamp is stored as given, not
     * taken from a clock.
     */
    class Step {
        String name;
        long time;

        Step(String n, long t) {
            name = n;
            time = t;
        }

        @Override
        public String toString() {
            return "{ " +
                    name +", " + time +
                    " }\n";
        }
    }

    /**
     * 初始化数据
     */
    public LoadStatistics init() {
        // Steps, durations and mRecord are left untouched, so a new session also needs initRecord
        // or a reset to start clean; returns this so calls can be chained.
        mRealPlaySource = null;
        setUrlEventEnd(false);
        return this;
    }

    /**
     * 初始化上报记录
     */
    abstract void initRecord(Object extra);

    abstract String getTag();

    abstract int getDecoder();

    protected void setUrlEventEnd(boolean value) {
        mIsUrlEventEnd = value;
    }

    protected boolean isUrlEventEnd() {
        return mIsUrlEventEnd;
    }

    /**
     * 统计流程事件：视频源传入播放器
     * @param setTime 传入播放器时间点
     */
    public void onUrlSetToPlayer(long setTime) {
        LogUtil.d(getTag(),"onUrlSetToPlayer: setTime is " + setTime);
        addStep(buildStep("url_set_to_player", setTime));
    }

    /**
     * 统计流程事件：源地址解析
     * @param endTime 解析结束时间点
     */
    public void onUrlSourceParsed(long endTime){
        LogUtil.d(getTag(), "onUrlSourceParsed, endTime = " + endTime);
        addStep(buildStep("url_source_parsed", endTime));
    }

    /**
     * 统计流程事件：本地服务代理地址解析完毕，可以播放视频
     * @param endTime 解析结束时间点
     */
    public void onUrlLocalParsed(long endTime) {
        LogUtil.d(getTag(), "onUrlLocalParsed, endTime = " + endTime);
        addStep(buildStep("url_local_parsed", endTime));
    }

    /**
     * 统计流程事件：视频播放器准备就绪
     * @param endTime 准备完毕时间点
     */
    public void onUrlPrepared(long endTime) {
        LogUtil.d(getTag(), "onUrlPrepared, endTime = " + endTime);
        addStep(buildStep("url_prepared", endTime));
        // Reaching the prepared state finishes the flow: the step just pushed becomes the newest
        // one and marks the load as a success.
        onUrlEventEnd();
    }

    /**
     * 统计流程事件：视频播放错误
     * @param errorTime 错误时间点
     */
    public void onUrlEventError(long errorTime) {
        LogUtil.d(getTag(), "onUrlEventError, errorTime = " + errorTime);
        addStep(buildStep("url_error", errorTime));
        // The error is reported at once, then only steps and durations are cleared; mRecord is
        // kept, so later events in the same session go into the same record, and load_info keeps
        // the entries appended so far.
        parseLoadResult();
        uploadRecord(); //每次错误立即上报
        resetInOneLoad();
    }

    /**
     * 统计流程事件：播放前贴广告
     * @param preparedTime 准备完毕时间点
     */
    public void onUrlAdPrepared(long preparedTime) {
        LogUtil.d(getTag(), "onUrlAdPrepared, preparedTime = " + preparedTime);
        addField("url_pre_ad_play", HAS_PLAY_AD);
        // Everything recorded before the pre-roll ad is dropped so that ad time is not counted as
        // loading time.
        clearSteps(); //去除广告耗时
    }

    /**
     * 统计流程事件：前贴广告播放完成
     * @param completeTime 完成时间点
     */
    public void onUrlAdCompleted(long completeTime) {
        LogUtil.d(getTag(), "onUrlAdPrepared, completeTime = " + completeTime);
        clearSteps(); //去除广告耗时
        // Loading is measured again from the moment the ad ends, and the fixed 1000 is placed in
        // the source-parse total; later intervals are added to it until resetDuration clears it.
        addStep(buildStep("url_set_to_player", completeTime));
        mUrlSourceParseDuration = DEFAULT_SOURCE_PARSE_DURATION_IN_AD;
    }

    /**
     * 统计流程事件：播放前贴广告失败
     * @param errorTime 错误时间点
     */
    public void onUrlAdError(long errorTime) {
        LogUtil.d(getTag(), "onUrlAdPrepared, errorTime = " + errorTime);
        clearSteps(); //去除广告耗时
        // Unlike onUrlAdCompleted, no fixed source-parse time is added after a failed ad.
        addStep(buildStep("url_set_to_player", errorTime));
    }

    /**
     * 统计流程事件：加载过程中退出流程
     * @param exitTime 退出时间点
     */
    public void onUrlEventExit(long exitTime) {
        LogUtil.d(getTag(), "onUrlEventExit, exitTime = " + exitTime);
        addStep(buildStep("url_exit_load", exitTime));
        onUrlEventEnd();
    }

    /**
     * 统计流程事件：视频源切换
     * @param switchTime 切换时间点
     */
    public void onUrlEventSwitch(long switchTime) {
        LogUtil.d(getTag(), "onUrlEventSwitch, switchTime = " + switchTime);
        addStep(buildStep("url_switch", switchTime));
        onUrlEventEnd();
        // onUrlEventEnd has just uploaded, dropped the record and set the end flag; clearing the
        // flag again marks playback as still running after a source switch.
        setUrlEventEnd(false); //该流程未结束，仅解析加载结果
    }

    /**
     * 统计流程事件：一次播放流程结束
     */
    public void onUrlEventEnd() {
        LogUtil.t(getTag(), "onUrlEventEnd");
        parseLoadResult();
        addField("event_type", "event_session_end");
        uploadRecord();
        setUrlEventEnd(true);
        resetWhenLoadEnd();
    }

    /**
     * 根据不同状态分别统计
     *
     * @return 是否处理了该状态
     */
    public boolean onLoadStateChange(Map state) {
        boolean isDealt = false;
        String currState = (String) state.get("event_type");
        // Throws ClassCastException if event_type is not a String or time_stamp is not a Long; a
        // missing time_stamp is recorded as 0.
        Long persistTime = (Long)state.get("time_stamp");
        long setTime = 0;
        if (null != persistTime) {
            setTime = persistTime;
        }
        LogUtil.t(getTag(), "onLoadStateChange: currState is " + currState);
        if ("url_set_to_player".equals(currState)) {
            onUrlSetToPlayer(setTime);
            isDealt = true;
        } else if ("url_source_parsed".equals(currState)) {
            onUrlSourceParsed(setTime);
            isDealt = true;
        } else if ("url_local_parsed".equals(currState)) {
            onUrlLocalParsed(setTime);
            isDealt = true;
        } else if ("url_error".equals(currState)) {
            onUrlEventError(setTime);
            isDealt = true;
        } else if ("url_pre_ad_prepared".equals(currState)) {
            onUrlAdPrepared(setTime);
            isDealt = true;
        } else if ("url_pre_ad_completed".equals(currState)) {
            onUrlAdCompleted(setTime);
            isDealt = true;
        } else if ("url_pre_ad_error".equals(currState)) {
            onUrlAdError(setTime);
            isDealt = true;
        }
        // Prepared, exit and switch events are not dispatched here, so for them, as for unknown
        // names, this returns false and they must be reported through their own methods.
        return isDealt;
    }

    /**
     * 检测到视频硬解状态变化
     */
    public void onDecoderChange(int decoderType) {
        addField("decoder", decoderType);
    }

    /**
     * 解析取流流程，保存为完整字符串
     */
    protected void parseLoadResult() {
        // The newest step decides the load state; an empty stack means there is nothing to report,
        // and load_info is left unchanged.
        Step currStep = getStep();
        Step prevStep; //上一状态步骤
        int stage; //当前阶段
        if (null == currStep) {
            LogUtil.d(getTag(), "mLoadSteps is empty, cancel parseLoadResult.");
            return;
        }
        parseLoadState(currStep);
        // Walks backwards in time, where prevStep is the later event and currStep the earlier one.
        // Example: set_to_player@100, source_parsed@300, local_parsed@350, prepared@900 gives
        // preparing 550, local parsing 50 and source parsing 200, for a total of 800.
        while (!mLoadSteps.isEmpty()) {
            prevStep = currStep;
            currStep = getStep();
            stage = parseLoadStage(currStep, prevStep);
            calStageDuration(stage, currStep, prevStep);
        }
        addLoadResult();
    }

    private void parseLoadState(Step lastStep) {
        if (isEqual(lastStep.name, "url_prepared")) {
            mLoadState = LOAD_STATE_SUCCESS;
        } else if (isEqual(lastStep.name, "url_error")) {
            mLoadState = LOAD_STATE_ERROR;
        } else if (isEqual(lastStep.name, "url_exit_load")) {
            mLoadState = LOAD_STATE_EXIT;
        } else if (isEqual(lastStep.name, "url_switch")) {
            mLoadState = LOAD_STATE_SWITCH;
        } else if (isEqual(lastStep.name, "url_reconnect_manual")) {
            mLoadState = LOAD_STATE_RECONNECT_MANUAL;
        } else {
            mLoadState = LOAD_STATE_UNKNOWN;
        }
    }

    /**
     * Names the stage that ended at prevStep, the later of the two events. After url_prepared the
     * stage stays STAGE_URL_PREPARING. After an error, exit, switch or manual reconnect, the
     * earlier event decides the stage. Any other later event, such as url_set_to_player, gives
     * INVALID_STAGE and no time is counted.
     */
    protected int parseLoadStage(Step currStep, Step prevStep) {
        int currStage = STAGE_URL_PREPARING;
        // A gap ending at url_source_parsed counts as source parsing unless the earlier event is
        // url_local_parsed, in which case it keeps the preparing default.
        if (isEqual(prevStep.name, "url_source_parsed")) {
            if (!isEqual(currStep.name, "url_local_parsed")) {
                currStage = STAGE_SOURCE_PARSING;
            }
        } else if (isEqual(prevStep.name, "url_local_parsed")) {
            currStage = STAGE_LOCAL_PARSING;
        } else if (!isEqual(prevStep.name, "url_prepared")) {
            if (isEqual(prevStep.name, "url_error")
                    || isEqual(prevStep.name, "url_exit_load")
                    || isEqual(prevStep.name, "url_switch")
                    || isEqual(prevStep.name, "url_reconnect_manual")) {
                currStage = parseAbnormalStep(currStep);
            } else {
                currStage = INVALID_STAGE;
            }
        }
        // Example: unwinding set, source, error yields STAGE_LOCAL_PARSING first, so the report
        // names local parsing as the stage where loading stopped.
        if (mFinalStage == INVALID_STAGE) {
            mFinalStage = currStage;
        }
        LogUtil.d(getTag(), "stage is " +  currStage + ", mFinalStage is " + mFinalStage);
        return currStage;
    }

    /**
     * 异常流程事件归类
     * @param prevStep 前一个事件步骤
     */
    protected int parseAbnormalStep(Step prevStep) {
        // The argument is the event just before the abnormal one, and the stage returned is the
        // one that was running when the flow broke off.
        int currStage = INVALID_STAGE;
        //视频播放错误
        if (isEqual(prevStep.name, "url_set_to_player")) {
            // A decoder value other than 1 or 0 leaves the stage invalid, and that gap is not
            // counted.
            if (this.getDecoder() == 1) {
                //硬解错误
                currStage = STAGE_SOURCE_PARSING;
            } else if (this.getDecoder() == 0) {
                //软解错误
                currStage = STAGE_URL_PREPARING;
            }
        } else if (isEqual(prevStep.name, "url_source_parsed")) {
            currStage = STAGE_LOCAL_PARSING;
        } else if (isEqual(prevStep.name, "url_local_parsed")) {
            currStage = STAGE_URL_PREPARING;
        }
        return currStage;
    }

    /**
     * 计算某个阶段耗时
     * @param currStage 当前阶段
     * @param currStep 当前步骤
     * @param prevStep 上个步骤
     */
    private void calStageDuration(int currStage, Step currStep, Step prevStep) {
        switch (currStage) {
            case STAGE_SOURCE_PARSING:
                // The later time is passed first, so the difference is positive when the
                // timestamps rise in the order the events were pushed.
                mUrlSourceParseDuration += calDuration(prevStep.time, currStep.time);
                break;
            case STAGE_LOCAL_PARSING:
                mUrlLocalParseDuration += calDuration(prevStep.time, currStep.time);
                break;
            case STAGE_URL_PREPARING:
                mUrlPrepareDuration += calDuration(prevStep.time, currStep.time);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one JSON summary and appends it to the JSON array text already held in load_info, so
     * each report in a session adds one entry. If load_info is absent, the local stays null and
     * null is stored. A parse failure, such as text that is not an array, is caught and leaves the
     * field as it was.
     */
    private void addLoadResult() {
        JsonObject loadObj = new JsonObject();
        try {
            loadObj.addProperty("load_state", mLoadState);
            loadObj.addProperty("load_stage", getLoadStage());
            loadObj.addProperty("source_parse_duration", mUrlSourceParseDuration);
            loadObj.addProperty("local_parse_duration", mUrlLocalParseDuration);
            loadObj.addProperty("prepare_duration", mUrlPrepareDuration);
            loadObj.addProperty("total_duration", getUrlLoadTotalDuration());
            String loadDetail = (String) this.getField("load_info");
            if (null != loadDetail) {
                JsonParser jsonParser = new JsonParser();
                JsonArray loadArray;
                loadArray = jsonParser.parse(loadDetail).getAsJsonArray();
                loadArray.add(loadObj);
                loadDetail = loadArray.toString();
            }
            LogUtil.d(getTag(), "loadResult is " + loadDetail);
            addField("load_info", loadDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps mFinalStage to the text written to load_stage; INVALID_STAGE and any other value give
     * STAGE_NONE_STR.
     */
    private String getLoadStage() {
        String loadStage = STAGE_NONE_STR;
        switch (mFinalStage) {
            case STAGE_SOURCE_PARSING:
                loadStage = STAGE_SOURCE_PARSE_STR;
                break;
            case STAGE_LOCAL_PARSING:
                loadStage = STAGE_LOCAL_PARSE_STR;
                break;
            case STAGE_URL_PREPARING:
                loadStage = STAGE_URL_PREPARE_STR;
                break;
        }
        return loadStage;
    }

    /**
     * 计算任意两个时间戳相差的时间长度
     *
     * @param currTime 后一个时间戳
     * @param lastTime 前一个时间戳
     *
     * @return 差值在有效范围内则返回差值；
     *          否则返回无效值
     */
    protected long calDuration(long currTime, long lastTime) {
        // Example: 900 - 350 = 550 passes the check; 350 - 900 = -550 falls below the lower limit
        // and comes back as 0.
        long duration = currTime - lastTime;
        LogUtil.d(getTag(), "duration >> " + duration + " = " + currTime + " - " + lastTime);
        return checkDurationValidity(duration);
    }

    private long checkDurationValidity(long duration) {
        if (duration > URL_LOAD_DURATION_UP_LIMIT || duration < URL_LOAD_DURATION_DOWN_LIMIT) {
            return INVALID_DURATION;
        }
        return duration;
    }

    /**
     * 获取视频取流总时长：源地址解析耗时 + 本地代理地址解析耗时 + 取流耗时
     */
    protected long getUrlLoadTotalDuration() {
        // Each part was already limited per interval, but the sum itself is not checked; the ad
        // case starts the source part at 1000.
        return mUrlSourceParseDuration + mUrlLocalParseDuration + mUrlPrepareDuration;
    }

    /**
     * 添加一个字段和对应value
     */
    protected void addField(String field, Object value) {
        // Values written while no record exists are dropped, not queued.
        if (null != mRecord) {
            mRecord.put(field, value);
        }
    }

    /**
     * 获取一个字段对应value
     */
    protected Object getField(String field) {
        return (null != mRecord) ? mRecord.get(field) : null;
    }

    /**
     * 统计上报
     */
    protected void uploadRecord() {
        try {
            if (null != mRecord) {
                // Any exception from the backend call is caught and printed, so a failed upload
                // never stops the event flow; the record is not cleared here.
                AlvilinApplication.getBackendService().reportStat(mRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否使用媒体缓存
     * @param isVideo 是否为视频源
     */
    protected int isUsingMediaCaching(boolean isVideo) {
        boolean isUseMediaCache = false;
        if (isVideo) {
            // Caching counts as used only when the device supports it and the matching setting is
            // on; video and TV sources each have their own pair of checks.
            isUseMediaCache = DeviceCompatibilitySetting.isSupportVideoCaching()
                    && AppSetting.isOpenVideoCaching(ApplicationInfo.sContext);
        } else {
            isUseMediaCache = DeviceCompatibilitySetting.isSupportTvCaching()
                        && AppSetting.isOpenTvCaching(ApplicationInfo.sContext);
        }
        return isUseMediaCache ? USE_MEDIA_CACHE : NOT_USE_MEDIA_CACHE;
    }

    /**
     * 每次播放流程结束时重置数据
     */
    protected void resetWhenLoadEnd() {
        resetInOneLoad();
        // With the record gone, further events still push steps but write no fields until the
        // subclass's initRecord runs again.
        mRecord = null;
    }

    /**
     * 每次取流流程结束后重置数据
     */
    protected void resetInOneLoad() {
        resetDuration();
        clearSteps();
    }

    /**
     * 重置时长单位参数
     */
    protected void resetDuration() {
        mUrlSourceParseDuration = 0;
        mUrlLocalParseDuration = 0;
        mUrlPrepareDuration = 0;
        mFinalStage = INVALID_STAGE;
        // Stage and state are reset along with the durations so the next parse starts with no
        // final stage already chosen.
        mLoadState = "";
    }

    protected Step buildStep(String currState, long persistTime) {
        Step s = new Step(currState, persistTime);
        LogUtil.d(getTag(), "[buildStep] " + s.toString());
        return s;
    }

    protected void addStep(Step step) {
        if (null != mLoadSteps && null != step) {
            // A null step is ignored, so a failed buildStep cannot corrupt the stack.
            mLoadSteps.push(step);
            LogUtil.d(getTag(), "[addStep] " + step.toString());
        }
    }

    protected Step getStep() {
        if (null != mLoadSteps && !mLoadSteps.isEmpty()) {
            // Returns null on an empty stack instead of throwing, which parseLoadResult uses as
            // its stop signal.
            return mLoadSteps.pop();
        }
        return null;
    }

    protected void clearSteps() {
        if (null != mLoadSteps) {
            mLoadSteps.clear();
        }
    }

    /**
     * All event-name comparisons go through StringUtil.isEquals, so the step names are matched the
     * way that helper compares them.
     */
    protected boolean isEqual(String srcStr, String dstStr) {
        return StringUtil.isEquals(srcStr, dstStr);
    }
}
