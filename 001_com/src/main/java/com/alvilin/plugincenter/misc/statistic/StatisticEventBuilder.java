/*
 * Assembles analytics events as StatisticEvent maps from string keys to values. createBaseParams
 * fills in device, version, channel, time and location fields plus an event id from nextEventId.
 * Each public builder starts from it, directly or through buildPage or a private base builder,
 * then adds the page title, the stat and cid keys and show or click flags. nextEventId keeps the
 * install flag and a running count in static fields guarded by lock, loading them from preferences
 * while they are unset. saveEventCount writes both back to the same preferences file.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;
import shared.util.text.helper.LogHelper;

import java.util.HashMap;

public class StatisticEventBuilder {
    /**
     * Guards installFlag and eventCount while nextEventId reads, loads and increments them.
     */
    private static final Object lock = new Object();
    /**
     * Background handler that gets message 1 after each id is issued or a save is requested; it is
     * built once in the static block from the work thread's looper.
     */
    private static final Handler handler;

    /**
     * Running event number for this install; it stays 0 until nextEventId first loads it from
     * preferences, then goes up by one per event.
     */
    static long eventCount;
    /**
     * Prefix shared by every id of this install; taken from preferences or, when none is stored,
     * the current time in milliseconds as a string.
     */
    static String installFlag;

    // Persists the install flag and the event count.
    static void saveEventCount() {
        // Only a non-empty flag and a positive count are written, so stored values are never reset
        // to their defaults; any failure is printed and swallowed.
        try {
            SharedPreferences spf = ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", 0);
            if (StringUtil.isNotEmpty(installFlag)) {
                spf.edit().putString("install_flag", installFlag).apply();
            }
            if (eventCount > 0) {
                spf.edit().putLong("count", eventCount).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty title, so buildPageShow then returns null too; sub_title is
     * added only when present.
     */
    public static StatisticEvent<String, Object> buildPage(String title, String subTitle) {
        if (StringUtil.isEmpty(title)) {
            return null;
        } else {
            StatisticEvent<String, Object> base = createBaseParams();
            base.put("title", title);
            if (StringUtil.isNotEmpty(subTitle)) {
                base.put("sub_title", subTitle);
            }
            base.put("cid", "56e174b237fd3d4f5504a1bd");
            return base;
        }
    }

    /** The show event of a page: buildPage's fields under the show cid. */
    public static StatisticEvent<String, Object> buildPageShow(String title, String subTitle) {
        StatisticEvent<String, Object> base = buildPage(title, subTitle);
        if (base != null) {
            base.put("cid", "56e174fe37fd3d4f5504a1be");
            base.put("if_show", Integer.valueOf(1));
        }
        return base;
    }

    /**
     * Unlike buildPage this never returns null: the title is fixed, and sub_title and mark are
     * both optional.
     */
    public static StatisticEvent<String, Object> buildListPage(String subTitle, String mark) {
        StatisticEvent<String, Object> base = createBaseParams();
        base.put("title", "列表页");
        if (StringUtil.isNotEmpty(subTitle)) {
            base.put("sub_title", subTitle);
        }
        if (StringUtil.isNotEmpty(mark)) {
            base.put("mark", mark);
        }
        base.put("cid", "56e174b237fd3d4f5504a1bd");
        return base;
    }

    /**
     * Replaces any pending message 1 with one sent at once, cutting short the three-second delay
     * set by nextEventId.
     */
    public static void scheduleSave() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 0l);
        }
    }

    /**
     * Show session ids end in "_position": with time_stamp 1000 and position 3 the id is the title
     * followed by "1000_3", so each shown slot gets its own session.
     */
    public static StatisticEvent<String, Object> buildStarHomeShow(int position, String pageTitle) {
        StatisticEvent<String, Object> base = createBaseParams();
        base.put("stat_id", "58998272b3a26af3b4d0b43c");
        base.put("session_id", "明星主页" + base.get("time_stamp")+"_"+position);
        base.put("title", "明星主页");
        base.put("sub_title", pageTitle);
        base.put("cid", "56e174fe37fd3d4f5504a1be");
        base.put("if_show",Integer.valueOf(1));
        base.put("if_show_user",base.get("device_id"));
        return base;
    }

    /**
     * This goes through buildPage with a fixed non-empty title, so base is never null. video must
     * be non-null because its fields are read directly. The session id has no position suffix,
     * unlike the show builder.
     */
    public static StatisticEvent<String, Object> buildStarHomeClick(String pageTitle, int position, Video video) {
        StatisticEvent<String, Object> base = buildPage("明星主页", pageTitle);
        base.put("stat_id", "58998272b3a26af3b4d0b43c");
        base.put("session_id", "明星主页" + base.get("time_stamp"));
        base.put("position", Integer.valueOf(position));
        base.put("program_id", video.id);
        base.put("program_title",video.title);
        base.put("program_category_id",video.categoryId);
        base.put("if_click",1);
        base.put("if_click_user",base.get("device_id"));
        return  base;
    }

    /**
     * Same layout as buildStarHomeShow, with searchIndex as the session suffix.
     */
    public static StatisticEvent<String, Object> buildSearchShow(int searchIndex) {
        StatisticEvent<String, Object> base = createBaseParams();
        base.put("stat_id", "5866194ca3107ce2022d3acc");
        base.put("session_id", "搜索" + base.get("time_stamp")+"_"+searchIndex);
        base.put("title", "搜索");
        base.put("sub_title", "搜索");
        base.put("cid", "56e174fe37fd3d4f5504a1be");
        base.put("if_show",Integer.valueOf(1));
        base.put("if_show_user",base.get("device_id"));
        return base;
    }

    /**
     * video must be non-null; the cid comes from buildPage.
     */
    public static StatisticEvent<String, Object> buildSearchClick(Video video) {
        StatisticEvent<String, Object> base = buildPage("搜索", "搜索");
        base.put("stat_id", "5866194ca3107ce2022d3acc");
        base.put("session_id", "搜索" + base.get("time_stamp"));
        base.put("program_id", video.id);
        base.put("program_title",video.title);
        base.put("program_category_id",video.categoryId);
        base.put("if_click",1);
        base.put("if_click_user",base.get("device_id"));
        return base;
    }

    /**
     * Puts the same cid buildPage already set, and adds no if_click_user field, unlike the other
     * click builders.
     */
    public static StatisticEvent<String, Object> buildListPageClick(String title) {
        StatisticEvent<String, Object> basic = buildPage("列表页", title);
        basic.put("stat_id", "58590259a3107ce2022d3abf");
        basic.put("session_id", "列表页" + basic.get("time_stamp"));
        basic.put("cid", "56e174b237fd3d4f5504a1bd");
        basic.put("if_click", Integer.valueOf(1));
        return basic;
    }

    public static StatisticEvent<String, Object> buildListPageShow(String title, int listIndex) {
        StatisticEvent<String, Object> base = createBaseParams();
        base.put("stat_id", "58590259a3107ce2022d3abf");
        base.put("session_id", "列表页" + base.get("time_stamp")+"_"+listIndex);
        base.put("title", "列表页");
        if (StringUtil.isNotEmpty(title)) {
            base.put("sub_title", title);
        }
        base.put("cid", "56e174fe37fd3d4f5504a1be");
        base.put("if_show",Integer.valueOf(1));
        return base;
    }

    // Returns "<installFlag>-<count>" and schedules saving the incremented count.
    private static String nextEventId() {

        // Holding lock across the load and the increment keeps two threads from being given the
        // same number.
        synchronized (lock) {
            // Loaded lazily on first use; the preference read happens inside the lock, so only one
            // thread performs it.
            if (StringUtil.isEmpty(installFlag)) {
                SharedPreferences spf = null;
                try {
                    spf = ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", 0);
                    installFlag = spf.getString("install_flag", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isEmpty(installFlag)) {
                    installFlag = String.valueOf(System.currentTimeMillis());
                }
            }
            // eventCount <= 0 means nothing has been loaded yet. Example: a stored count of 41
            // makes this call return 42, while a missing count reads -1 and restarts at 1.
            if (eventCount <= 0) {
                SharedPreferences spf = null;
                try {
                    spf = ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", 0);
                    eventCount = spf.getLong("count", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eventCount <= 0) {
                    eventCount = 1;
                } else {
                    eventCount++;
                }
            } else {
                eventCount++;
            }
            // Removing message 1 before posting it again with a 3000 ms delay debounces it: a
            // burst of events leaves one pending message, delivered three seconds after the last
            // id.
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000l);
            }
            // Example: flag F and count 42 give "F-42".
            return new StringBuilder().append(installFlag).append("-").append(eventCount).toString();
        }

    }

    /**
     * programInfo must be non-null; the session, cid and flags are added by the click and show
     * builders.
     */
    private static StatisticEvent<String, Object> buildTopicBase(ProgramInfo programInfo) {
        StatisticEvent<String, Object> base = createBaseParams();
        base.put("stat_id", "589d8781b3a26af3b4d0b442");
        base.put("title", "专题页");
        base.put("sub_title", "专题页");
        base.put("program_id", programInfo.programId);
        base.put("program_title", programInfo.title);
        base.put("program_category_id", programInfo.categoryId);
        return base;
    }

    public static StatisticEvent<String, Object> buildTopicClick(ProgramInfo programInfo) {
        StatisticEvent<String, Object> basic = buildTopicBase(programInfo);
        basic.put("session_id", LogHelper.newBuilder("专题页").append(basic.get("time_stamp")).toString());
        basic.put("cid", "56e174b237fd3d4f5504a1bd");
        basic.put("if_click", Integer.valueOf(1));
        basic.put("if_click_user", basic.get("device_id"));
        return basic;
    }

    public static StatisticEvent<String, Object> buildTopicShow(ProgramInfo programInfo, int showIndex) {
        StatisticEvent<String, Object> base = buildTopicBase(programInfo);
        base.put("session_id", LogHelper.newBuilder("专题页").append(base.get("time_stamp")).append("_").append(showIndex).toString());
        base.put("position", Integer.valueOf(showIndex));
        base.put("cid", "56e174fe37fd3d4f5504a1be");
        base.put("if_show", Integer.valueOf(1));
        base.put("if_show_user", base.get("device_id"));
        return base;
    }

    /**
     * The caller's map is merged after title, so it may override title and any base field. cid is
     * put last and always wins. A null map yields null.
     */
    public static StatisticEvent<String, Object> buildDetailPageInfo(HashMap<String, Object> paramsHashMap) {
        if (paramsHashMap != null) {
            StatisticEvent<String, Object> baseParams = createBaseParams();
            baseParams.put("title", "详情页");
            baseParams.putAll(paramsHashMap);
            baseParams.put("cid", "56e1741137fd3d4f5504a1bb");
            return baseParams;
        }
        return null;
    }


    /**
     * Every call takes a new event id from nextEventId, so building an event and then discarding
     * it still advances the count. province, city and isp are left out rather than stored empty.
     */
    public static StatisticEvent<String, Object> createBaseParams() {
        StatisticEvent<String, Object> statisticEvent = new StatisticEvent<>();
        statisticEvent.put("device_id", AlvilinSettingProxy.getInstance().getLocalUuid());
        statisticEvent.put("device_model", Build.MODEL);
        statisticEvent.put("version_code", ApplicationInfo.getVersionCode());
        statisticEvent.put("version_name", ApplicationInfo.getVersionName());
        statisticEvent.put("os_version", Build.VERSION.RELEASE);
        statisticEvent.put("install_channel", SystemUtil.getInstallChannel());
        // This time stamp also feeds the session ids that the show and click builders derive.
        statisticEvent.put("time_stamp", AlvilinSettingProxy.getInstance().currentTimeMillis());
        String province = AlvilinSettingProxy.getInstance().getISPRegion();
        if (StringUtil.isNotEmpty(province)) {
            statisticEvent.put("province", province);
        }
        String city = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_city");
        if (StringUtil.isNotEmpty(city)) {
            statisticEvent.put("city", city);
        }

        String isp = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_isp");
        if (StringUtil.isNotEmpty(isp)) {
            statisticEvent.put("isp", isp);
        }
        statisticEvent.put("event_count", nextEventId());
        return statisticEvent;
    }

    static {
        // Runs once when the class loads, so handler is set before any builder can reach
        // nextEventId. eventCount starts at 0 to force the first preference load.
        HandlerThread ht = LogHelper.newHandlerThread("workThread");
        handler = new IntroTextLayoutListener(ht.getLooper());
        eventCount = 0;
    }

    /**
     * Same merge order as buildDetailPageInfo but with a different cid: map entries override base
     * fields, but not cid.
     */
    public static StatisticEvent<String, Object> buildDetailPageView(HashMap<String, Object> map) {
        if (map != null) {
            StatisticEvent<String, Object> basic = createBaseParams();
            basic.put("title", "详情页");
            basic.putAll(map);
            basic.put("cid", "56e1715737fd3d4f5504a1ba");
            return basic;
        }
        return null;
    }

    private static StatisticEvent<String, Object> buildProgramDetail(LiveVideoSection.SectionItem item, String ancestralId, int categoryPageId) {
        StatisticEvent<String, Object> basic = createBaseParams();
        basic.put("stat_id", "58999723b3a26af3b4d0b43f");
        basic.put("title", "详情页");
        basic.put("sub_title", "大家都在看");
        basic.put("program_id", item.getId());
        basic.put("program_title", item.getTitle());
        // Falls back to the page's category when the item has none. Item category 0 with
        // categoryPageId 7 gives program_category_id 7 and the name looked up for 7.
        if (item.getCategoryId() > 0) {
            basic.put("program_category_id", item.getCategoryId());
            basic.put("category_name", StatisticUtils.getCategoryName(item.getCategoryId()));
        } else {
            basic.put("program_category_id", categoryPageId);
            basic.put("category_name", StatisticUtils.getCategoryName(categoryPageId));
        }
        // parent_program_id is left out for a null or empty ancestralId.
        if (StringUtil.isNotEmpty(ancestralId)) {
            basic.put("parent_program_id", ancestralId);
        }
        return basic;
    }

    public static StatisticEvent<String, Object> buildDetailClick(LiveVideoSection.SectionItem item, String ancestralId, String recommendType, String title, int categoryPageId) {
        StatisticEvent<String, Object> basic = buildProgramDetail(item, ancestralId, categoryPageId);
        basic.put("session_id", LogHelper.newBuilder("详情页").append(basic.get("time_stamp")).toString());
        basic.put("cid", "56e174b237fd3d4f5504a1bd");
        basic.put("tag", recommendType);
        basic.put("entrance_type", title);
        basic.put("if_click", Integer.valueOf(1));
        basic.put("if_click_user", basic.get("device_id"));
        return basic;
    }

    /**
     * In this show variant, showIndex supplies both the session suffix and the position field.
     */
    public static StatisticEvent<String, Object> buildDetailShow(LiveVideoSection.SectionItem item, String ancestralId, int showIndex, String recommendType, String title, int categoryPageId) {
        StatisticEvent<String, Object> basic = buildProgramDetail(item, ancestralId, categoryPageId);
        basic.put("session_id", LogHelper.newBuilder("详情页").append(basic.get("time_stamp")).append("_").append(showIndex).toString());
        basic.put("position", showIndex);
        basic.put("cid", "56e174fe37fd3d4f5504a1be");
        basic.put("tag", recommendType);
        basic.put("entrance_type", title);
        basic.put("if_show", Integer.valueOf(1));
        basic.put("if_show_user", basic.get("device_id"));
        return basic;
    }

    /**
     * A null bookmark yields null. Its typeCode goes under category_id rather than
     * program_category_id as in the other builders.
     */
    public static StatisticEvent<String, Object> buildHistoryShow(Bookmark bookmark, int showIndex) {
        if (bookmark == null) return null;
        StatisticEvent<String, Object> basic = createBaseParams();
        basic.put("title", "观看历史");
        basic.put("stat_id", "585a3b38a3107ce2022d3ac7");
        basic.put("session_id", LogHelper.newBuilder("观看历史").append(basic.get("time_stamp")).append("_").append(showIndex).toString());
        basic.put("program_id", bookmark.key);
        basic.put("program_title", bookmark.name);
        basic.put("category_id", bookmark.typeCode);
        basic.put("position", showIndex);
        basic.put("cid", "56e174fe37fd3d4f5504a1be");
        basic.put("if_show", Integer.valueOf(1));
        return basic;
    }
}
