/*
 * Holds the ad service's switches, limits, timeouts and server URLs in one shared instance. Two
 * static blocks build the default hosts and URLs from a base suffix, and the first block swaps in
 * a client domain for the TV app when one is set. getInstance creates the instance and, when a
 * context exists, loads stored values from SharedPreferences into the fields. updateFromDocument
 * copies values from a server XML document into the preferences, commits them and reloads, so the
 * fields and the store stay in step. startConfigUpdate decides whether a refresh is due and hands
 * that decision to a ConfigUpdateTask on a new thread.
 */
package com.tencent.tads.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.ErrorReporter;
import com.tencent.ads.service.PatchDownloader;
import com.tencent.ads.strategy.AdStrategyManager;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.DeviceInfo;
import com.tencent.ads.utility.XmlUtils;
import com.tencent.tads.main.AdPatchManager;
import com.tencent.tads.main.SLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 该类管理广告服务器下发的广告配置信息
 * <p>
 * 稍显特别的是useMma这个配置, 这个配置只决定是否使用mma进行获取广告配置. mma会在广告配置更新成功后更新自己的配置
 * 如果用mma返回后可以不必保存useMma了
 * <p>
 * 所有控制方面的配置都存放在这里
 */
public class AdConfig {

    /**
     * Base suffix that every other host is built from by prefixing. Java runs static blocks in the
     * order they appear, so this block must finish its TV rewrite before the second block derives
     * the fixed URLs from these values.
     */
    private static String domain;
    private static String lDomain;
    private static String videoDomain;
    private static String tDomain;
    /**
     * Set to true only when the app is the TV app and a non-empty client domain is configured,
     * which is the same condition that triggers the host rewrite below.
     */
    private static boolean tvMode = false;

    private static String pUrl;
    private static String cUrl;
    private static String newsUrl;


    static {
        domain = ".adnet.example";
        lDomain = ".l" + domain;
        videoDomain = ".video" + domain;
        tDomain = "t" + lDomain;
        pUrl = "http://p" + lDomain;
        cUrl = "http://c" + lDomain;
        newsUrl = "http://news" + lDomain;

        // The TV rewrite applies only when CLIENT_DOMAIN is non-empty; otherwise the TV app keeps
        // the default hosts set above.
        if (AdSetting.getApp() == AdSetting.APP.TV) {
            String custom_domain = AdSetting.CLIENT_DOMAIN;

            if (!TextUtils.isEmpty(custom_domain)) {
                tvMode = true;

                if (!custom_domain.startsWith(".")) {
                    custom_domain = "." + custom_domain;
                }


                domain = ".play" + custom_domain;
                lDomain = ".l" + custom_domain;
                // In TV mode the video domain is the same as domain, so the vv and aid hosts
                // derived later also sit under the ".play" prefix.
                videoDomain = ".play" + custom_domain;
                tDomain = "t-l" + domain;

                pUrl = "http://p-l" + domain;
                cUrl = "http://c-l" + domain;
                newsUrl = "http://news-l" + domain;
            }
        }
    }



    /**
     * These finals are assigned only in the second static block. Because it reads domain, lDomain,
     * videoDomain, tDomain, pUrl, cUrl and newsUrl, every derived URL follows the TV rewrite when
     * that rewrite happened.
     */
    private final static String liveSDomain;

    private final static String livePDomain;

    private final static String dp3Host;

    private final static String vvHost;

    private final static String aidHost;

    private final static String exceptionReportUrl;

    private final static String qqVideoUrl;

    private final static String dynamicVideoSdkUrl;

    private final static String confStatUrl;

    private final static String dynamicUrl;

    private final static String patchUrl;

    private final static String mmaStaticUrl;

    private final static String atvMmaUrl;

    private final static String liveMsgUrl;

    private final static String liveMsgFreqUrl;

    private final static String secClickDefaultUrl;

    private final static String vmindUrl;

    private final static String aidFcgiUrl;

    private final static String exposureDefaultUrl;

    private final static String clickDefaultUrl;

    private final static String pingDefaultUrl;

    private final static String lviewDefaultUrl;

    private final static String monitorDefaultUrl;

    static {

        // Live message hosts hang off lDomain; dp3Host, tDomain and the boss URLs use the other
        // suffixes, so a TV rewrite moves them differently.
        liveSDomain = "lives" + lDomain;
        livePDomain = "livep" + lDomain;

        dp3Host = "dp3" + domain;
        // Every URL built on dp3Host takes the "dp3" prefix of domain. With the TV rewrite this is
        // "dp3.play" plus the client domain.
        exceptionReportUrl = "http://" + dp3Host + "/exception/";

        qqVideoUrl = "http://" + dp3Host + "/video/?";
        dynamicVideoSdkUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=android";
        confStatUrl = "http://" + dp3Host + "/confstat/?setconf=videosdk";
        dynamicUrl = "http://" + dp3Host + "/dynamic/?";
        patchUrl = "http://" + dp3Host + "/patch/?";

        mmaStaticUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=android_static_mma";
        atvMmaUrl = "http://" + dp3Host + "/dynamic/?get_type=videosdk&platform=atv_static_mma";
        liveMsgUrl = "http://" + liveSDomain + "/livemsg?";
        liveMsgFreqUrl = "http://" + livePDomain + "/livemsg?o=169";

        secClickDefaultUrl = "http://" + tDomain + "/?t=s";

        //视频服务器
        vvHost = "vv" + videoDomain;


        // The vv and aid hosts are built on videoDomain rather than domain, which only matters
        // outside TV mode, where the two suffixes differ.
        vmindUrl = "http://" + vvHost + "/getvmind?";
        aidHost = "aid" + videoDomain;

        aidFcgiUrl = "http://" + aidHost + "/fcgi-bin/aid?";

        //bossUrl
        exposureDefaultUrl = pUrl + "/p?";
        clickDefaultUrl = cUrl + "/lclick?busi=ping&";
        // The ping and second-click defaults both use tDomain and differ only in their path.
        pingDefaultUrl = "http://" + tDomain + "/ping?t=s";
        lviewDefaultUrl = newsUrl + "/app?";

        monitorDefaultUrl = "http://" + dp3Host + "/news/?";
    }


    /**
     * Stays null until initPrefs runs with a non-null context. updateFromDocument, setVersion and
     * savePref use it directly, so they need initPrefs to have opened it first; the two play-time
     * updaters check it for null instead.
     */
    private SharedPreferences prefs;


    /**
     * Field initializers are only the values used before the first load. loadFromPrefs overwrites
     * most of these fields, using the same or app-dependent fallbacks when a key is missing.
     */
    private boolean adEnabled = true;
    private boolean splashEnabled = true;
    private boolean standbyEnabled = true;

    private boolean trueViewAllowed = true;
    private int trueViewSkipPos = 5; // 默认为5s
    /**
     * Evaluated when the singleton is constructed, so AppAdConfig's current setting is captured
     * then. loadFromPrefs uses that same setting as the fallback when no stored value exists.
     */
    private boolean richMediaSupport = AppAdConfig.getInstance().isSupportRichMedia();

    /**
     * After a load, this holds only 0 or 1; any other stored number is forced back to 0.
     */
    private int pvType = 0;
    private int impressionCount = 10;

    /**
     * loadFromPrefs accepts a ratio only in the range 1 to 100 and a unit only above 0; rejected
     * values keep whatever is already in these fields.
     */
    private int impressionRatio = DEFAULT_IMPRESSION_RATIO;
    private int impressionUnit = DEFAULT_IMPRESSION_UNIT;
    private int adFreeInterval = 600;
    /**
     * Epoch milliseconds of the last ad and loop pre-roll plays. They are stored under
     * "adplayTime" and "loopPrePlayTime" and read back on every load.
     */
    private long lastAdPlayTime;
    private long lastLoopPreAdPlayTime;

    private boolean clickEnabled = true;

    /**
     * The field starts false, but each load first sets it to true and clears it again only when
     * the stored "cache" value is exactly "false", whose fallback is "false".
     */
    private boolean cacheEnabled;

    private boolean skipEnabled = true;
    private String skipAdText = "";

    private int showTime = DEFUALT_SHOWTIME;

    private int reportRate = DEFUALT_REPORT_RARE;
    /**
     * The field starts at 0. A load replaces it only when the stored or fallback string passes
     * Utils.isNumeric; the fallback is DEFUALT_FREQUENCY.
     */
    private int frequency;
    private int loopPreFrequency;

    private int lviewAdaptor = 1;

    // 服务器地址
    private String adIdUrl = aidFcgiUrl;
    /**
     * Each server URL starts at its static default. loadFromPrefs replaces it with the stored
     * string, falling back to the same default when the key is missing.
     */
    private String oidUrl = liveMsgUrl;
    private String mediaHlsUrl = vmindUrl;
    private String logUrl = qqVideoUrl;
    private String configUrl = dynamicVideoSdkUrl;
    private String exceptionUrl = exceptionReportUrl;
    private String freqUrl = liveMsgFreqUrl;
    private String templateUrl = "http://b.cdn.example/";
    private String mmaConfigUrl = mmaStaticUrl;
    /**
     * Toast text for ads that a VIP user cannot remove. It is reloaded from "adToast", with this
     * same text as the fallback.
     */
    private String adToast = "应版权方要求，VIP会员无法免该片广告";//应版权方要求, vip会员呼出广告的提示

    /**
     * Ad type codes that need a VIP check. loadFromPrefs replaces this with a fixed-size list
     * split on ";" from the stored "vipCheck" string.
     */
    private List<String> vipCheckList = new ArrayList<String>();

    /**
     * Epoch milliseconds of the last stored update, read from "updateTime". startConfigUpdate
     * compares it with expiredTime to decide whether a refresh is due.
     */
    private long updateTime;

    /**
     * Package-private so ConfigUpdateTask and other classes in this package can read it. It is
     * true only when the stored "usemma" equals "true", ignoring case, or when that key is
     * missing.
     */
    boolean useMma = true;
    private boolean loadEnabled = true;
    boolean videoCacheEnabled = true;

    // 新增加的策略，由远端控制
    private boolean whymeEnabled;
    private boolean loopPreEnabled;
    private boolean loopEnabled;
    private boolean circularTimerEnabled = true;
    private boolean pauseTipEnabled = true;
    /**
     * The expiry is counted in days and the cap in entries. Both are reloaded from
     * "videoCacheExpiredTime" and "maxVideoCacheCount" when the stored strings are numeric.
     */
    int videoCacheExpiredTime = 21; //视频缓存过期默认时间，21天
    int maxVideoCacheCount = 30; //视频缓存数量限制


    private boolean cellularOfflineEnabled = true;


    /**
     * Intervals come from the class constants and change only when the stored string for each
     * passes Utils.isNumeric.
     */
    private int vidPlayInterval = VID_PLAY_INTERVAL;
    private int liveVidPlayInterval = LIVE_VID_PLAY_INTERVAL;

    // 广告反馈的地址
    private String feedbackUrl = confStatUrl;
    // 配置的远程更新地址
    String updateUrl = dynamicUrl;

    // 热修复相关地址
    private String patchReportUrl = patchUrl;
    /**
     * These defaults have no scheme, unlike the other URL defaults. A load replaces them with the
     * stored "dyeingUrl" and "logUploadUrl" when those keys are present.
     */
    private String dyeingUrl = "c.dp3.adnet.example/dye";
    private String logUploadUrl = "c.dp3.adnet.example/logreport";
    /**
     * Set through setPatchId2 and setPatchMd5 and read by checkPatch. They are never written to or
     * read from the preferences, so they hold only for this process.
     */
    private String patchId;
    private String patchMd5;

    /**
     * Loaded from "duration", whose fallback is null, so this 180 stays until a numeric value has
     * been stored.
     */
    private int duration = 180;

    private boolean fullscreen;

    private String secClickUrl = secClickDefaultUrl;
    private boolean testUser;
    /**
     * Counted in seconds; startConfigUpdate multiplies it by 1000 to compare it with millisecond
     * timestamps.
     */
    private int expiredTime = 7200;

    private String version = "";
    /**
     * Passed to ErrorReporter.report when updateFromDocument fails, so the failure can be linked
     * to the current report id.
     */
    private String reportId = "";

    /**
     * Parsed as a float, unlike totalTimeout. A value that cannot be parsed falls back to
     * DEFUALT_PERTIMEOUT.
     */
    private float perTimeout = DEFUALT_PERTIMEOUT;
    private int totalTimeout = DEFUALT_TOTALTIMEOUT;

    private String clientVer = "1.0";
    private String encryptVer = "1.0";

    /**
     * Reloaded from the stored "magicNum" and "platform" strings, which come from the ckey section
     * of the server document.
     */
    private int magicNum = DEFAULT_TV_MAGIC;
    private int platform = DEFAULT_TV_PLATFORM;


    // magic_number ,  platform ,   client_ver , encry_ver

    private boolean autoPlay = true;

    private boolean useDownloaderSdk = false;

    /**
     * When false, ads are requested only on Wi-Fi or 4G. loadFromPrefs makes it true only for a
     * stored value of exactly "true", and the TV app falls back to "true".
     */
    private boolean allNetworkAd = false; // false表示wifi 4g 可以请求广告 true表示不论什么网络条件都请求广告

    /**
     * Splash and standby timings. Each is replaced only when its stored key holds a numeric
     * string; the fallback for these keys is null, so these initial values stay until the server
     * sends one.
     */
    private int splashWait = 1000;
    private int standbyWait = 6000;
    private int standbyInterval = 5000;
    private int standbyReportLimit = 10;
    private int standbyAnimation = 800;
    private boolean useSplashCpm = true; // false，表示要加载广告，一定会播贴片，true，表示如果开屏贴片缓存成功，就播开屏贴片
    private boolean useVideoView = true; //是否使用videoView

    private int cacheExpiredTime = 7;

    // 上报广告数据使用的地址
    private String mindUrl = pingDefaultUrl;
    private String clickUrl = clickDefaultUrl;
    private String exposureUrl = exposureDefaultUrl;
    private String lviewUrl = lviewDefaultUrl;
    private String monitorUrl = monitorDefaultUrl;

    /**
     * Interval and timeout values. Their loads fall back to the same numbers written here as
     * strings, so a missing key leaves them unchanged.
     */
    private int splashAdInterval = 600;
    private int channelAdInterval = 600;
    private int monitorInterval = 180;
    private int wwanRequestTimeout = 30;
    private int splashDeviceLevel = 21;
    private int safeDelta = 400;
    private int fullscreenDelta = 500;
    private String splashDefn = "shd";
    /**
     * The raw rules string from the server, passed through getStrategyRules without parsing; the
     * fallback is empty.
     */
    private String strategyRules = "";

    // 新增tvk播放智能暂停的后台配置
    private int[] pauseSpec = null;

    /**
     * Maps a regex string to an H5 resource URL. A load adds or overwrites entries from the
     * decoded "h5_resource" JSON, and entries whose regex or url is empty are skipped.
     */
    private HashMap<String, String> h5ResourceMap = new HashMap<String, String>();

    private static final String TAG = "AdConfig";

    /**
     * These are compile-time constants, so the instance field initializers above can use them even
     * though they are declared further down.
     */
    private static final int DEFAULT_TV_MAGIC = 12345;
    private static final int DEFAULT_TV_PLATFORM = 10303;
    private static final int DEFUALT_SHOWTIME = 1;
    private static final int DEFUALT_REPORT_RARE = 100;
    private static final int DEFUALT_FREQUENCY = 0;
    private static final int DEFUALT_TOTALTIMEOUT = 3;
    private static final float DEFUALT_PERTIMEOUT = 1f;
    private static final int DEFAULT_IMPRESSION_COUNT = 10;
    private static final int DEFAULT_IMPRESSION_RATIO = 50;
    private static final int DEFAULT_IMPRESSION_UNIT = 100;
    private static final int DEFAULT_AD_FREE_INTERVAL = 600;//s
    private static final int VID_PLAY_INTERVAL = 300;
    private static final int LIVE_VID_PLAY_INTERVAL = 600;
    private static final int DEFAULT_SAFE_DELTA = 400;
    private static final int DEFAULT_FULLSCREEN_DELTA = 500;
    private static final int DEFAULT_LOOP_PRE_FREQUENCY = 600;

    /**
     * Feature rules keyed by feature name. parseFeatureList adds or overwrites entries on each
     * load, and a later segment with the same name replaces an earlier one.
     */
    private HashMap<String, FeatureRule> featureRules = new HashMap<String, AdConfig.FeatureRule>();
    /**
     * Lazily created in getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static AdConfig instance = null;

    /**
     * Maps a channel to its list of ad types. Every load rebuilds it from the stored
     * "monitoringRange" JSON.
     */
    private HashMap<String, ArrayList<String>> monitoringRanges;

    /**
     * Calls initPrefs only on the first creation. If Utils.CONTEXT is still null then, prefs stays
     * null until initPrefs is called again explicitly.
     */
    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
            instance.initPrefs();
        }
        return instance;
    }

    private AdConfig() {
    }

    /**
     * Opens the preferences only once: the prefs == null check makes repeat calls do nothing, and
     * an absent context leaves the fields at their initializer values.
     */
    public void initPrefs() {
        if (SLog.isTestMode()) {
            SLog.statckTrace(TAG);
        }
        Context context = Utils.CONTEXT;
        if (context != null && prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE. The file is loaded straight away, so every getter
            // reflects the stored values after this call.
            prefs = context.getSharedPreferences("ads.service.AdConfiguration", 0);
            loadFromPrefs();
        }
    }

    /**
     * 将广告服务器返回的值，更新到内存中
     *
     * @param doc 配置xml
     */
    public void updateFromDocument(Document doc) {
        // All values go through one editor that is committed only at the end. If a required path
        // is missing, getXmlValue throws, the catch block reports error 402 and returns, and both
        // the stored preferences and the in-memory fields stay as they were.
        Editor editor = prefs.edit();
        //这里的返回值有些key可能需要传空字符串，这样就可以清除一些key之前的残留
        try {
            // The expiredtime path is one of the required ones, so a document without it aborts
            // the whole update before anything is committed.
            editor.putString("expiredtime", getXmlValue(doc, "/root/config/expiredtime"));
            String updateUrlStr = getXmlValue(doc, "/root/config/updateurl");
            // The update URL is stored only when URLUtil accepts it; a missing or malformed value
            // keeps the previously stored URL rather than removing it.
            if (URLUtil.isValidUrl(updateUrlStr)) {
                editor.putString("updateurl", updateUrlStr);
            }

            // Android's Editor treats putString with a null value like remove. An element absent
            // from the document therefore deletes its key, and the next load falls back to that
            // key's default.
            editor.putString("patchReportUrl", getXmlValue(doc, "/root/config/patchReportUrl"));
            editor.putString("dyeingUrl", getXmlValue(doc, "/root/config/dyeingUrl"));
            editor.putString("logUploadUrl", getXmlValue(doc, "/root/config/logUploadUrl"));
            editor.putString("feedback", getXmlValue(doc, "/root/config/feedback"));
            editor.putString("mmaconfig", getXmlValue(doc, "/root/config/mmaconfig"));
            // The ckey values are stored as strings and become ints only in loadFromPrefs, where a
            // non-numeric value leaves platform or magicNum unchanged.
            editor.putString("platform", getXmlValue(doc, "/root/ckey/platform"));
            editor.putString("clientVer", getXmlValue(doc, "/root/ckey/clientVer"));
            editor.putString("encryptVer", getXmlValue(doc, "/root/ckey/encryptVer"));
            editor.putString("magicNum", getXmlValue(doc, "/root/ckey/magicNum"));

            editor.putString("impressionCount",
                    getXmlValue(doc, "/root/controller/impressionCount"));
            editor.putString("pv_type", getXmlValue(doc, "/root/controller/pvType"));
            editor.putString("impressionRatio",
                    getXmlValue(doc, "/root/controller/impressionRatio"));
            editor.putString("impressionUnit",
                    getXmlValue(doc, "/root/controller/impressionUnit"));
            editor.putString("adFreeInterval",
                    getXmlValue(doc, "/root/controller/adFreeInterval"));

            // The "/root/controller/ad" path is required by getXmlValue, so an absent ad switch
            // fails the whole update.
            editor.putString("ad", getXmlValue(doc, "/root/controller/ad"));
            editor.putString("splash", getXmlValue(doc, "/root/controller/splash"));
            editor.putString("standby", getXmlValue(doc, "/root/controller/standby"));

            editor.putString("vidPlayInterval", getXmlValue(doc, "/root/controller/vidPlayInterval"));
            editor.putString("liveVidPlayInterval", getXmlValue(doc, "/root/controller/liveVidPlayInterval"));

            // click
            editor.putString("click", getXmlValue(doc, "/root/controller/click"));

            // skip
            editor.putString("skip", getXmlValue(doc, "/root/controller/skip"));
            // Stored as plain text, and loadFromPrefs reads it back with an empty-string fallback.
            editor.putString("skipAdText", getXmlValue(doc, "/root/controller/skipAdText"));

            // cache
            editor.putString("cache", getXmlValue(doc, "/root/controller/cache"));
            // report sampling rate
            editor.putString("report", getXmlValue(doc, "/root/controller/report"));
            // showtime
            editor.putString("showtime", getXmlValue(doc, "/root/controller/showtime"));
            // frequency.
            editor.putString("frequency", getXmlValue(doc, "/root/controller/frequency"));
            // loop pre frequency.
            editor.putString("loopPreFrequency", getXmlValue(doc, "/root/controller/loopPreFrequency"));
            // lviewAdaptor.转换器
            editor.putString("enableLviewAdaptor", getXmlValue(doc, "/root/controller/enableLviewAdaptor"));

            // fullscreen
            editor.putString("fullsreen", getXmlValue(doc, "/root/controller/fullsreen"));

            // testuser
            editor.putString("testuser", getXmlValue(doc, "/root/controller/testuser"));

            // Stored separately: the per-request timeout is read back as a float, while the total
            // timeout is read back as an integer.
            editor.putString("pertimeout", getXmlValue(doc, "/root/controller/pertimeout"));
            editor.putString("totaltimeout", getXmlValue(doc, "/root/controller/totaltimeout"));
            editor.putString("duration", getXmlValue(doc, "/root/controller/duration"));

            // usemma
            editor.putString("usemma", getXmlValue(doc, "/root/controller/usemma"));

            // vipCheck
            editor.putString("vipCheck", getXmlValue(doc, "/root/controller/vipCheck"));
            // safe delta
            editor.putString("safedelta", getXmlValue(doc, "/root/controller/safedelta"));
            // fullscreendelta
            editor.putString("fullscreenDelta", getXmlValue(doc, "/root/controller/fullscreenDelta"));

            // featurelist
            editor.putString("featurelist", getXmlValue(doc, "/root/controller/featurelist"));

            // strategyRules
            editor.putString("strategyRules", getXmlValue(doc, "/root/controller/strategyRules"));

            // useDownloaderSdk
            editor.putString("usedownloaderSDK", getXmlValue(doc, "/root/controller/usedownloderSDK"));
            //allNetworkAd
            editor.putString("allNetworkAd", getXmlValue(doc, "/root/controller/allNetworkAd"));

            // timestamp
            editor.putString("timestamp", getXmlValue(doc, "/root/server/timestamp"));
            // media hls
            editor.putString("mediahls", getXmlValue(doc, "/root/server/mediahls"));
            // adid
            editor.putString("adid", getXmlValue(doc, "/root/server/adid"));
            // oid
            editor.putString("oid", getXmlValue(doc, "/root/server/oid"));
            // exceptionurl
            editor.putString("exceptionurl",
                    getXmlValue(doc, "/root/server/exceptionurl"));
            // log
            editor.putString("log", getXmlValue(doc, "/root/server/log"));
            // frequency
            editor.putString("freqUrl", getXmlValue(doc, "/root/server/frequency"));

            //hls
            editor.putString("hls", getXmlValue(doc, "/root/server/hls"));

            // secclick
            editor.putString("secclick", getXmlValue(doc, "/root/server/secclick"));

            // Template base URL; loadFromPrefs falls back to the CDN default when this key has
            // been removed.
            editor.putString("template", getXmlValue(doc, "/root/server/template"));

            // Video cache switch, expiry in days and count limit. The switch is on unless the
            // stored text is something other than "true", ignoring case.
            editor.putString("enableVideoCache", getXmlValue(doc, "/root/controller/enableVideoCache"));
            editor.putString("videoCacheExpiredTime", getXmlValue(doc, "/root/controller/videoCacheExpiredTime"));
            editor.putString("maxVideoCacheCount", getXmlValue(doc, "/root/controller/maxVideoCacheCount"));

            // Cellular offline switch; only a stored "true", ignoring case, or a missing key
            // leaves it enabled after a load.
            editor.putString("enableCellularOffline", getXmlValue(doc, "/root/controller/enableCellularOffline"));

            // The update time comes from the device clock, not the document. It is committed with
            // the rest, which restarts the expiry window used by startConfigUpdate.
            editor.putLong("updateTime", System.currentTimeMillis());
            // ad exposure url
            editor.putString("exposureUrl", getXmlValue(doc, "/root/server/exposureUrl"));
            editor.putString("clickUrl", getXmlValue(doc, "/root/server/clickUrl"));
            editor.putString("mindUrl", getXmlValue(doc, "/root/server/mindUrl"));
            editor.putString("lviewUrl", getXmlValue(doc, "/root/server/lviewUrl"));
            editor.putString("monitorUrl", getXmlValue(doc, "/root/server/monitorUrl"));

            // splashAdInterval
            editor.putString("splashAdInterval", getXmlValue(doc, "/root/controller/splashAdInterval"));

            // channelAdInterval
            editor.putString("channelAdInterval", getXmlValue(doc, "/root/controller/channelAdInterval"));

            // monitorInterval
            editor.putString("monitorInterval", getXmlValue(doc, "/root/controller/monitorInterval"));

            // wwanRequestTimeout
            editor.putString("wwanRequestTimeout", getXmlValue(doc, "/root/controller/wwanRequestTimeout"));

            // 贴片缓存时间
            editor.putString("cacheExpiredTime", getXmlValue(doc, "/root/controller/cacheExpiredTime"));

            // 是否使用videoView
            editor.putString("useVideoView", getXmlValue(doc, "/root/controller/useVideoView"));

            // ATV开屏贴片支持的设备等级
            editor.putString("splashDeviceLevel", getXmlValue(doc, "/root/controller/deviceLevel"));

            // 开屏清晰度
            editor.putString("splashDefn", getXmlValue(doc, "/root/controller/defn"));

            // 打开whyme的开关
            editor.putString("enableWhyme", getXmlValue(doc, "/root/controller/enableWhyme"));

            // 打开循环贴片pre片的开关
            editor.putString("enableLoopPre", getXmlValue(doc, "/root/controller/enableLoopPre"));

            // 打开循环贴片的pre-roll开关
            editor.putString("enableLoop", getXmlValue(doc, "/root/controller/enableLoop"));

            // 电视广告策略
            editor.putString("enableStrategy", getXmlValue(doc, "/root/controller/enableStrategy"));

            // 电视广告log
            editor.putString("debugLevel", getXmlValue(doc, "/root/controller/level"));


            // 打开贴片缓冲时的loop
            editor.putString("enableCircularTimer", getXmlValue(doc, "/root/controller/enableCircularTimer"));

            // 打开暂停tip
            editor.putString("showPauseTip", getXmlValue(doc, "/root/controller/showPauseTip"));

            //广告呼出时的文案
            editor.putString("adToast", getXmlValue(doc, "/root/controller/adToast"));

            // 新增tvk播放时智能暂停的后台配置
            editor.putString("pauseSpec", getXmlValue(doc, "/root/controller/pauseSpec"));

            // Stored raw; loadFromPrefs URL-decodes it as UTF-8 and parses it as a JSON array of
            // objects with "regex" and "url" fields.
            editor.putString("h5_resource", getXmlValue(doc, "/root/controller/h5_resource"));

            // 首页自动播放配置开关
            editor.putString("auto_play", getXmlValue(doc, "/root/controller/autoPlay"));

            // 开屏贴片展示时间
            editor.putString("splashWait", getXmlValue(doc, "/root/controller/splashWait"));

            // 待机贴片展示时间
            editor.putString("standbyWait", getXmlValue(doc, "/root/controller/standbyWait"));

            // 待机间隔
            editor.putString("standbyInterval", getXmlValue(doc, "/root/controller/standbyInterval"));

            // 待机循环次数
            editor.putString("standbyReportLimit", getXmlValue(doc, "/root/controller/standbyReportLimit"));

            // 待机动画时间
            editor.putString("standbyAnimation", getXmlValue(doc, "/root/controller/standbyAnimation"));

            // 开屏的规则，是否使用CPM， true，表示使用 false, 表示不用
            editor.putString("useSplashCPM", getXmlValue(doc, "/root/controller/useSplashCPM"));

            // 是否允许trueview
            editor.putString("trueViewAllowed", getXmlValue(doc, "/root/controller/trueViewAllowed"));

            // 跳过按钮显示的位置
            editor.putString("trueViewSkipPos", getXmlValue(doc, "/root/controller/trueViewSkipPos"));

            // 是否允许富媒体的贴片
            editor.putString("richMdeidSupport", getXmlValue(doc, "/root/controller/richMdeidSupport"));

            //  获取控制播放层聚焦页面上报是否上报的配置(是否只上报具备某些channel和adType的广告点击)
            ArrayList<Node> reports = XmlUtils.getNodeList(doc, "/root/controller/monitoringRange/report[*]");
            // Builds a channel-to-adType JSON object. When two report nodes share a channel, the
            // later one overwrites the earlier, and loadFromPrefs later splits the adType text on
            // commas.
            JSONObject obj = new JSONObject();
            for (Node node : reports) {
                String channel = XmlUtils.getNodeValue(node, "report/channel");
                String adType = XmlUtils.getNodeValue(node, "report/adType");
                // Report nodes missing either the channel or the adType child are skipped rather
                // than stored with a null value.
                if (channel != null && adType != null) {
                    obj.put(channel, adType);
                }
            }
            // With no report nodes this stores "{}", which replaces the built-in default range
            // with an empty map on the next load.
            editor.putString("monitoringRange", obj.toString());

            //处理动态离线CPD相关的策略
            StringBuilder offlineRules = new StringBuilder();
            // Items are joined with ";". For example, the items ["a", "b"] first build "a;b;".
            ArrayList<String> offlineRuleList = XmlUtils.getValueList((Node) doc, "/root/controller/offlineCpdStrategy/item[*]");
            if (!Utils.isEmpty(offlineRuleList)) {
                for (String rule : offlineRuleList) {
                    offlineRules.append(rule).append(";");
                }
                // Drops the trailing separator, turning "a;b;" into "a;b". This runs only when the
                // list is non-empty, so an empty list stores "" and never reaches deleteCharAt on
                // an empty builder.
                offlineRules.deleteCharAt(offlineRules.length() - 1);
            }
            editor.putString("offline_cpd_rule", offlineRules.toString());



        } catch (Exception e) {

            // Any exception here, including the NullPointerException from a missing required path,
            // ends the update with nothing committed.
            SLog.d(TAG, "updateSharedPreferences throws Exception: " + e.getMessage());
            ErrorReporter.report(reportId, 402);
            return;
        }

        // commit writes synchronously, so loadFromPrefs below reads the values just written.
        editor.commit();

        // Reloading turns the stored strings back into typed fields. Keys that were removed fall
        // back to their defaults, and values that fail the numeric checks keep the current field
        // values.
        loadFromPrefs();
    }

    /**
     * Returns whatever XmlUtils finds. For the three listed paths a null result becomes a
     * NullPointerException, which aborts updateFromDocument through its catch block.
     */
    private String getXmlValue(Document doc, String path) {
        String s = XmlUtils.getDocumentValue(doc, path);
        if ("/root/config/expiredtime".equals(path)
                || "/root/controller/ad".equals(path)
                || "/root/server/config".equals(path)) {
            if (s == null) {
                throw new NullPointerException(path + " is null");
            }
        }
        return s;
    }

    /**
     * load the ad configuration from SharedPreferences
     */
    private void loadFromPrefs() {
        // App-dependent fallbacks: the TV app uses lview level "3", the ATV mma URL, splash CPM
        // "false", device level "11" and all-network ads "true".
        String tvLevel = "1";
        String mmaUrl = mmaStaticUrl;
        String useSplashCPM = "true";

        String tvDeviceLevel = "21";
        String tvAllNetwork = "fasle";
        if (AdSetting.getApp() == AdSetting.APP.TV) {
            tvLevel = "3";
            mmaUrl = atvMmaUrl;
            useSplashCPM = "false";

            tvDeviceLevel = "11";
            //ATV上，所有网络发广告
            tvAllNetwork = "true";
        }

        // pv_type falls back to null, so pvType changes only when a numeric value has been stored.
        String pvTypeStr = prefs.getString("pv_type", null);
        String impressionCountStr = prefs.getString("impressionCount", String.valueOf(DEFAULT_IMPRESSION_COUNT));
        String impressionRatioStr = prefs.getString("impressionRatio", String.valueOf(DEFAULT_IMPRESSION_RATIO));
        String impressionUnitStr = prefs.getString("impressionUnit", String.valueOf(DEFAULT_IMPRESSION_UNIT));
        String adFreeIntervalStr = prefs.getString("adFreeInterval", String.valueOf(DEFAULT_AD_FREE_INTERVAL));

        // These switches fall back to null. An empty or missing value leaves adEnabled,
        // splashEnabled and standbyEnabled as they are; adEnabled is reset to true further down.
        String adStr = prefs.getString("ad", null);
        String splashStr = prefs.getString("splash", null);
        String standbyStr = prefs.getString("standby", null);
        String clickStr = prefs.getString("click", "true");
        String cacheStr = prefs.getString("cache", "false");
        String skipStr = prefs.getString("skip", "true");
        String showtimeStr = prefs.getString("showtime", String.valueOf(DEFUALT_SHOWTIME));
        String reportStr = prefs.getString("report", String.valueOf(DEFUALT_REPORT_RARE));
        String frequencyStr = prefs.getString("frequency", String.valueOf(DEFUALT_FREQUENCY));
        String loopPreFrequencyStr = prefs.getString("loopPreFrequency", String.valueOf(DEFAULT_LOOP_PRE_FREQUENCY));
        String durationStr = prefs.getString("duration", null);
        String expiredtimeStr = prefs.getString("expiredtime", "7200");
        String totaltimeoutStr = prefs.getString("totaltimeout",
                String.valueOf(DEFUALT_TOTALTIMEOUT));
        String pertimeoutStr = prefs.getString("pertimeout", String.valueOf(DEFUALT_PERTIMEOUT));

        String vcetStr = prefs.getString("videoCacheExpiredTime", String.valueOf(21)); // 默认21天
        String mvccStr = prefs.getString("maxVideoCacheCount", String.valueOf(30));// 默认30个

        // Unlike the numeric fields, every string field here is reassigned on each load, so a
        // removed key really does restore its default.
        skipAdText = prefs.getString("skipAdText", "");

        // URLS
        adIdUrl = prefs.getString("adid", aidFcgiUrl);
        oidUrl = prefs.getString("oid", liveMsgUrl);
        mediaHlsUrl = prefs.getString("mediahls", vmindUrl);
        logUrl = prefs.getString("log", qqVideoUrl);
        configUrl = prefs.getString("config", dynamicVideoSdkUrl);
        freqUrl = prefs.getString("freqUrl", liveMsgFreqUrl);
        mmaConfigUrl = prefs.getString("mmaconfig", mmaUrl);
        exceptionUrl = prefs.getString("exceptionurl", exceptionReportUrl);

        adToast = prefs.getString("adToast", "应版权方要求，VIP会员无法免该片广告");

        // device info
        clientVer = prefs.getString("clientVer", "1.0");
        encryptVer = prefs.getString("encryptVer", "1.0");
        String device1 = prefs.getString("platform", String.valueOf(DEFAULT_TV_PLATFORM));
        String device2 = prefs.getString("magicNum", String.valueOf(DEFAULT_TV_MAGIC));

        // A value of 0 means no stored update time, which makes startConfigUpdate see the
        // configuration as expired.
        updateTime = prefs.getLong("updateTime", 0);
        lastAdPlayTime = prefs.getLong("adplayTime", 0);
        lastLoopPreAdPlayTime = prefs.getLong("loopPrePlayTime", 0);

        // Parsed only when the stored string passes Utils.isNumeric; otherwise the current
        // interval is kept.
        String vidPlayStr = prefs.getString("vidPlayInterval", null);
        if (Utils.isNumeric(vidPlayStr)) {
            vidPlayInterval = Integer.parseInt(vidPlayStr);
        }

        String liveVidPlayStr = prefs.getString("liveVidPlayInterval", null);
        if (Utils.isNumeric(liveVidPlayStr)) {
            liveVidPlayInterval = Integer.parseInt(liveVidPlayStr);
        }

        // Falls back to the app-dependent tvLevel: "1" outside TV and "3" on TV.
        String lviewAdaptorStr = prefs.getString("enableLviewAdaptor", tvLevel);
        if (Utils.isNumeric(lviewAdaptorStr)) {
            lviewAdaptor = Integer.parseInt(lviewAdaptorStr);
        }
        // Compared ignoring case, so "TRUE" counts as true; any other stored text turns mma off.
        useMma = "true".equalsIgnoreCase(prefs.getString("usemma", "true"));

        // vipcheck.
        vipCheckList = Arrays.asList(prefs.getString("vipCheck", "TL;TL_TK;TZC;TH").split(";"));
        // Each segment has the form name,enabled,limit,interval and the segments are separated by
        // ";". The TV app gets its own default set.
        String defaultFeatureList = "WC,true,10000,0;WI,true,10000,15000;WBS,true,10000,15000";
        if (AdSetting.getApp() == AdSetting.APP.TV) {
            defaultFeatureList = "TZC,false,10000,0;TI,true,10000,15000;TJ,true,10000,90000;TM,true,10000,15000";
        }
        String featureList = prefs.getString("featurelist", defaultFeatureList);
        // Rules are merged into featureRules, so a feature that the new list no longer mentions
        // keeps its previous rule.
        parseFeatureList(featureList);

        strategyRules = prefs.getString("strategyRules", "");

        // This is an exact, case-sensitive match, so "True" counts as false here, unlike the
        // ignore-case checks below.
        useDownloaderSdk = "true".equals(prefs.getString("usedownloaderSDK", "false"));

        allNetworkAd = "true".equals(prefs.getString("allNetworkAd", tvAllNetwork));

        videoCacheEnabled = "true".equalsIgnoreCase(prefs.getString("enableVideoCache", "true"));

        whymeEnabled = "true".equalsIgnoreCase(prefs.getString("enableWhyme", "false"));
        loopPreEnabled = "true".equalsIgnoreCase(prefs.getString("enableLoopPre", "false"));
        loopEnabled = "true".equalsIgnoreCase(prefs.getString("enableLoop", "false"));
        // The strategy switch and the debug level are pushed into TadStoreManager on every load
        // instead of being kept in fields of this class.
        TadStoreManager.getInstance().setStrategyEnabled("true".equalsIgnoreCase(prefs.getString("enableStrategy", "false")));

        String debug_level = prefs.getString("debugLevel", "0");
        if (Utils.isNumeric(debug_level)) {
            TadStoreManager.getInstance().setDebugLevel(Integer.parseInt(debug_level));
        }

        String safeDeltaTmp = prefs.getString("safedelta", String.valueOf(DEFAULT_SAFE_DELTA));
        if (Utils.isNumeric(safeDeltaTmp)) {
            safeDelta = Integer.parseInt(safeDeltaTmp);
        }

        String fullscreenDeltaTmp = prefs.getString("fullscreenDelta", String.valueOf(DEFAULT_FULLSCREEN_DELTA));
        if (Utils.isNumeric(fullscreenDeltaTmp)) {
            fullscreenDelta = Integer.parseInt(fullscreenDeltaTmp);
        }

        circularTimerEnabled = "true".equalsIgnoreCase(prefs.getString("enableCircularTimer", "true"));

        cellularOfflineEnabled = "true".equalsIgnoreCase(prefs.getString("enableCellularOffline", "true"));

        pauseTipEnabled = "true".equalsIgnoreCase(prefs.getString("showPauseTip", "true"));

        // These four are reset to true before the overrides below. Each reload then starts from
        // enabled, and a switch turns off only when a stored value turns it off.
        clickEnabled = true;
        cacheEnabled = true;
        skipEnabled = true;
        adEnabled = true;

        // Clamps pvType: for example, "2" parses and is then forced to 0, while "1" is kept.
        if (Utils.isNumeric(pvTypeStr)) {
            pvType = Integer.parseInt(pvTypeStr);
            if (pvType != 0 && pvType != 1) {
                pvType = 0;
            }
        }

        // Any exception from these parses is logged and skips the rest of the block, leaving the
        // remaining impression values unchanged.
        try {
            if (Utils.isNumeric(impressionCountStr)) {
                int value = Integer.parseInt(impressionCountStr);
                if(value >= 0){
                    impressionCount = value;
                }
            }

            // For example, "0" and "150" are rejected, while "100" is accepted and becomes the new
            // ratio.
            if (Utils.isNumeric(impressionRatioStr)) {
                int value = Integer.parseInt(impressionRatioStr);
                if (0 < value && value <= 100) {
                    impressionRatio = value;
                }
            }

            if (Utils.isNumeric(impressionUnitStr)) {
                int value = Integer.parseInt(impressionUnitStr);
                if (0 < value) {
                    impressionUnit = value;
                }
            }
        } catch (Exception e) {
            SLog.v(TAG, Log.getStackTraceString(e));
        }



        // The exception is swallowed, so an unparsable interval keeps its current value.
        if (Utils.isNumeric(adFreeIntervalStr)) {
            try {
                adFreeInterval = Integer.parseInt(adFreeIntervalStr);
            } catch (Exception e) {
            }
        }

        // This is a case-sensitive check on a non-empty value: "TRUE" turns ads off, while an
        // empty or missing value keeps them on.
        if (!TextUtils.isEmpty(adStr)) {
            adEnabled = "true".equals(adStr);
        }
        if (!TextUtils.isEmpty(splashStr)) {
            splashEnabled = "true".equals(splashStr);
        }
        if (!TextUtils.isEmpty(standbyStr)) {
            standbyEnabled = "true".equals(standbyStr);
        }
        // These keys fall back to "true" or "false", so the strings are never null here, and only
        // an exact "false" disables a switch.
        if (clickStr.equals("false")) {
            clickEnabled = false;
        }
        if (cacheStr.equals("false")) {
            cacheEnabled = false;
        }
        if (skipStr.equals("false")) {
            skipEnabled = false;
        }
        // Unlike the impression values, these numbers get no range check, so any value that passes
        // isNumeric is taken as is.
        if (Utils.isNumeric(showtimeStr)) {
            showTime = Integer.parseInt(showtimeStr);
        }

        if (Utils.isNumeric(reportStr)) {
            reportRate = Integer.parseInt(reportStr);
        }
        if (Utils.isNumeric(frequencyStr)) {
            frequency = Integer.parseInt(frequencyStr);
        }
        if (Utils.isNumeric(loopPreFrequencyStr)) {
            loopPreFrequency = Integer.parseInt(loopPreFrequencyStr);
        }
        if (Utils.isNumeric(durationStr)) {
            duration = Integer.parseInt(durationStr);
        }
        if (Utils.isNumeric(expiredtimeStr)) {
            expiredTime = Integer.parseInt(expiredtimeStr);
        }
        if (Utils.isNumeric(totaltimeoutStr)) {
            totalTimeout = Integer.parseInt(totaltimeoutStr);
        }

        if (Utils.isNumeric(device1)) {
            platform = Integer.parseInt(device1);
        }
        if (Utils.isNumeric(device2)) {
            magicNum = Integer.parseInt(device2);
        }

        if (Utils.isNumeric(vcetStr)) { // 设置视频缓存过期时间，默认21天
            videoCacheExpiredTime = Integer.parseInt(vcetStr);
        }

        if (Utils.isNumeric(mvccStr)) { // 设置视频最大缓存数量，默认30
            maxVideoCacheCount = Integer.parseInt(mvccStr);
        }

        // The fallback constant is turned into a string and parsed back, which yields the same
        // 1.0f value.
        try {
            perTimeout = Float.parseFloat(pertimeoutStr);
        } catch (NumberFormatException e) {
            perTimeout = Float.parseFloat(DEFUALT_PERTIMEOUT + "");
        }
        // Any stored value other than exactly "false", including "FALSE", turns fullscreen on. The
        // key is spelled "fullsreen", matching the key written by updateFromDocument.
        if (prefs.getString("fullsreen", "false").equals("false")) {
            fullscreen = false;
        } else {
            fullscreen = true;
        }
        if (prefs.getString("testuser", "false").equals("false")) {
            testUser = false;
        } else {
            testUser = true;
        }

        // The same temporary variable is reused for the feedback, update and second-click URLs;
        // each field takes the stored value or its static default.
        String updateUrlStr = prefs.getString("feedback", confStatUrl);
        feedbackUrl = updateUrlStr;
        updateUrlStr = prefs.getString("updateurl", dynamicUrl);
        updateUrl = updateUrlStr;

        patchReportUrl = prefs.getString("patchReportUrl", patchUrl);
        dyeingUrl = prefs.getString("dyeingUrl", "c.dp3.adnet.example/dye");
        logUploadUrl = prefs.getString("logUploadUrl", "c.dp3.adnet.example/logreport");

        updateUrlStr = prefs.getString("secclick", secClickDefaultUrl);
        secClickUrl = updateUrlStr;
        // The version is written only by setVersion through savePref and is read back here with an
        // empty fallback.
        version = prefs.getString("version", "");

        String templateStr =  prefs.getString("template", "http://b.cdn.example/");
        templateUrl = templateStr;

        String trueViewAllowedStr = prefs.getString("trueViewAllowed", String.valueOf(true));
        String trueViewSkipPosStr = prefs.getString("trueViewSkipPos", String.valueOf(5));
        String richMedidSupportStr = prefs.getString("richMdeidSupport", String.valueOf(AppAdConfig.getInstance().isSupportRichMedia()));

        trueViewAllowed = "true".equalsIgnoreCase(trueViewAllowedStr);
        if (Utils.isNumeric(trueViewSkipPosStr)) {
            trueViewSkipPos = Integer.parseInt(trueViewSkipPosStr);
        }
        // Only an explicit "false", ignoring case, disables rich media; any other text, including
        // an empty string, enables it.
        richMediaSupport = !"false".equalsIgnoreCase(richMedidSupportStr);

        // Here too, only "false" disables splash CPM. The fallback depends on the app, so the TV
        // app defaults to not using it.
        String useSplashCpmStr = prefs.getString("useSplashCPM", useSplashCPM);
        useSplashCpm = !"false".equalsIgnoreCase(useSplashCpmStr);

        exposureUrl = prefs.getString("exposureUrl", exposureDefaultUrl);
        clickUrl = prefs.getString("clickUrl", clickDefaultUrl);
        mindUrl = prefs.getString("mindUrl", pingDefaultUrl);
        lviewUrl = prefs.getString("lviewUrl", lviewDefaultUrl);
        monitorUrl = prefs.getString("monitorUrl", monitorDefaultUrl);

        splashDefn = prefs.getString("splashDefn", "shd");

        String splashAdIntervalStr = prefs.getString("splashAdInterval", "600");
        String channelAdIntervalStr = prefs.getString("channelAdInterval", "600");
        String monitorIntervalStr = prefs.getString("monitorInterval", "180");
        String wwanRequestTimeoutStr = prefs.getString("wwanRequestTimeout", "30");
        String cacheExpiredTimeStr = prefs.getString("cacheExpiredTime", "7");
        String useVideoViewStr = prefs.getString("useVideoView", "true");
        // Device level falls back to "21", or to "11" on TV, and is parsed only when numeric.
        String depDeviceLevel = prefs.getString("splashDeviceLevel", tvDeviceLevel);

        // autoPlay falls back to null; because only "false" disables it, a missing key means auto
        // play is on.
        String autoPlayStr = prefs.getString("auto_play", null);

        String splashWaitStr = prefs.getString("splashWait", null);
        String standbyWaitStr = prefs.getString("standbyWait", null);
        String standbyIntervalStr = prefs.getString("standbyInterval", null);
        String standbyReportStr = prefs.getString("standbyReportLimit", null);
        String standbyAnimationStr = prefs.getString("standbyAnimation", null);


        if (Utils.isNumeric(splashAdIntervalStr)) {
            splashAdInterval = Integer.parseInt(splashAdIntervalStr);
        }

        if (Utils.isNumeric(splashWaitStr)) {
            splashWait = Integer.parseInt(splashWaitStr);
        }
        if (Utils.isNumeric(standbyWaitStr)) {
            standbyWait = Integer.parseInt(standbyWaitStr);
        }
        if (Utils.isNumeric(standbyIntervalStr)) {
            standbyInterval = Integer.parseInt(standbyIntervalStr);
        }
        if (Utils.isNumeric(standbyReportStr)) {
            standbyReportLimit = Integer.parseInt(standbyReportStr);
        }
        if (Utils.isNumeric(standbyAnimationStr)) {
            standbyAnimation = Integer.parseInt(standbyAnimationStr);
        }

        if (Utils.isNumeric(channelAdIntervalStr)) {
            channelAdInterval = Integer.parseInt(channelAdIntervalStr);
        }

        if (Utils.isNumeric(monitorIntervalStr)) {
            monitorInterval = Integer.parseInt(monitorIntervalStr);
        }

        if (Utils.isNumeric(wwanRequestTimeoutStr)) {
            wwanRequestTimeout = Integer.parseInt(wwanRequestTimeoutStr);
        }

        if (Utils.isNumeric(cacheExpiredTimeStr)) {
            cacheExpiredTime = Integer.parseInt(cacheExpiredTimeStr);
        }

        useVideoView = "true".equalsIgnoreCase(useVideoViewStr);

        if (Utils.isNumeric(depDeviceLevel)) {
            splashDeviceLevel = Integer.parseInt(depDeviceLevel);
        }

        autoPlay = !"false".equalsIgnoreCase(autoPlayStr);

        // Falls back to a built-in range of one channel with one ad type when the server has never
        // stored one.
        String monitoringRangeStr = prefs.getString("monitoringRange", "{\"channel\":\"100101\", \"adType\":\"focus\"}");
        // A new map is built on every load, so channels dropped by the server disappear, unlike
        // featureRules and h5ResourceMap.
        monitoringRanges = new HashMap<String, ArrayList<String>>();

        // pauseSpec is parsed only when the stored string is non-empty; an empty value leaves the
        // previous array in place.
        String pauseSpecStr = prefs.getString("pauseSpec", "");
        if(!TextUtils.isEmpty(pauseSpecStr)){
            parsePauseSpec(pauseSpecStr);
        }
        try {
            String h5Resource = prefs.getString("h5_resource", "");
            if (!TextUtils.isEmpty(h5Resource)) {
                // If any entry lacks "regex" or "url", getString throws and the catch block skips
                // both the remaining entries and the monitoring range parse below.
                JSONArray h5ResourceJsonArr = new JSONArray(URLDecoder.decode(h5Resource, "UTF-8"));
                for (int i = 0; i < h5ResourceJsonArr.length(); i++) {
                    JSONObject obj = h5ResourceJsonArr.getJSONObject(i);
                    String regex = obj.getString("regex");
                    String url = obj.getString("url");
                    if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(url)) {
                        h5ResourceMap.put(regex, url);
                    }
                }
            }

            // Each channel's value is split on commas. For example, {"100101":"focus,banner"}
            // becomes the list [focus, banner] under the key "100101".
            JSONObject monitoringObj = new JSONObject(monitoringRangeStr);
            Iterator<String> channelKeys = monitoringObj.keys();

            while (channelKeys.hasNext()) {
                String channel = channelKeys.next();
                String adTypes = monitoringObj.getString(channel);
                String[] adTypeArr = adTypes.split(",");
                if (adTypeArr.length > 0) {
                    ArrayList<String> arrList = new ArrayList<String>(Arrays.asList(adTypeArr));
                    monitoringRanges.put(channel, arrList);
                }
            }

        } catch (Exception e) {
            SLog.v(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * 解析tvk播放时智能暂停的位置
     *
     * @param str 以分号分隔的四个整数
     */
    private void parsePauseSpec(String str) {
        // Requires exactly four ";"-separated integers. For example, "1;2;3;4" gives [1,2,3,4],
        // "1;x;3;4" sets pauseSpec to null, and "1;2;3" leaves the current array unchanged.
        String[] seg = str.split(";");
        if (seg.length == 4) {
            pauseSpec = new int[]{-1, -1, -1, 558};
            try {
                pauseSpec[0] = Integer.valueOf(seg[0]);
                pauseSpec[1] = Integer.valueOf(seg[1]);
                pauseSpec[2] = Integer.valueOf(seg[2]);
                pauseSpec[3] = Integer.valueOf(seg[3]);
            } catch (Exception e) {
                SLog.e("error parsing " + str);
                pauseSpec = null;
            }
        }
    }

    /**
     * Returns the internal array itself, which may be null when no valid spec has been parsed.
     */
    public int[] getPauseSpec() {
        return pauseSpec;
    }

    public int getPvType() {
        return pvType;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public int getImpressionRatio() {
        return impressionRatio;
    }

    public int getImpressionUnit() {
        return impressionUnit;
    }

    /**
     * Splits the list on ";" and parses each segment into a new FeatureRule, which is stored under
     * its name.
     */
    private void parseFeatureList(String featureList) {
        String[] segments = featureList.split(";");
        for (String segment : segments) {
            FeatureRule fr = new FeatureRule();
            fr.parse(segment);
            featureRules.put(fr.featureName, fr);
        }
    }

    /**
     * One remotely controlled feature: whether it is enabled, plus a numeric limit and interval.
     * Missing or non-numeric parts keep false or 0.
     */
    class FeatureRule {
        private String featureName;
        private boolean enabled = false;
        private int limit = 0;
        private int interval = 0;

        /**
         * Reads the parts by position. For example, "WI,true,10000,15000" gives enabled true,
         * limit 10000 and interval 15000, while "TZC,false,10000,0" gives enabled false. Only an
         * exact "true" enables a rule.
         */
        public void parse(String value) {
            String[] p = value.split(",");
            if (p.length > 0) {
                featureName = p[0];
            }
            if (p.length > 1) {
                enabled = "true".equals(p[1]);
            }
            if (p.length > 2 && Utils.isNumeric(p[2])) {
                limit = Integer.parseInt(p[2]);
            }
            if (p.length > 3 && Utils.isNumeric(p[3])) {
                interval = Integer.parseInt(p[3]);
            }
        }
    }

    public String getStrategyRules() {
        return strategyRules;
    }

    public String getLivePDomain() {
        return livePDomain;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isSplashEnabled() {
        return splashEnabled;
    }

    public boolean isStandbyEnabled() {
        return standbyEnabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getReportRate() {
        return reportRate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLoopPreFrequency() {
        return loopPreFrequency;
    }

    /**
     * The AdStrategyManager value takes priority whenever it is greater than -1; otherwise the
     * configured lviewAdaptor is returned.
     */
    public int getLviewAdaptor() {
        return AdStrategyManager.getInstance().getLviewAdaptor() > -1 ? AdStrategyManager.getInstance().getLviewAdaptor() : lviewAdaptor;
    }

    public String getAdIdUrl() {
        return adIdUrl;
    }

    public String getOidUrl() {
        return oidUrl;
    }

    public String getMediaHlsUrl() {
        return mediaHlsUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getLastAdPlayTime() {
        return lastAdPlayTime;
    }

    public long getLastLoopPreAdPlayTime() {
        return lastLoopPreAdPlayTime;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getPatchReportUrl() {
        return patchReportUrl;
    }

    public String getDyeingUrl() {
        return dyeingUrl;
    }

    public String getLogUploadUrl() {
        return logUploadUrl;
    }

    public int getSafeDelta() {
        return safeDelta;
    }

    public int getFullscreenDelta() {
        return fullscreenDelta;
    }

    public int getDuration() {
        return duration;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getVersion() {
        return version;
    }

    public String getSecClickUrl() {
        return secClickUrl;
    }

    public float getPerTimeout() {
        return perTimeout;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    /**
     * Saves the time in both the field and the preferences, so the next load restores it. Without
     * prefs, the call does nothing.
     */
    public void updateLastAdPlayTime() {
        if (prefs != null) {
            lastAdPlayTime = System.currentTimeMillis();
            SLog.d("updateLastAdPlayTime: " + lastAdPlayTime);
            Editor editor = prefs.edit();
            editor.putLong("adplayTime", lastAdPlayTime);
            editor.commit();
        }
    }

    /**
     * Mirrors updateLastAdPlayTime, but for loop pre-roll plays under its own key.
     */
    public void updateLastLoopPreAdPlayTime() {
        if (prefs != null) {
            lastLoopPreAdPlayTime = System.currentTimeMillis();
            SLog.d("updateLastLoopPreAdPlayTime: " + lastLoopPreAdPlayTime);
            Editor editor = prefs.edit();
            editor.putLong("loopPrePlayTime", lastLoopPreAdPlayTime);
            editor.commit();
        }
    }

    public String getMmaConfigUrl() {
        return mmaConfigUrl;
    }

    /**
     * Uses exact, case-sensitive matching against the list. With the default list, "TL_TK" returns
     * true and "tl" returns false; an empty list always returns false.
     */
    public boolean isVipCheck(String adType) {
        if (vipCheckList != null && vipCheckList.size() > 0) {
            return vipCheckList.indexOf(adType) > -1;
        }

        return false;
    }

    public boolean isUseMma2() {
        return useMma;
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    /**
     * An unknown feature name gives false here, and 0 for the limit and the interval below.
     */
    public boolean isFeatureEnabled(String name) {
        return (featureRules.get(name) != null ? featureRules.get(name).enabled : false);
    }

    public int getFeatureLimit(String name) {
        return (featureRules.get(name) != null ? featureRules.get(name).limit : 0);
    }

    public int getFeatureInterval(String name) {
        return (featureRules.get(name) != null ? featureRules.get(name).interval : 0);
    }


    public boolean isUseDownloaderSdk() {
        return useDownloaderSdk;
    }

    public boolean isAllNetworkAd() {
        return allNetworkAd;
    }

    /**
     * A version of "-1" also stamps updateTime, so startConfigUpdate will not request again until
     * expiredTime seconds have passed.
     */
    public void setVersion(String version) {
        this.version = version;
        savePref("version", version);
        if ("-1".equals(version)) {
            prefs.edit().putLong("updateTime", System.currentTimeMillis()).commit();
        }
    }

    /**
     * Keeps the id in memory so that updateFromDocument can attach it to its error report.
     */
    public void setReportId(String reportId) {
        this.reportId = reportId;
        savePref("", reportId);
    }

    /**
     * Commits synchronously on the calling thread; prefs must already be open.
     */
    private void savePref(String s, String s2) {
        Editor editor = prefs.edit();
        editor.putString(s, s2);
        editor.commit();
    }

    public int getCacheExpiredTime() {
        return cacheExpiredTime;
    }

    public int getChannelAdInterval() {
        return channelAdInterval;
    }

    public int getMonitorInterval() {
        return monitorInterval;
    }

    public int getWwanRequestTimeout() {
        return wwanRequestTimeout;
    }

    public String getExceptionUrl() {
        return exceptionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getExposureUrl() {
        return exposureUrl;
    }

    public String getLviewUrl() {
        return lviewUrl;
    }

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isTrueViewAllowed() {
        return trueViewAllowed;
    }

    public boolean isRichMediaSupport() {
        return richMediaSupport;
    }

    public int getTrueViewSkipPos() {
        return trueViewSkipPos;
    }

    public boolean isVideoCacheEnabled() {
        return videoCacheEnabled;
    }

    public boolean isWhymeEnabled() {
        return whymeEnabled;
    }

    public boolean isLoopPreEnabled() {
        return loopPreEnabled;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public boolean isCircularTimerEnabled() {
        return circularTimerEnabled;
    }

    public boolean isPauseTipEnabled() {
        return pauseTipEnabled;
    }


    public int getVidPlayInterval() {
        return vidPlayInterval;
    }

    public int getLiveVidPlayInterval() {
        return liveVidPlayInterval;
    }

    public String getSplashDefn() {
        return splashDefn;
    }

    public int getSplashWait() {
        return splashWait;
    }

    public int getStandbyWait() {
        return standbyWait;
    }

    public int getStandbyInterval() {
        return standbyInterval;
    }

    public int getStandbyReportLimit() {
        return standbyReportLimit;
    }

    public int getStandbyAnimation() {
        return standbyAnimation;
    }

    public boolean isUseSplashCpm() {
        return useSplashCpm;
    }

    public HashMap<String, String> getH5ResourceMap() {
        return h5ResourceMap;
    }

    public int getSplashDeviceLevel() {
        return splashDeviceLevel;
    }

    public boolean isUseVideoView() {
        return useVideoView;
    }

    public String getAdToast() {
        return adToast;
    }

    //热修复相关设置
    public void setPatchId2(String id) {
        // Takes effect only when checkPatch next runs, and it is lost when the process ends
        // because it is not stored.
        this.patchId = id;
    }

    public void setPatchMd5(String md5) {
        this.patchMd5 = md5;
    }

    /**
     * 更新广告配置文件
     */
    public void refreshConfig() {
        // Runs a non-forced update, so nothing is fetched unless the expiry check allows it.
        updateConfig(false);
    }

    /**
     * 更新广告配置文件
     *
     * @param useMma 是否使用mma更新广告配置
     */
    public void updateConfig(boolean useMma) {
        // Always calls updateConfigIfNeeded with onlyOnce and useMma both false. Whether mma is
        // used then depends only on AppAdConfig.
        updateConfigIfNeeded(false, false);
    }

    public void updateConfigIfNeeded(final boolean onlyOnce, final boolean useMma) {
        // Supplies the current app version from DeviceInfo to the task.
        startConfigUpdate(onlyOnce, useMma, DeviceInfo.getAppVersion());
    }

    /**
     * Ors the caller's mma flag with the app-wide mma setting. The refresh is allowed when at
     * least expiredTime seconds have passed since updateTime, or when onlyOnce is true.
     */
    public void startConfigUpdate(final boolean onlyOnce, final boolean curUseMma, final String appVersion) {
        // 如果传递过来的是需要使用mma, 还是尊重传递过来的参数
        final boolean useMma = curUseMma || AppAdConfig.getInstance().isUseMma();

        // 距上次拉取配置是否已超过过期时间
        boolean canRequest = System.currentTimeMillis() - getUpdateTime() >= getExpiredTime() * 1000 || onlyOnce;

        // The task receives this instance, the refresh decision, the combined mma flag and the
        // caller's original flag. Failing to start its thread is reported, not thrown.
        final ConfigUpdateTask runnable = new ConfigUpdateTask(this, canRequest, useMma, curUseMma, appVersion);

        try {
            Thread updateThread = new Thread(runnable);
            updateThread.start();
        } catch (Throwable e) {
            ErrorReporter.reportException(e, "update AdConfig");
        }
    }

    /**
     * Runs only when a patch md5 is known and differs from the installed one, ignoring case. With
     * the default updateUrl ending in "?", the request becomes
     * ".../dynamic/?get_type=patchconfig&patchid=" plus the patch id.
     */
    final void checkPatch() {
        //检查本地版本
        String curPatchMd5 = AdPatchManager.getInstance(Utils.CONTEXT).getMd5();
        if (!TextUtils.isEmpty(patchMd5) && !patchMd5.equalsIgnoreCase(curPatchMd5)) {
            String patchUrl = updateUrl + "get_type=patchconfig" + "&patchid=" + patchId;
            SLog.d("AdConfig", "patchUrl:" + patchUrl);
            // The md5 and id are recorded only after a successful download, so a failed download
            // is tried again the next time checkPatch runs.
            if (PatchDownloader.download(patchUrl, patchMd5)) {
                SLog.d("AdConfig", "checkPatch OK");
                //更新完成
                AdPatchManager.getInstance(Utils.CONTEXT).setMd5(patchMd5);
                AdPatchManager.getInstance(Utils.CONTEXT).setPatchId(patchId);
            }
        }
    }

    /**
     * 更新Mma配置
     */
    private void updateMma(boolean useMma) {
        // Does nothing when mma is off or no mma URL is set. Any Throwable from the mma update is
        // reported rather than passed to the caller.
        if (useMma && !TextUtils.isEmpty(mmaConfigUrl)) {
            try {
                com.tencent.ads.mma.api.MmaApi.getInstance().updateConfig(Utils.CONTEXT, mmaConfigUrl);
            } catch (Throwable e) {
                ErrorReporter.reportException(e, "update mma");
            }
        }
    }
}
