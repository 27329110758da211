/*
 * Keeps playback-related settings as integers, plus one string, in the system settings table under
 * fixed keys. Each getter supplies a default when nothing is stored. Most defaults are constants,
 * but the decoder defaults depend on soft-decode support, online device lists and touch mode, and
 * the up/down key default comes from an online JSON config. changeSetting writes a value only if
 * SETTING_MAP lists it for the key, while the individual setters write whatever they are given.
 */
package com.alvilin.base.setting;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppSetting {
    private static final String KEY_TV_CACHING = "support_tv_caching";
    private static final String KEY_VIDEO_CACHING = "support_video_caching";
    private static final String KEY_TV_DECODER = "tv_decoder";
    private static final String KEY_VIDEO_DECODER = "video_decoder";
    private static final String KEY_TV_SMART_DECODER = "tv_smart_decoder";
    private static final String KEY_VIDEO_SMART_DECODER = "video_smart_decoder";
    private static final String KEY_TV_SMART_CHANGE_SOURCE = "tv_smart_change_source";
    private static final String KEY_VIDEO_SMART_CHANGE_SOURCE = "video_smart_change_source";
    private static final String KEY_LIVE_PROGRAM_DECODER = "live_program_decoder";
    private static final String KEY_LIVE_PROGRAM_SMART_DECODER = "live_program_smart_decoder";
    private static final String KEY_LIVE_PROGRAM_DEFINITION = "live_program_definition";
    private static final String KEY_SKIP_CONFIG = "skip_config";
    private static final String KEY_VIDEO_DEFINITION = "video_smart_definition";
    private static final String KEY_VIDEO_SCREEN_RATIO = "video_screen_ratio";
    private static final String KEY_TV_SCREEN_RATIO = "tv_screen_ratio";
    private static final String KEY_AUTO_BOOT = "autoboot";
    private static final String KEY_VIDEO_SMART_CONTROL = "video_smart_control";
    private static final String KEY_VIDEO_DNS_CONTROL = "video_dns_control";
    private static final String KEY_TV_LEFT_RIGHT_KEY = "tv_left_right_key_setting";
    private static final String KEY_VIDEO_UP_DOWN_KEY_SETTING = "video_up_down_key_setting";
    private static final String KEY_LOCAL_REGION = "key_local_region";
    private static final String KEY_HISTORY_CLUSTER = "history_cluster";

    /**
     * Read by the three decoder defaults: on a phone device with this flag set, soft decoding (0)
     * becomes the default. It only matters when no decoder value is stored yet.
     */
    public static boolean sTouchMode = false;

    public static final int VOLUME_CONTROLL = 0;
    public static final int SELECT_EPISODE = 1;

    // 自动开机
    private static final int TV_AUTO_BOOT = 1;
    private static final int VIDEO_AUTO_BOOT = 2;
    private static final int DONOT_AUTO_BOOT = 0;

    /**
     * The video smart-definition key accepts all five levels, and the live-program key accepts all
     * but DEFAULT_DEFINITION.
     */
    public static final int DEFAULT_DEFINITION = 0;
    public static final int DEFINITION_STANDARD = 1;
    public static final int DEFINITION_HIGH = 2;
    public static final int DEFINITION_SUPER = 3;
    public static final int DEFINITION_BLUE_RAY = 4;

    //视频控制，播放模式
    public static  final  int VIDEO_SURFACE_FULL = 0;
    public static  final  int VIDEO_SURFACE_AUTO = 1;
    public static  final  int VIDEO_SURFACE_ORIG = 2;
    public static  final  int VIDEO_SURFACE_4_3 = 3;
    public static  final  int VIDEO_SURFACE_16_9 = 4;
    /**
     * The TV scale differs from the video scale above: 3 means 4:3 for the video ratio key but
     * full screen for the TV ratio key, so a value cannot be copied between the two keys.
     */
    public static final int TV_SCREEN_NORMAL = 0;
    public static final int TV_SCREEN_ORIGINAL = 1;
    public static final int TV_SCREEN_4_3 = 2;
    public static final int TV_SCREEN_FULLSCREEN = 3;

    /**
     * Looks up the allowed values for the key and writes only when the value is among them.
     * Unknown keys and out-of-range values are dropped without any signal. For example, key
     * "autoboot" with 3 is ignored because its list holds 0, 1 and 2. The DNS control, history
     * cluster and local region keys have no entry, so only their own setters can change them.
     */
    public static void changeSetting(Context context, String key, int value) {
        ArrayList<Integer> values = SETTING_MAP.get(key);
        if (values == null || !values.contains(value)) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

    /**
     * TURN_ON is 0 and TURN_OFF is 1. The switch checks such as isOpenTvCaching compare the stored
     * value against TURN_ON.
     */
    public static final int TURN_ON = 0;
    public static final int TURN_OFF = 1;
    /**
     * Shares the value 1 with TURN_OFF, and isSkipVideoHeaderAndTailer tests for 1. For the skip
     * key, a stored 1 therefore means skipping and 0 means not.
     */
    private static final int DO_AUTO_SKIP = 1;
    private final static int UP_DOWN_KEY_SELECT_EPISODE = 1;

    /**
     * Allowed values per key, filled by the static block and read only by changeSetting. One list
     * instance is shared by every on/off key, so changing that list would change the check for all
     * of them.
     */
    private static final HashMap<String, ArrayList<Integer>> SETTING_MAP = new HashMap<String, ArrayList<Integer>>();

    static {
        ArrayList<Integer> params = new ArrayList<Integer>();
        params.add(TURN_OFF);
        params.add(TURN_ON);
        SETTING_MAP.put(KEY_SKIP_CONFIG, params);
        SETTING_MAP.put(KEY_VIDEO_CACHING, params);
        SETTING_MAP.put(KEY_TV_CACHING, params);
        SETTING_MAP.put(KEY_TV_DECODER, params);
        SETTING_MAP.put(KEY_LIVE_PROGRAM_DECODER, params);
        SETTING_MAP.put(KEY_LIVE_PROGRAM_SMART_DECODER, params);
        SETTING_MAP.put(KEY_VIDEO_DECODER, params);
        SETTING_MAP.put(KEY_VIDEO_SMART_DECODER, params);
        SETTING_MAP.put(KEY_TV_SMART_DECODER, params);
        SETTING_MAP.put(KEY_TV_SMART_CHANGE_SOURCE, params);
        SETTING_MAP.put(KEY_VIDEO_SMART_CHANGE_SOURCE, params);
        SETTING_MAP.put(KEY_TV_LEFT_RIGHT_KEY, params);
        SETTING_MAP.put(KEY_VIDEO_UP_DOWN_KEY_SETTING, params);
        SETTING_MAP.put(KEY_VIDEO_SMART_CONTROL,params);

        params = new ArrayList<Integer>();
        params.add(DONOT_AUTO_BOOT);
        params.add(TV_AUTO_BOOT);
        params.add(VIDEO_AUTO_BOOT);
        SETTING_MAP.put(KEY_AUTO_BOOT, params);

        //video definition
        params = new ArrayList<Integer>();
        // This list also accepts DEFAULT_DEFINITION (0), which is its getter's default. The
        // live-program list below leaves 0 out, and its getter defaults to DEFINITION_SUPER.
        params.add(DEFINITION_STANDARD);
        params.add(DEFINITION_HIGH);
        params.add(DEFINITION_SUPER);
        params.add(DEFINITION_BLUE_RAY);
        params.add(DEFAULT_DEFINITION);
        SETTING_MAP.put(KEY_VIDEO_DEFINITION,params);

        params = new ArrayList<Integer>();
        params.add(DEFINITION_STANDARD);
        params.add(DEFINITION_HIGH);
        params.add(DEFINITION_SUPER);
        params.add(DEFINITION_BLUE_RAY);
        SETTING_MAP.put(KEY_LIVE_PROGRAM_DEFINITION,params);

        //tv屏幕控制
        params = new ArrayList<Integer>();
        params.add(TV_SCREEN_NORMAL);
        params.add(TV_SCREEN_ORIGINAL);
        params.add(TV_SCREEN_4_3);
        params.add(TV_SCREEN_FULLSCREEN);
        SETTING_MAP.put(KEY_TV_SCREEN_RATIO,params);

        params = new ArrayList<Integer>();
        params.add(VIDEO_SURFACE_FULL);
        params.add(VIDEO_SURFACE_AUTO);
        params.add(VIDEO_SURFACE_ORIG);
        params.add(VIDEO_SURFACE_4_3);
        params.add(VIDEO_SURFACE_16_9);
        SETTING_MAP.put(KEY_VIDEO_SCREEN_RATIO,params);
    }

    public static int getDefaultVideoRatio(Context context){
        // Falls back to VIDEO_SURFACE_AUTO when nothing is stored.
        int defaultRatio = Settings.System.getInt(context.getContentResolver(), KEY_VIDEO_SCREEN_RATIO, VIDEO_SURFACE_AUTO);
        return defaultRatio;
    }

    public static boolean setDefaultVideoRatio(Context context,int defaultRatio){
        // Writes without checking the allowed ratios. It returns what putInt reports, while most
        // setters here discard that result.
        boolean result = Settings.System.putInt(context.getContentResolver(), KEY_VIDEO_SCREEN_RATIO, defaultRatio);
        return result;
    }

    public static int getTvScreenMode(Context context){
        int defaultMode = Settings.System.getInt(context.getContentResolver(), KEY_TV_SCREEN_RATIO, TV_SCREEN_NORMAL);
        return defaultMode;
    }

    public static void setTvScreenMode(Context context,int defaultMode){
        Settings.System.putInt(context.getContentResolver(), KEY_TV_SCREEN_RATIO, defaultMode);
    }

    public static boolean isOpenVideoCaching(Context context) {
        return getSupportVideoCachingConfig(context) == TURN_ON;
    }

    /** Clustering of the play history; on (TURN_ON) until set otherwise. */
    public static boolean isHistoryClusterOpen(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_HISTORY_CLUSTER, TURN_ON) == TURN_ON;
    }

    public static int getSupportVideoCachingConfig(Context context) {
        // The fallback is computed on every call but used only when nothing is stored.
        int supportCaching = Settings.System.getInt(context.getContentResolver(), KEY_VIDEO_CACHING
                , defaultVideoCachingConfig());
        return supportCaching;
    }

    public static void setSupportVideoCachingConfig(Context context, int on) {
        Settings.System.putInt(context.getContentResolver(), KEY_VIDEO_CACHING, on);
    }

    public static int getTvDecoderType(Context context) {
        int decoderType = Settings.System.getInt(context.getContentResolver(), KEY_TV_DECODER,
                tvDefaultDecoder());
        return decoderType;
    }

    public static void setTvDecoderType(Context context, int decoderType) {
        Settings.System.putInt(context.getContentResolver(), KEY_TV_DECODER, decoderType);
    }

    public static boolean isOpenTvCaching(Context context) {
        return getSupportTvCachingConfig(context) == TURN_ON;
    }

    public static int getSupportTvCachingConfig(Context context) {
        // The fallback is the constant TURN_ON, not a computed default as for video caching, so
        // the model check in defaultVideoCachingConfig does not apply here.
        int onOff = Settings.System.getInt(context.getContentResolver(), KEY_TV_CACHING, TURN_ON);
        return onOff;
    }

    public static void setSupportTvCachingConfig(Context context, int on) {
        Settings.System.putInt(context.getContentResolver(), KEY_TV_CACHING, on);
    }

    /**
     * Returns 1 unless soft decoding is supported and either the device matches the online list
     * "default_use_soft_decode_devices" or it is a phone in touch mode, in which case it returns
     * 0. It takes no context and uses ApplicationInfo.getContext() for the phone check, so it
     * relies on ApplicationInfo having been initialized.
     */
    public static int tvDefaultDecoder() {
        int decoder = 1; // 0 selects soft decoding
        if (DeviceCompatibilitySetting.isSupportSoftDecode()) {
            String deviceList = OnlineParamsLoader.getString("default_use_soft_decode_devices");
            if (DeviceCompatibilitySetting.findFeature(deviceList)) {
                decoder = 0;
            } else if (SystemUtil.isPhoneDevice(ApplicationInfo.getContext()) && sTouchMode) {
                decoder = 0;
            }
        }
        return decoder;
    }

    public static int getSkipConfig(Context context) {
        // Defaults to DO_AUTO_SKIP, so with nothing stored the header and tail skip is on.
        int skip = Settings.System.getInt(context.getContentResolver(), KEY_SKIP_CONFIG,
                DO_AUTO_SKIP);
        return skip;
    }

    public static void setSkipConfig(Context context, int skip) {
        Settings.System.putInt(context.getContentResolver(), KEY_SKIP_CONFIG, skip);
    }

    public static int getAutoBoot(Context context) {
        // Defaults to DONOT_AUTO_BOOT (0); 1 and 2 select TV or video, as the two checks below
        // test.
        int autoBoot = Settings.System.getInt(context.getContentResolver(), KEY_AUTO_BOOT,
                DONOT_AUTO_BOOT);
        return autoBoot;
    }

    public static void setAutoBoot(Context context, int autoBoot) {
        Settings.System.putInt(context.getContentResolver(), KEY_AUTO_BOOT, autoBoot);
    }

    public static boolean isAutoStartTv(Context context) {
        return getAutoBoot(context) == TV_AUTO_BOOT;
    }


    public static boolean isAutoStartVideo(Context context) {
        return getAutoBoot(context) == VIDEO_AUTO_BOOT;
    }

    /**
     * 获取遥控左右键状态设置
     */
    public static  int getLeftRightKey(Context context){
        // Falls back to VOLUME_CONTROLL (0) when unset.
        int leftRightKey = Settings.System.getInt(context.getContentResolver(), KEY_TV_LEFT_RIGHT_KEY,
                VOLUME_CONTROLL);
        return leftRightKey;
    }

    public static void setLeftRightKey(Context context,int key){
        Settings.System.putInt(context.getContentResolver(),KEY_TV_LEFT_RIGHT_KEY,key);
    }

    /**
     * 获取遥控上下键状态设置
     */
    public static  int getUpDownKey(Context context){
        // The default is computed first, so the online config is consulted on every call, even
        // when a stored value wins.
        int upDownKey = defaultUpDownKeyConfig();
        upDownKey = Settings.System.getInt(context.getContentResolver(),KEY_VIDEO_UP_DOWN_KEY_SETTING,
                upDownKey);
        return upDownKey;
    }

    public static void setUpDownKey(Context context,int key){
        Settings.System.putInt(context.getContentResolver(),KEY_VIDEO_UP_DOWN_KEY_SETTING,key);
    }

    public static int getTvSmartDecoderConfig(Context context) {
        // Falls back to defaultSmartDecoderConfig(), which gives TURN_ON.
        int decoderType = Settings.System.getInt(context.getContentResolver(),
                KEY_TV_SMART_DECODER, defaultSmartDecoderConfig());
        return decoderType;
    }

    public static void setTvSmartDecoderConfig(Context context, int decoderType) {
        Settings.System.putInt(context.getContentResolver(), KEY_TV_SMART_DECODER,
                decoderType);
    }

    public static boolean isTvSmartDecoder(Context context) {
        return getTvSmartDecoderConfig(context) == TURN_ON;
    }

    public static boolean isVideoSmartDecoder(Context context) {
        return getVideoSmartDecoderConfig(context) == TURN_ON;
    }

    public static int getVideoSmartDecoderConfig(Context context) {
        int decoderType = Settings.System.getInt(context.getContentResolver(),
                KEY_VIDEO_SMART_DECODER, defaultSmartDecoderConfig());
        return decoderType;
    }


    public static void setVideoSmartDecoderConfig(Context context, int decoderType) {
        Settings.System.putInt(context.getContentResolver(), KEY_VIDEO_SMART_DECODER,
                decoderType);
    }


    public static int getTvSmartChangeSourceConfig(Context context) {
        // Like the video variant, it falls back to defaultSmartChangeSourceConfig(), which gives
        // TURN_ON.
        int smartSwitchType = Settings.System.getInt(context.getContentResolver(),
                KEY_TV_SMART_CHANGE_SOURCE, defaultSmartChangeSourceConfig());
        return smartSwitchType;
    }


    public static void setTvSmartChangeSourceConfig(Context context, int smartSwitchType) {
        Settings.System.putInt(context.getContentResolver(), KEY_TV_SMART_CHANGE_SOURCE,
                smartSwitchType);
    }


    public static boolean isSmartChangeTvSource(Context context) {
        return getTvSmartChangeSourceConfig(context) == TURN_ON;
    }

    public static int getVideoSmartChangeSourceConfig(Context context) {
        int smartSwitchType = Settings.System.getInt(context.getContentResolver(),
                KEY_VIDEO_SMART_CHANGE_SOURCE, defaultSmartChangeSourceConfig());
        return smartSwitchType;
    }

    public static void setVideoSmartChangeSourceConfig(Context context, int smartSwitchType) {
        Settings.System.putInt(context.getContentResolver(), KEY_VIDEO_SMART_CHANGE_SOURCE,
                smartSwitchType);
    }

    public static  int getVideoSmartDefinition(Context context){
        // Defaults to DEFAULT_DEFINITION (0), a value that the live-program definition key does
        // not accept.
        int defaultDefinition = Settings.System.getInt(context.getContentResolver(),KEY_VIDEO_DEFINITION,DEFAULT_DEFINITION);
        return defaultDefinition;
    }

    public static  void setVideoSmartDefinition(Context context,int definition){
        Settings.System.putInt(context.getContentResolver(),KEY_VIDEO_DEFINITION,definition);
    }

    public static int getVideoDecoderType(Context context) {
        // The fallback runs videoDefaultDecoder, which reads the online device list on each call.
        int decoderType = Settings.System.getInt(context.getContentResolver(),
                KEY_VIDEO_DECODER, videoDefaultDecoder(context));
        return decoderType;
    }

    public static void setVideoDecoderType(Context context, int decoderType) {
        Settings.System.putInt(context.getContentResolver(), KEY_VIDEO_DECODER,
                decoderType);
    }

    public static String getLocalRegion(Context context){
        // Returns null when nothing is stored, as Settings.System.getString does for a missing
        // key.
        String localRegion = Settings.System.getString(context.getContentResolver(),
                KEY_LOCAL_REGION);
        return  localRegion;
    }

    public static void setLocalRegion(Context context,String localRegion){
        // Any exception from the write is printed and swallowed, so callers get no sign of
        // failure. changeSetting cannot write this key either, because it has no SETTING_MAP
        // entry.
        try {
            Settings.System.putString(context.getContentResolver(),KEY_LOCAL_REGION,localRegion);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public static boolean isSmartChangeVideoSource(Context context) {
        return getVideoSmartChangeSourceConfig(context) == TURN_ON;
    }

    public static boolean isSkipVideoHeaderAndTailer(Context context) {
        return getSkipConfig(context) == DO_AUTO_SKIP;
    }



    /**
     * Follows the same rule as tvDefaultDecoder, but the phone check uses the given context
     * instead of ApplicationInfo.
     */
    public static int videoDefaultDecoder(Context context) {
        int decoder = 1; // 0 selects soft decoding
        if (DeviceCompatibilitySetting.isSupportSoftDecode()) {
            String deviceList = OnlineParamsLoader.getString("default_use_soft_decode_devices");
            if (DeviceCompatibilitySetting.findFeature(deviceList)) {
                decoder = 0;
            } else if (SystemUtil.isPhoneDevice(context) && sTouchMode) {
                decoder = 0;
            }
        }
        return decoder;
    }

    /**
     * A static field, so a value set by one parse persists. Once it is SELECT_EPISODE, a later
     * config without the flag leaves it there, and a failed parse keeps the previous value.
     */
    private static int upDownKeyConfig = VOLUME_CONTROLL;

    /**
     * Hands a parser for the "switch_provider_config" online parameter to OnlineParamsLoader. It
     * returns the field as it stands after readParamConfig returns. The parser switches to
     * SELECT_EPISODE only when "video_up_down_key_select_episode" is 1 and the device does not
     * match "not_support_model". For example, {"video_up_down_key_select_episode":1} with no model
     * list gives SELECT_EPISODE. The same flag with a matching model list gives VOLUME_CONTROLL.
     */
    private static int defaultUpDownKeyConfig(){
        OnlineParamsLoader.readParamConfig(new ParamParser(
                "switch_provider_config") {
            @Override
            public void parse(String cfg) {
                try {
                    if (!StringUtil.isEmpty(cfg)) {
                        JSONObject configJson = new JSONObject(cfg);
                        // optInt returns 0 when the key is missing, so an absent flag leaves the
                        // field untouched.
                        int upDownKeySelectEpisode = configJson.optInt("video_up_down_key_select_episode");
                        if(UP_DOWN_KEY_SELECT_EPISODE == upDownKeySelectEpisode){
                            String notSupportModel = configJson.optString("not_support_model");
                            if(StringUtil.isEmpty(notSupportModel)) upDownKeyConfig = SELECT_EPISODE;
                            else{
                                if(DeviceCompatibilitySetting.findFeature(notSupportModel)){
                                    upDownKeyConfig = VOLUME_CONTROLL;
                                }else {
                                    upDownKeyConfig = SELECT_EPISODE;
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
        return upDownKeyConfig;
    }
    public static int defaultSmartDecoderConfig() {
        return TURN_ON;
    }

    public static int defaultSmartChangeSourceConfig() {
        return TURN_ON;
    }


    /**
     * An exact, case-sensitive match on Build.MODEL turns caching off by default for that one
     * model. Every other model defaults to on.
     */
    public static int defaultVideoCachingConfig() {
        if (Build.MODEL.equals("HIMEDIA_Q12")) {
            return TURN_OFF;
        }
        return TURN_ON;
    }

    public static int getLiveProgramDecoderType(Context context) {
        // The fallback is used only when the key holds no value.
        int decoderType = Settings.System.getInt(context.getContentResolver(),
                KEY_LIVE_PROGRAM_DECODER, liveProgramDefaultDecoder(context));
        return decoderType;
    }

    /**
     * Uses the same rule as the video default, but checks a separate online list,
     * "live_program_use_soft_decode_devices". Live programs can therefore default to soft decoding
     * on a different set of devices.
     */
    private static int liveProgramDefaultDecoder(Context context) {
        int decoder = 1; // 0 selects soft decoding
        if (DeviceCompatibilitySetting.isSupportSoftDecode()) {
            String deviceList = OnlineParamsLoader.getString("live_program_use_soft_decode_devices");
            if (DeviceCompatibilitySetting.findFeature(deviceList)) {
                decoder = 0;
            } else if (SystemUtil.isPhoneDevice(context) && sTouchMode) {
                decoder = 0;
            }
        }
        return decoder;
    }

    public static void setLiveProgramDecoderType(Context context, int decoderType) {
        Settings.System.putInt(context.getContentResolver(), KEY_LIVE_PROGRAM_DECODER,
                decoderType);
    }

    public static int getLiveProgramSmartDecoderConfig(Context context) {
        // Unlike the TV and video smart-decoder getters, the fallback is the constant TURN_ON
        // rather than defaultSmartDecoderConfig(), though both give 0.
        int onoffValue = Settings.System.getInt(context.getContentResolver(),
                KEY_LIVE_PROGRAM_SMART_DECODER, TURN_ON);
        return onoffValue;
    }

    public static boolean isLiveProgramSmartDecoder(Context context) {
        return getLiveProgramSmartDecoderConfig(context) == TURN_ON;
    }

    public static void setLiveProgramSmartDecoderConfig(Context context, int onoffValue) {
        Settings.System.putInt(context.getContentResolver(), KEY_LIVE_PROGRAM_SMART_DECODER,
                onoffValue);
    }


    public static int getLiveProgramDefinition(Context context) {
        // Defaults to DEFINITION_SUPER (3) when unset.
        int liveProgramDefinition = Settings.System.getInt(context.getContentResolver(),
                KEY_LIVE_PROGRAM_DEFINITION, DEFINITION_SUPER);
        return liveProgramDefinition;
    }

    public static void setLiveProgramDefinition(Context context, int liveProgramDefinition) {
        Settings.System.putInt(context.getContentResolver(), KEY_LIVE_PROGRAM_DEFINITION,
                liveProgramDefinition);
    }

    public static void setVideoSmartControlConfig(Context context,int definition){
        Settings.System.putInt(context.getContentResolver(),KEY_VIDEO_SMART_CONTROL,definition);
    }

    public static int getVideoSmartControlConfig(Context context){
        // The fallback 0 equals TURN_ON. changeSetting checks this key against the on/off list.
        int config = Settings.System.getInt(context.getContentResolver(),KEY_VIDEO_SMART_CONTROL,0);
        return  config;
    }
    public static void setVideoDnsControlConfig(Context context,int config){
        Settings.System.putInt(context.getContentResolver(),KEY_VIDEO_DNS_CONTROL,config);
    }

    public static int getVideoDnsControlConfig(Context context){
        // The fallback is 0. The DNS key has no SETTING_MAP entry, so only
        // setVideoDnsControlConfig writes it.
        int config = Settings.System.getInt(context.getContentResolver(),KEY_VIDEO_DNS_CONTROL,0);
        return  config;
    }
}
