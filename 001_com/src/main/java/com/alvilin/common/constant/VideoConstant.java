/*
 * Collects the string keys and integer codes shared across the app: broadcast action names, intent
 * extra keys, a few bare preference-style keys, and numeric codes for content categories, play
 * types, mini-video states, two orderings and video definitions. Every member is a compile-time
 * constant, so Java inlines the values into the classes that use them, and changing one means
 * recompiling those users as well.
 */
package com.alvilin.common.constant;

public class VideoConstant {

    public static final String OPEN_ID = "open_id";

    /**
     * Action strings carry an app prefix, while most extra keys below start with intent.extra; a
     * sender and a receiver match only when both use the identical string.
     */
    public static final String ACTION_NOTIFY_NETWORK_CHANGE = "alvilin.intent.action.NETWORK_CHANGE";

    public static final String ACTION_UPGRADE_APK_DOWNLOAD_FAIL = "alvilin.intent.action.APK_DOWNLOAD_FAIL";
    public static final String ACTION_UPGRADE_APK_DOWNLOAD_SUCCESS = "alvilin.intent.action.APK_DOWNLOAD_SUCCESS";
    public static final String ACTION_UPGRADE_APK_DOWNLOAD_PROGRESS_CHANGE = "alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE";

    /**
     * The key string itself is what travels in the intent, so renaming a constant is harmless but
     * editing its value breaks any reader still using the old text.
     */
    public static final String EXTRA_DATA = "intent.extra.data";
    public static final String EXTRA_EPISODE_NUM = "intent.extra.EPISODE_NUM";

    public static final String EXTRA_SOURCE_URL = "intent.extra.source_url";
    public static final String EXTRA_REFERER = "intent.extra.referer";
    public static final String EXTRA_PRE_PAGE = "intent.extra.PRE_PAGE";
    /**
     * An int value sitting among string keys, unlike its neighbours, so it is not an extra name.
     */
    public static final int PREVUE = 0x09;
    public static final String EXTRA_PAGE_SOURCE = "intent.extra.PAGE_SOURCE";
    public static final String EXTRA_RECOMMEND_LIST_INDEX = "intent.extra.RECOMMEND_LIST_INDEX";

    /**
     * Not every key follows the intent.extra prefix: this one and is_vip below are bare words, so
     * a prefix-based filter would miss them.
     */
    public static final String EXTRA_IS_FULL_SCREEN = "fullscreen_play";

    public static final String EXTRA_LABEL = "intent.extra.LABEL";
    public static final String EXTRA_ICON = "intent.extra.ICON";

    public static final String EXTRA_PRE_INFO = "intent.extra.pre_info";
    public static final String EXTRA_APP_START = "intent.extra.APP_START";

    public static final String EXTRA_NETWORK_STATE = "intent.extra.NETWORK_STATE";

    public static final String EXTRA_VIP_TYPE = "intent.extra.VIP_TYPE";

    public static final String EXTRA_SUBJECT_RECOMMEND_ID = "intent.extra.SUBJECT_RECOMMEND_ID";

    public static final String EVENT_ID = "event_id";
    public static final String EVENT_NAME = "event_name";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXTRA_IS_VIP = "is_vip";

    public static final String VIP_EXPIRED_TIPS_COUNT = "vip_expired_tips_count";

    public static final String BLANK_URL = "about:blank";

    /**
     * Category codes run from 0 to 7, with 0 named as no category, so a real category falls in the
     * range 1 to 7.
     */
    public static final int CATEGORY_NULL = 0;
    public static final int SOAP_DRAMA = 1;
    public static final int MOVIE = 2;
    public static final int VARIETY = 3;
    public static final int CARTOON = 4;
    public static final int SPORT = 5;
    public static final int MUSIC = 6;
    public static final int KID_PROGRAM = 7;

    /**
     * Play type codes are not contiguous: normal 0, VIP 1, try 2, then a jump to 8, so compare
     * against the named values rather than testing a range.
     */
    public static final int PLAY_TYPE_VIP = 1;
    public static final int PLAY_TYPE_TRY = 2;
    public static final int PLAY_TYPE_NORMAL = 0;
    public static final int PLAY_TYPE_TRY_DURATION = 8;
    public static final String PLAY_TYPE = "type";


    /**
     * The none state is negative, so a check of state >= MINI_VIDEO_STATE_GOOD_DEVICE excludes
     * only it.
     */
    public static final int MINI_VIDEO_STATE_NONE = -1;
    public static final int MINI_VIDEO_STATE_GOOD_DEVICE = 0;
    public static final int MINI_VIDEO_STATE_ALL = 1;

    /**
     * LATEST is -1 and HOTTEST is 0, so a non-negative test separates the two.
     */
    public static final int HOTTEST = 0;
    public static final int LATEST = -1;

    public static final int POS_WEIGHT_INCREMENT = 1;

    public static final String EXTRA_PROGRAM_ID = "intent.extra.PROGRAM_ID";
    public static final String EXTRA_ACTOR_ID = "intent.extra.ACTOR_ID";
    public static final String EXTRA_ACTOR_NAME = "intent.extra.ACTOR_NAME";
    public static final String EXTRA_CATEGORY_ID = "intent.extra.CATEGORY_ID";
    public static final String EXTRA_REDIRECT_TO = "intent.extra.redirect_to";
    public static final String EXTRA_PROGRAM_TITLE = "intent.extra.PROGRAM_TITLE";
    public static final String EXTRA_PROGRAM_POSTER = "intent.extra.PROGRAM_POSTER";
    public static final String EXTRA_CURRENT = "intent.extra.CURRENT";

    public static final String EXTRA_WEB_VIEW_BACK = "intent.extra.webview.needback";

    public static final String EXTRA_PLAY_CONTROL_TYPE = "intent.extra.operation";
    public static final String EXTRA_PLAY_CONTROL_TIME = "intent.extra.time";
    public static final String EXTRA_LIVE_PROGRAM_ITEM_ID = "intent.extra.LIVE_PROGRAM_ITEM_ID";
    public static final String EXTRA_LIVE_PROGRAM_ITEM = "intent.extra.LIVE_PROGRAM_ITEM";

    public static final String EXTRA_ACTOR_LIST_TOTAL = "intent.extra.ACTOR_LIST_TOTAL";
    public static final String EXTRA_ACTOR_LIST_DATA = "intent.extra.actor_list";
    public static final String EXTRA_ACTOR_DATA = "intent.extra.actor_data";

    public static final String EXTRA_IMAGE_FETCHER_TYPE = "intent.extra.IMAGE_FETCHER_TYPE";
    public static final String PROGRAM_INFO_IMAGE_FETCHER = "program_info_image_fetcher";

    /**
     * Definition codes start at 1 and rise by one from SD to REAL, so an int left at its default
     * of 0 matches none of them.
     */
    public static final int DEFINITION_SD = 0x1;
    public static final int DEFINITION_HD = 0x2;
    public static final int DEFINITION_SUPER = 0x3;
    public static final int DEFINITION_REAL = 0x4;

    public static final String EXTRA_PLAY_CONTROL_EPISODE = "intent.extra.episode";

    public static final String EXTRA_IS_TOUCH_MODEL = "intent.extra.is_touch_model";
    public static final String EXTRA_IS_ENTRANCE_ACTIVITY = "intent.extra.is_entrance_activity";
}
