/*
 * Builds the key/value maps sent as analytics events for pages such as star home, search, list,
 * detail, topic, watch history and home. Each public builder starts from buildCommonParams, which
 * fills in device, app version, OS, install channel, timestamp, location and ISP fields, plus an
 * event id of the form installFlag-count. The builder then adds a page title and subtitle, a fixed
 * stat id and cid, a session id, and usually a click or show flag. The install flag and counter
 * are static state guarded by lock and seeded from SharedPreferences. A debounced message 1 on a
 * background HandlerThread writes them back, and flush() forces that write at once.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoSection.SectionItem;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.config.Content;
import com.alvilin.livevideo.program.data.ProgramItemData;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.HashMap;

/**
 * 统计事件创建类
 */
public final class StatisticEvents {
    //====================表格键==================
    //--------公共
    /**
     * 统计事件ID
     */
    private static final String KEY_STAT_ID = "stat_id";
    /**
     * 会话ID
     */
    private static final String KEY_SESSION_ID = "session_id";
    /**
     * 页面ID
     */
    private static final String KEY_CID = "cid";
    /**
     * 设备ID
     */
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * 设备型号
     */
    private static final String KEY_DEVICE_MODEL = "device_model";
    /**
     * 应用版本代码
     */
    private static final String KEY_VERSION_CODE = "version_code";
    /**
     * 应用版本名
     */
    private static final String KEY_VERSION_NAME = "version_name";
    /**
     * 系统版本
     */
    private static final String KEY_OS_VERSION = "os_version";
    /**
     * 安装渠道
     */
    private static final String KEY_INSTALL_CHANNEL = "install_channel";
    /**
     * 时间戳
     */
    private static final String KEY_TIMESTAMP = "time_stamp";
    /**
     * 事件计数
     */
    private static final String KEY_EVENT_COUNT = "event_count";
    /**
     * 当前省份
     */
    private static final String KEY_PROVINCE = "province";
    /**
     * 当前城市
     */
    private static final String KEY_CITY = "city";
    /**
     * 互联网提供商
     */
    private static final String KEY_ISP = "isp";
    /**
     * 页面标题
     */
    private static final String KEY_TITLE = "title";
    /**
     * 页面子标题
     */
    private static final String KEY_SUB_TITLE = "sub_title";
    /**
     * 位置
     */
    private static final String KEY_POSITION = "position";
    /**
     * 是否点击
     */
    private static final String KEY_IF_CLICK = "if_click";
    /**
     * 是否显示
     */
    private static final String KEY_IF_SHOW = "if_show";
    /**
     * 页面类别
     */
    private static final String KEY_TAGS = "tag";
    /**
     * 内容标识
     */
    private static final String KEY_MARK = "mark";
    /**
     * 父节目 ID
     */
    private static final String KEY_PARENT_PROGRAM_ID = "parent_program_id";
    /**
     * 入口类型
     */
    private static final String KEY_ENTRANCE_TYPE = "entrance_type";
    /**
     * 是否点击用户
     */
    private static final String KEY_IF_CLICK_USER = "if_click_user";
    /**
     * 是否显示用户
     */
    private static final String KEY_IF_SHOW_USER = "if_show_user";

    //首页
    /**
     * 区块位置
     */
    private static final String KEY_LOCATION_ID = "location_id";
    /**
     * 区块名称
     */
    private static final String KEY_LABEL = "label";
    /**
     * 扩展
     */
    private static final String KEY_EXPAND = "expand";
    //列表页
    /**
     * 分类
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    /**
     * 分类名称
     */
    private static final String KEY_CATEGORY_NAME = "category_name";

    //节目切换相关
    /**
     * 节目ID
     */
    private static final String KEY_PROGRAM_ID = "program_id";
    /**
     * 节目名称
     */
    private static final String KEY_PROGRAM_TITLE = "program_title";
    /**
     * 节目类型
     */
    private static final String KEY_PROGRAM_CATEGORY_ID = "program_category_id";

    /**
     * Guards installFlag and count inside nextEventId, so concurrent builders never get the same
     * counter value.
     */
    private static final Object lock = new Object();
    /**
     * Runs on its own worker thread; message what 1 means write installFlag and count to
     * SharedPreferences.
     */
    private static final Handler handler;
    /**
     * Last event sequence number handed out; 0 means it has not yet been loaded from preferences
     * in this process.
     */
    private static long count = 0;
    /**
     * Prefix of every event id; loaded once from preferences or set to the current millis, then
     * kept for the process lifetime.
     */
    private static String installFlag;

    static {
        // Started in the static initializer so the synchronous commit() calls below run off the
        // callers' threads.
        HandlerThread handlerThread = new HandlerThread("workThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // Only what 1 does anything; other message codes fall through and are ignored.
                switch (msg.what) {
                    case 1:
                        // persist the install flag and event count
                        try {
                            SharedPreferences preferences =
                                    ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", Context.MODE_PRIVATE);
                            // Skipped while installFlag is still empty, so flushing before any
                            // event is built does not store an empty flag.
                            if (StringUtil.isNotEmpty(installFlag)) {
                                preferences.edit().putString("install_flag", installFlag).commit();
                            }

                            // count is only positive after nextEventId has run, so a stored 0 is
                            // never written; readCount then keeps returning -1 until a real value
                            // exists.
                            if (count > 0) {
                                preferences.edit().putLong("count", count).commit();
                            }
                        } catch (Exception e) {
                            // Any exception, for example from a missing context, is only printed,
                            // so it does not escape handleMessage.
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns "" when the key is absent and null if reading throws; nextEventId treats both as
     * empty and generates a new flag.
     */
    private static String readInstallFlag() {
        String string = null;
        try {
            SharedPreferences preferences =
                    ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", Context.MODE_PRIVATE);
            string = preferences.getString("install_flag", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Returns -1 when the key is absent or reading fails; nextEventId maps any value of 0 or less
     * to a fresh start at 1.
     */
    private static long readCount() {
        long l = -1;
        try {
            SharedPreferences preferences =
                    ApplicationInfo.getContext().getSharedPreferences("alvilin_event_count", Context.MODE_PRIVATE);
            l = preferences.getLong("count", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Replaces any pending delayed write with an immediate one, but the write still happens on the
     * worker thread, so this returns before the data is stored.
     */
    public static void flush() {
        scheduleFlush(0);
    }

    /**
     * Debounces writes by dropping the queued message before posting a new one. With a 3000 ms
     * delay, events at 0, 1000 and 2500 ms lead to a single write at 5500 ms.
     */
    private static void scheduleFlush(int delay) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Returns null when pageTitle is empty, so callers must check; the builders in this class pass
     * literal titles and always get a map.
     */
    public static StatisticEvent<String, Object> buildPageParams(String pageTitle,
                                                           String pageSubTitle) {
        if (StringUtil.isEmpty(pageTitle)) {
            return null;
        }
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, pageTitle);
        if (StringUtil.isNotEmpty(pageSubTitle)) {
            params.put(KEY_SUB_TITLE, pageSubTitle);
        }

        // Callers may put KEY_CID again afterwards; later puts replace this value.
        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");
        return params;
    }

    //明星主页-节目点击
    public static StatisticEvent<String, Object> buildStarHomeProgramClick(String starName,
                                                                     int position,
                                                                     VideoInfo videoInfo) {
        // Session id is title plus common timestamp, e.g. timestamp 123 gives "明星主页123"; the click
        // form has no position suffix.
        StatisticEvent<String, Object> params = buildPageParams("明星主页", starName);
        params.put(KEY_STAT_ID, "58998272b3a26af3b4d0b43c");
        params.put(KEY_SESSION_ID, "明星主页" + params.get(KEY_TIMESTAMP));
        params.put(KEY_POSITION, position);

        // videoInfo is dereferenced directly, so it must be non-null.
        params.put(KEY_PROGRAM_ID, videoInfo.id);
        params.put(KEY_PROGRAM_TITLE, videoInfo.title);
        params.put(KEY_PROGRAM_CATEGORY_ID, videoInfo.categoryId);

        params.put(KEY_IF_CLICK, 1);
        // Copies the device id already put by buildCommonParams, so this must run after the common
        // fields exist.
        params.put(KEY_IF_CLICK_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //明星主页-页面曝光
    public static StatisticEvent<String, Object> buildStarHomeShow(int position, String starName) {
        // Sets title and subtitle by hand rather than through buildPageParams, so starName is
        // stored even when empty.
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_STAT_ID, "58998272b3a26af3b4d0b43c");
        // Appending the position gives each exposed slot its own session id, e.g. timestamp 123
        // and position 4 give "明星主页123_4".
        params.put(KEY_SESSION_ID, "明星主页" + params.get(KEY_TIMESTAMP) + "_" + position);
        params.put(KEY_TITLE, "明星主页");
        params.put(KEY_SUB_TITLE, starName);

        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");

        params.put(KEY_IF_SHOW, 1);
        params.put(KEY_IF_SHOW_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //搜索结果点击
    public static StatisticEvent<String, Object> buildSearchClick(VideoInfo videoInfo) {
        // Title and subtitle are both "搜索", so buildPageParams never returns null here.
        StatisticEvent<String, Object> params = buildPageParams("搜索", "搜索");
        params.put(KEY_STAT_ID, "5866194ca3107ce2022d3acc");
        params.put(KEY_SESSION_ID, "搜索" + params.get(KEY_TIMESTAMP));

        // videoInfo must be non-null; its id, title and category id describe the clicked result.
        params.put(KEY_PROGRAM_ID, videoInfo.id);
        params.put(KEY_PROGRAM_TITLE, videoInfo.title);
        params.put(KEY_PROGRAM_CATEGORY_ID, videoInfo.categoryId);

        params.put(KEY_IF_CLICK, 1);
        params.put(KEY_IF_CLICK_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //搜索结果页
    public static StatisticEvent<String, Object> buildSearchShow(int position) {
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_STAT_ID, "5866194ca3107ce2022d3acc");
        // Same timestamp_position session scheme as the other show builders.
        params.put(KEY_SESSION_ID, "搜索" + params.get(KEY_TIMESTAMP) + "_" + position);
        params.put(KEY_TITLE, "搜索");
        params.put(KEY_SUB_TITLE, "搜索");

        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");

        params.put(KEY_IF_SHOW, 1);
        params.put(KEY_IF_SHOW_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //列表点击
    public static StatisticEvent<String, Object> buildListClick(String tagName) {
        // An empty tagName just leaves out the subtitle; there are no program fields and no
        // if_click_user here.
        StatisticEvent<String, Object> params = buildPageParams("列表页", tagName);
        params.put(KEY_STAT_ID, "58590259a3107ce2022d3abf");
        params.put(KEY_SESSION_ID, "列表页" + params.get(KEY_TIMESTAMP));

        // Sets the same cid buildPageParams already put, so the value is unchanged.
        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");
        params.put(KEY_IF_CLICK, 1);
        return params;
    }

    //列表页曝光
    public static StatisticEvent<String, Object> buildListShow(String tagName, int position) {
        // Unlike most show builders, it does not set if_show_user.
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_STAT_ID, "58590259a3107ce2022d3abf");
        params.put(KEY_SESSION_ID, "列表页" + params.get(KEY_TIMESTAMP) + "_" + position);
        params.put(KEY_TITLE, "列表页");
        if (StringUtil.isNotEmpty(tagName)) {
            params.put(KEY_SUB_TITLE, tagName);
        }

        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");
        params.put(KEY_IF_SHOW, 1);
        return params;
    }

    /**
     * Page-view event with no stat id, session id or click/show flag; subtitle and mark are added
     * only when non-empty.
     */
    public static StatisticEvent<String, Object> buildListPage(String tagName, String mark) {
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, "列表页");
        if (StringUtil.isNotEmpty(tagName)) {
            params.put(KEY_SUB_TITLE, tagName);
        }

        if (StringUtil.isNotEmpty(mark)) {
            params.put(KEY_MARK, mark);
        }

        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");
        return params;
    }

    /**
     * Returns null for a null map. Because putAll runs after the title, a "title" key in map
     * replaces "详情页", and it can also replace common fields such as device_id; cid is put last, so
     * map cannot change it.
     */
    public static StatisticEvent<String, Object> buildDetailPage(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, "详情页");
        params.putAll(map);
        params.put(KEY_CID, "56e1715737fd3d4f5504a1ba");
        return params;
    }

    /**
     * Shared base for the "大家都在看" detail events; sectionItem must be non-null. The category comes
     * from the item when it is above 0, otherwise from categoryId. For example, item category 0
     * and categoryId 3 give program_category_id 3 and the name StatisticUtils returns for 3.
     */
    private static StatisticEvent<String, Object> buildDetailBase(SectionItem sectionItem,
                                                            String parentId,
                                                            int categoryId) {
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_STAT_ID, "58999723b3a26af3b4d0b43f");
        params.put(KEY_TITLE, "详情页");
        params.put(KEY_SUB_TITLE, "大家都在看");

        params.put(KEY_PROGRAM_ID, sectionItem.getProgramId());
        params.put(KEY_PROGRAM_TITLE, sectionItem.getProgramTitle());
        if (sectionItem.getCategoryId() > 0) {
            params.put(KEY_PROGRAM_CATEGORY_ID, sectionItem.getCategoryId());
            params.put(KEY_CATEGORY_NAME, StatisticUtils.getCategoryName(sectionItem.getCategoryId()));
        } else {
            params.put(KEY_PROGRAM_CATEGORY_ID, categoryId);
            params.put(KEY_CATEGORY_NAME, StatisticUtils.getCategoryName(categoryId));
        }

        // expand is copied only when both the stat extra and its expand are present.
        if (sectionItem.getStatExtra() != null && sectionItem.getStatExtra().expand != null) {
            params.put(KEY_EXPAND, sectionItem.getStatExtra().expand);
        }

        // Parent program id is optional; an empty parentId leaves the key out.
        if (StringUtil.isNotEmpty(parentId)) {
            params.put(KEY_PARENT_PROGRAM_ID, parentId);
        }
        return params;
    }

    //详情-大家都在看-点击
    public static StatisticEvent<String, Object> buildDetailClick(SectionItem sectionItem,
                                                            String parentId,
                                                            String tag,
                                                            String entranceType,
                                                            int categoryId) {
        StatisticEvent<String, Object> params = buildDetailBase(sectionItem, parentId, categoryId);
        // Click session id has no position suffix, so clicks from one timestamp share it.
        params.put(KEY_SESSION_ID, "详情页" + params.get(KEY_TIMESTAMP));

        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");

        params.put(KEY_TAGS, tag);
        params.put(KEY_ENTRANCE_TYPE, entranceType);

        params.put(KEY_IF_CLICK, 1);
        params.put(KEY_IF_CLICK_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //详情-大家都在看-曝光
    public static StatisticEvent<String, Object> buildDetailShow(SectionItem sectionItem,
                                                           String parentId,
                                                           int position,
                                                           String tag,
                                                           String entranceType,
                                                           int p) {
        // The last parameter p is passed through as the fallback category id used when the item's
        // own category is not above 0.
        StatisticEvent<String, Object> params = buildDetailBase(sectionItem, parentId, p);

        // Position appears both in the session id suffix and as its own field.
        params.put(KEY_SESSION_ID, "详情页" + params.get(KEY_TIMESTAMP) + "_" + position);
        params.put(KEY_POSITION, position);

        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");

        params.put(KEY_TAGS, tag);
        params.put(KEY_ENTRANCE_TYPE, entranceType);

        params.put(KEY_IF_SHOW, 1);
        params.put(KEY_IF_SHOW_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    ////专题页-节目切换
    private static StatisticEvent<String, Object> buildTopicBase(ProgramItemData programItem) {
        // programItem must be non-null; its id, title and category id are read directly.
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_STAT_ID, "589d8781b3a26af3b4d0b442");
        params.put(KEY_TITLE, "专题页");
        params.put(KEY_SUB_TITLE, "专题页");

        params.put(KEY_PROGRAM_ID, programItem.id);
        params.put(KEY_PROGRAM_TITLE, programItem.title);
        params.put(KEY_PROGRAM_CATEGORY_ID, programItem.categoryId);
        return params;
    }

    //专题页-节目切换-节目点击
    public static StatisticEvent<String, Object> buildTopicClick(ProgramItemData programItem) {
        StatisticEvent<String, Object> params = buildTopicBase(programItem);
        // Click session id is "专题页" plus timestamp, without position.
        params.put(KEY_SESSION_ID, "专题页" + params.get(KEY_TIMESTAMP));

        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");

        params.put(KEY_IF_CLICK, 1);
        params.put(KEY_IF_CLICK_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    //专题页-节目切换-节目曝光
    public static StatisticEvent<String, Object> buildTopicShow(ProgramItemData programItem, int position) {
        StatisticEvent<String, Object> params = buildTopicBase(programItem);
        // Show session id adds "_" and position, e.g. timestamp 123 and position 2 give
        // "专题页123_2".
        params.put(KEY_SESSION_ID, "专题页" + params.get(KEY_TIMESTAMP) + "_" + position);
        params.put(KEY_POSITION, position);

        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");

        params.put(KEY_IF_SHOW, 1);
        params.put(KEY_IF_SHOW_USER, params.get(KEY_DEVICE_ID));
        return params;
    }

    /**
     * Same merge rules as buildDetailPage, including the null return for a null map; only the cid
     * differs.
     */
    public static StatisticEvent<String, Object> buildDetailPageAlt(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, "详情页");
        params.putAll(map);
        params.put(KEY_CID, "56e1741137fd3d4f5504a1bb");
        return params;
    }


    //历史观看
    public static StatisticEvent<String, Object> buildHistoryClick(Bookmark bookmark, int index) {
        // A null bookmark yields null, so callers must check the result.
        StatisticEvent<String, Object> params = null;
        if (bookmark == null) {
            return params;
        }
        params = buildHistoryBase(bookmark, index);
        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");
        params.put(KEY_IF_CLICK, 1);
        return params;
    }

    /**
     * Same null handling as buildHistoryClick, but marks a show with its own cid.
     */
    public static StatisticEvent<String, Object> buildHistoryShow(Bookmark bookmark, int index) {
        StatisticEvent<String, Object> params = null;
        if (bookmark == null) {
            return params;
        }
        params = buildHistoryBase(bookmark, index);
        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");
        params.put(KEY_IF_SHOW, 1);
        return params;
    }

    /**
     * Session id always carries the index, so history clicks and shows for one slot share one
     * scheme. program_title is filled from bookmark.poster and category_id from
     * bookmark.sourceType.
     */
    private static StatisticEvent<String, Object> buildHistoryBase(Bookmark bookmark, int index) {
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, "观看历史");
        params.put(KEY_STAT_ID, "585a3b38a3107ce2022d3ac7");
        params.put(KEY_SESSION_ID, "观看历史" + params.get(KEY_TIMESTAMP) + "_" + index);
        params.put(KEY_PROGRAM_ID, bookmark.key);
        params.put(KEY_PROGRAM_TITLE, bookmark.poster);
        params.put(KEY_CATEGORY_ID, bookmark.sourceType);
        params.put(KEY_POSITION, index);
        return params;
    }

    //首页
    public static StatisticEvent<String, Object> buildHomeClick(String position, Content content, String contentMark) {
        // Uses the event id string (installFlag-count) as session id instead of title plus
        // timestamp; the subtitle is set to contentMark as given.
        StatisticEvent<String, Object> params = buildHomeBase(position, content);
        params.put(KEY_STAT_ID, "5979a2b7b3a20169924018e5");
        params.put(KEY_SESSION_ID, params.get(KEY_EVENT_COUNT));
        params.put(KEY_CID, "56e174b237fd3d4f5504a1bd");
        params.put(KEY_SUB_TITLE, contentMark);
        return params;
    }

    public static StatisticEvent<String, Object> buildHomeShow(String position, Content content, String contentMark) {
        StatisticEvent<String, Object> params = buildHomeBase(position, content);
        // Same layout as buildHomeClick with its own stat id and cid; neither home builder sets
        // if_click or if_show.
        params.put(KEY_STAT_ID, "5979a105b3a20169924018e4");
        params.put(KEY_SESSION_ID, params.get(KEY_EVENT_COUNT));
        params.put(KEY_CID, "56e174fe37fd3d4f5504a1be");
        params.put(KEY_SUB_TITLE, contentMark);
        return params;
    }

    /**
     * content must be non-null. For type "local_app" the label comes from the title, otherwise
     * from getLabel; an empty label is left out.
     */
    private static StatisticEvent<String, Object> buildHomeBase(String position, Content content) {
        StatisticEvent<String, Object> params = buildCommonParams();
        params.put(KEY_TITLE, "首页");
        if (StringUtil.isNotEmpty(position)) {
            params.put(KEY_LOCATION_ID, position);
        }
        String label = null;
        if ("local_app".equals(content.getType())) {
            label = content.getTitle();
        } else {
            label = content.getLabel();
        }
        if (StringUtil.isNotEmpty(label)) {
            params.put(KEY_LABEL, label);
        }

        // content data is merged after title and location, so its keys can replace them and the
        // common fields; expand is then put over any "expand" in that data.
        if (!CollectionUtil.isEmpty(content.getData())) {
            params.putAll(content.getData());
        }
        if (content.getExpand() != null) {
            params.put(KEY_EXPAND, content.getExpand());
        }
        return params;
    }


    /**
     * Creates a new event on each call and consumes one counter value, so building an event
     * advances the counter even if it is never sent.
     */
    private static StatisticEvent<String, Object> buildCommonParams() {
        final StatisticEvent<String, Object> rslt = new StatisticEvent<String, Object>();

        AlvilinSettingProxy proxy = AlvilinSettingProxy.getInstance();
        rslt.put(KEY_DEVICE_ID, proxy.getLocalUuid());
        rslt.put(KEY_DEVICE_MODEL, android.os.Build.MODEL);
        rslt.put(KEY_VERSION_CODE, ApplicationInfo.getVersionCode());
        rslt.put(KEY_VERSION_NAME, ApplicationInfo.getVersionName());
        rslt.put(KEY_OS_VERSION, android.os.Build.VERSION.RELEASE);
        rslt.put(KEY_INSTALL_CHANNEL, SystemUtil.getInstallChannel());
        // This timestamp is what the builders' session ids are derived from.
        rslt.put(KEY_TIMESTAMP, proxy.currentTimeMillis());

        //add ispRegion, city, isp
        String ispRegion = proxy.getISPRegion();
        // Province comes from the proxy's ISP region and is left out when empty.
        if (StringUtil.isNotEmpty(ispRegion)) {
            rslt.put(KEY_PROVINCE, ispRegion);
        }
        // City and ISP come from the "multi_process_list" preferences; empty values are left out.
        String city = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_city");
        if (StringUtil.isNotEmpty(city)) {
            rslt.put(KEY_CITY, city);
        }
        String isp = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_isp");
        if (StringUtil.isNotEmpty(isp)) {
            rslt.put(KEY_ISP, isp);
        }

        // Put last so the counter only advances once the other common fields have been read
        // without throwing.
        rslt.put(KEY_EVENT_COUNT, nextEventId());
        return rslt;
    }

    /**
     * Returns "installFlag-count". On the first call in a process, installFlag is loaded or
     * created from the current millis, and count is loaded: a stored -1 or 0 starts at 1, and a
     * stored 41 continues at 42. Later calls just increment in memory.
     */
    private static String nextEventId() {
        synchronized (lock) {
            if (StringUtil.isEmpty(installFlag)) {
                installFlag = readInstallFlag();
                if (StringUtil.isEmpty(installFlag)) {
                    installFlag = String.valueOf(System.currentTimeMillis());
                }
            }

            // Loading happens only while count is 0 or less, so preferences are read once per
            // process unless reading fails.
            if (count <= 0) {
                count = readCount();
                count = count <= 0 ? 1 : count + 1;
            } else {
                ++count;
            }

            // Each event pushes the write back another 3000 ms, so a steady stream of events
            // delays persistence until a pause or an explicit flush().
            scheduleFlush(3000);
            return installFlag + "-" + count;
        }
    }
}
