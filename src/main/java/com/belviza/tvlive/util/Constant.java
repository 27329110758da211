/*
 * Collects the string keys, names and URL templates shared across the app. The
 * PREFERENCE_XML_NAME_ values name preference files passed to PreferencesUtils, and the other
 * PREFERENCE_ values are keys inside those files. For example, ChannelFileUtils stores
 * CHANNEL_FILE_VERSION and CHANNEL_FILE_NAME in the CONFIG file, while FavoriteChannelUtils uses
 * FAVORITE both as a file name and as the key of its id set.
 */
package com.belviza.tvlive.util;

public class Constant {	
	
	/**
	 * Preference file names, given as the first argument when a PreferencesUtils is built.
	 */
	public static final String PREFERENCE_XML_NAME_STREAM = "STREAM";
	public static final String PREFERENCE_XML_NAME_CONFIG = "CONFIG";
	public static final String PREFERENCE_XML_NAME_FAVORITE = "FAVORITE";
	/**
	 * Same text as PREFERENCE_XML_NAME_FAVORITE, but used as the key of the stored channel id set
	 * inside that file.
	 */
	public static final String PREFERENCE_FAVORITE_SET_KEY = "FAVORITE";

	public static final String PREFERENCE_CHANNEL_ID = "CHANNEL_ID";
	public static final String PREFERENCE_AUTO_BOOT = "AUTO_BOOT";
	public static final String PREFERENCE_ASPECT_RATIO_ORIGINAL = "ASPECT_RATIO";
	public static final String PREFERENCE_AUTO_FULLSCREEN = "AUTO_FULLSCREEN";
	public static final String PREFERENCE_WELCOME_TIMEOUT = "WELCOME_TIMEOUT";
	public static final String PREFERENCE_SERVER_URL = "SERVER_URL";
	public static final String PREFERENCE_PLAYER_COMPATIBILITY_MODE = "PLAYER_COMPATIBILITY_MODE";
	/**
	 * ChannelFileUtils compares these pairs with the downloaded descriptor and rewrites them only
	 * after a complete download. The JSON and text channel files each have their own version and
	 * name keys, so they update independently.
	 */
	public static final String PREFERENCE_CHANNEL_FILE_VERSION = "CHANNEL_FILE_VERSION";
	public static final String PREFERENCE_CHANNEL_FILE_NAME = "CHANNEL_FILE_NAME";
	public static final String PREFERENCE_CHANNEL_TXTFILE_VERSION = "CHANNEL_TXTFILE_VERSION";
	public static final String PREFERENCE_CHANNEL_TXTFILE_NAME = "CHANNEL_TXTFILE_NAME";
	public static final String PREFERENCE_NOT_RECOMMEND_TVLIVE2 = "NOT_RECOMMEND_TVLIVE2";
	public static final String PREFERENCE_ENABLE_PLATID = "ENABLE_PLATID";
	public static final String PREFERENCE_TEST_PREFIX = "TEST_PREFIX";
	public static final String PREFERENCE_ENCRYPT_LETV_URL = "ENCRYPT_LETV_URL";
	public static final String PREFERENCE_FORCE_P2P = "FORCE_P2P";//强制使用P2P
	public static final String PREFERENCE_FORCE_CDN = "FORCE_CDN";//强制使用CDN优先
	public static final String PREFERENCE_P2P_OPEN = "P2P_OPEN";//是否开启加载P2P播放
	public static final String PREFERENCE_LANGUAGE = "LANGUAGE";
	public static final String PREFERENCE_P2P_PRAMS = "P2P_PRAMS"; //P2P平台参数
	public static final String PREFERENCE_P2P_MD5 = "P2P_MD5"; //P2P平台md5
	public static final String PREFERENCE_SO_TIME = "SO_TIME";
	public static final String PREFERENCE_SIZE_MODE_CARE = "SIZE_MODE_CARE";//类似于裁剪模式设置是否改变了尺寸
	
	/**
	 * Each value equals its own name, so every identifier must stay distinct; two constants with
	 * the same text could not be told apart.
	 */
	public static final String ACTION_UPDATE_MAININFO = "ACTION_UPDATE_MAININFO";
	public static final String ACTION_PLAYER="ACTION_PLAYER";
	public static final String ACTION_NAME="ACTION_NAME";
	public static final String PLAYER_ACTIVITY_INTENT_KEY = "PLAYER_ACTIVITY_INTENT_KEY";
	public static final String ACTION_NEXT_CHANNEL="ACTION_NEXT_CHANNEL";
	public static final String ACTION_PRE_CHANNEL="ACTION_PRE_CHANNEL";
	public static final String ACTION_VOLUME_ADJUST_RAISE = "ACTION_VOLUME_ADJUST_RAISE";
	public static final String ACTION_VOLUME_ADJUST_LOWER = "ACTION_VOLUME_ADJUST_LOWER";
	public static final String ACTION_STOP_PLAY = "ACTION_STOP_PLAY";
	public static final String ACTION_CHANGE_CHANNEL = "ACTION_CHANGE_CHANNEL";
	public static final String CHANGE_CHANNEL_NUM = "CHANGE_CHANNEL_NUM";
	
	public static final String URL_MEDIA_CONFIG_PRE = "http://api.tvprovider.example/tvlive/data/devices/v1/";
	public static final String URL_PLAYBILL_PRE = "http://st.live.letv.com/live/playlist/";//节目单前缀	
	/**
	 * Bare file names, not paths.
	 */
	public static final String USER_DEFINED_CHANNEL_FILENAME = "channel.txt";
	public static final String USER_SERVER_FILENAME = "server.txt";
	public static final String AD_FILE_NAME = "ad_config";
	public static final String IDENTIFIER_GRIDFLIPPER = "GridFlipper";
	public static final String IDENTIFIER_HOMETABVIEW = "HomeTabView";
	/**
	 * FavoriteChannelUtils passes IDENTIFIER_TVLIVE_FAVORITES_IDENTIFIER to
	 * ChannelCategoryUtils.getChannelCategoryByIdentifier to find the favorites category, whose
	 * channels seed the favorite list.
	 */
	public static final String IDENTIFIER_TVLIVE_APP="tvlive_app_identifier";
	public static final String IDENTIFIER_TVLIVE_FAVORITES_IDENTIFIER="tvlive_favorites_identifier";
	public static final String IDENTIFIER_TVLIVE_USERDEFINED_IDENTIFIER = "tvlive_userdefined_identifier";//用户自定义频道的标志
	
	/**
	 * These URL templates are non-final static fields, so code can reassign them at runtime. Their
	 * ${MARKET_CHANNEL}, ${TEST_PREFIX} and ${VERSION_NAME} tokens appear literally in the strings
	 * as declared here.
	 */
	public static String URL_HOME_MESSAGE = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}messages.json";
	public static String URL_APP_LIST = "http://api.tvprovider.example/tvlive/data/apps/v1/${TEST_PREFIX}list.json";
	public static String URL_IMAGE_AD = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}list.json";
	
	/**
	 * ChannelFileUtils.saveNetworkCategory passes whatever this field holds straight to
	 * HttpUtils.doPostWithInfo to fetch the channel file descriptor, so a reassignment changes
	 * where descriptors come from.
	 */
	public static String URL_CHANNEL_FILE = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/channels/v3/${TEST_PREFIX}latest_file.json";
	public static String URL_CONFIG = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v3/${TEST_PREFIX}config.json";
	public static String URL_AD_INFO = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}thirdparty.json";
	public static String URL_WELCOME_AD = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}welcome.json";
	public static String URL_FULLSCREEN_MESSAGE = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}fullscreen_messages.json";
	public static String URL_SETTINGS_MESSAGE = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/ad/v2/${TEST_PREFIX}settings_messages.json";
	public static String URL_TERMID_CONFIG = "http://api.tvprovider.example/tvlive/data/termid/config.json";
	public static String URL_RECOMMEND_THIRDPARTY_SERVERS = "http://api.tvprovider.example/tvlive/data/thirdparty_servers/${TEST_PREFIX}recommend.json";
	public static String URL_SERVERS_URL = "http://api.tvprovider.example/tvlive/data/thirdparty_servers/${TEST_PREFIX}urlservers.json";
	public static String URL_TEST_SPEED = "http://api.tvprovider.example/tvlive/market_channels/${MARKET_CHANNEL}/data/channels/v3/${TEST_PREFIX}server_speed.json";
	public static String URL_P2P_SWITCH = "http://api.tvprovider.example/tvlive/data/p2p/p2p_switch.json";
	public static String URL_P2P_CONFIG = "http://api.tvprovider.example/tvlive/data/p2p/${TEST_PREFIX}config.json";
	
	/**
	 * Declared final as a float, unlike the reassignable URL templates.
	 */
	public static final float CARE_MODE_SCALE = 1.25f;
	/**
	 * 这个是用来做升级检查的，没有market_channels那一层.
	 */
	public static String URL_UPDATE = "http://api.tvprovider.example/tvlive/data/update/${VERSION_NAME}/config.json";

	public static final String TEST_PREFIX_ISTEST = "test_";
	public static final String TEST_PREFIX_DEFAULT = "";

	public static final String AGENT_ID_DEFAULT = "YOUR_AGENT_ID";
	
	/**
	 * Text forms of a true/false flag, kept as strings rather than booleans.
	 */
	public static final String UP_AND_DOWN_CLICKABLE_TRUE = "TRUE";
	public static final String UP_AND_DOWN_CLICKABLE_FALSE = "FALSE";
	
	
}
