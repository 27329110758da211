/*
 * Fetches playback settings from the video server, compares its livetv and livevideo sections with
 * the last stored server response, and writes each changed field into LauncherSettings as an
 * integer code. updateConfig drives the flow: it fetches and parses the JSON, then hands each new
 * section with its old counterpart to applyLiveTvConfig or applyVideoConfig, which call the set*
 * translators for fields that differ. The stored response is replaced only when some field
 * changed, and is cleared on any exception. getRegion is a separate lookup.
 */
package com.alvilin.common.api;

import android.content.Context;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.critical.http.ServerList;
import com.alvilin.launcher.layout.LauncherSettings;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import org.json.JSONObject;

public final class ConfigApi {
  
  /**
   * Prefers the launcher's local region and falls back to the "local_region" value from TimeUtil
   * only when that is empty.
   */
  public static String getRegion(Context context) {
    String region = LauncherSettings.getLocalRegion(context);
    return StringUtil2.isEmpty(region) ? TimeUtil.getString(context, "local_region") : region;
  }

  /**
   * 更新配置文件.
   * @param context 上下文对象
   * @return 服务器返回了配置内容时为true, 否则为false
   */
  public static boolean updateConfig(final Context context) {
    // Becomes true once the server returns a non-empty body, even if state_code is not 1 and no
    // setting is applied.
    boolean ret = false;
    try {
      String configXml = null;
      int statusCode = 0;
      String url = ServerList.VIDEO_DOMAIN + "api/config?";
      configXml = HttpBaseApi.fetchText(url);
      LogUtil.t("ConfigApi", "getVideoPlayConfig response :" + configXml);

      if (!StringUtil2.isEmpty(configXml)) { // success
        ret = true;
        JSONObject jobj = new JSONObject(configXml);

        // optInt yields 0 when "state_code" is absent, so a response without it skips all
        // processing.
        statusCode = jobj.optInt("state_code");

        if (statusCode == 1) { // server ok
          // 是否有更新
          boolean configSvrChg = false;
          JSONObject tvConfig = jobj.optJSONObject("livetv");
          JSONObject videoConfig = jobj.optJSONObject("livevideo");
          // The baseline is the full server response saved by an earlier run, not the current
          // settings, so values changed elsewhere are not detected here.
          String svrConfigXml = LauncherSettings.getLocalConfigString(context);
          if (!StringUtil2.isEmpty(svrConfigXml)) { // previous exists
            JSONObject oldJobj = new JSONObject(svrConfigXml);
            
            if (applyLiveTvConfig(context, oldJobj.optJSONObject("livetv"), tvConfig)) {
              configSvrChg = true;
            }
            
            if (applyVideoConfig(context, oldJobj.optJSONObject("livevideo"), videoConfig)) {
              configSvrChg = true;
            }
          } else {
            if (applyLiveTvConfig(context, null, tvConfig)) {
              configSvrChg = true;
            }
            
            if (applyVideoConfig(context, null, videoConfig)) {
              configSvrChg = true;
            }
          }

          // Saving only on change keeps the previous snapshot as the baseline for the next
          // comparison.
          if (configSvrChg) {
            LogUtil.i("ConfigApi", "server confing changed!!!!!!!!!");
            LauncherSettings.setLocalConfigString(context, configXml);
          } else {
            LogUtil.i("ConfigApi", "server confing not changed!!!!!!!!!");
          }
        } // end of status code
      } // end of http execute
    } catch (Exception e) {
      // Any failure, including malformed JSON in either the new or the stored text, lands here;
      // clearing the stored copy means a later run has no old snapshot to compare against.
      e.printStackTrace();
      ret = false;
      LauncherSettings.setLocalConfigString(context, "");
      LogUtil.i("ConfigApi", "some error occur reset local config string!!");
    }
    return ret;
  }

  /**
   * Returns true when it called at least one setter. A missing section returns false and leaves
   * settings untouched; with no old section, all four fields are applied regardless of their
   * values.
   */
  private static boolean applyVideoConfig(Context context, JSONObject oldLivevideoConfig, JSONObject livevideoConfig) {
    boolean sync = false;
    if (livevideoConfig != null) {
      String decode = livevideoConfig.optString("decode");
      String autodecode = livevideoConfig.optString("auto_decode");
      String definition = livevideoConfig.optString("definition");
      String cache = livevideoConfig.optString("cache");

      if (oldLivevideoConfig == null) { // 本地未找到配置文档
        setDecodeMode(decode, false, context);
        setAutoDecode(autodecode, false, context);
        setVideoDefinition(context, definition);
        setVideoCache(context, cache);
        sync = true;
      } else {
        // optString returns "" for an absent key, so a key that disappears from the response
        // compares as changed and is passed on as "".
        if (!StringUtil2.isEqual(oldLivevideoConfig.optString("decode"), decode)) {
          setDecodeMode(decode, false, context);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivevideoConfig.optString("auto_decode"), autodecode)) {
          setAutoDecode(autodecode, false, context);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivevideoConfig.optString("definition"), definition)) {
          setVideoDefinition(context, definition);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivevideoConfig.optString("cache"), cache)) {
          setVideoCache(context, cache);
          sync = true;
        }
      }
    }
    return sync;
  }

  /**
   * Mirrors applyVideoConfig for the live TV section, but applies p2p and the TV cache flag
   * instead of definition and the video cache flag, and passes isLivetv true.
   */
  private static boolean applyLiveTvConfig(Context context, JSONObject oldLivetvConfig, JSONObject liveTvConfig) {
    boolean sync = false;
    if (liveTvConfig != null) {
      String decode = liveTvConfig.optString("decode");
      String autodecode = liveTvConfig.optString("auto_decode");
      String p2p = liveTvConfig.optString("p2p");
      String cache = liveTvConfig.optString("cache");

      if (oldLivetvConfig == null) { // 本地未找到配置文档
        setDecodeMode(decode, true, context);
        setAutoDecode(autodecode, true, context);
        setLiveTvP2p(context, p2p);
        setTvCache(context, cache);
        sync = true;
      } else {
        if (!StringUtil2.isEqual(oldLivetvConfig.optString("decode"), decode)) {
          setDecodeMode(decode, true, context);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivetvConfig.optString("auto_decode"), autodecode)) {
          setAutoDecode(autodecode, true, context);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivetvConfig.optString("p2p"), p2p)) {
          setLiveTvP2p(context, p2p);
          sync = true;
        }
        if (!StringUtil2.isEqual(oldLivetvConfig.optString("cache"), cache)) {
          setTvCache(context, cache);
          sync = true;
        }
      }
    }
    return sync;
  }

  /**
   * Despite the parameter name, this receives the p2p value; "enable" stores 0 and "disable"
   * stores 1, ignoring case. Any other value writes nothing but is still logged.
   */
  private static void setLiveTvP2p(final Context context, final String cache) {
    if ("enable".equalsIgnoreCase(cache)) {
      LauncherSettings.setP2pMode(context, 0);
    } else if ("disable".equalsIgnoreCase(cache)) {
      LauncherSettings.setP2pMode(context, 1);
    }
    LogUtil.i("ConfigApi", "live tv p2p support changed to :" + cache);
  }

  /**
   * Same enable=0, disable=1 mapping as setLiveTvP2p, written to the video caching setting.
   */
  private static void setVideoCache(final Context context, final String cache) {
    if ("enable".equalsIgnoreCase(cache)) {
      LauncherSettings.setVideoCachingSupport(context, 0);
    } else if ("disable".equalsIgnoreCase(cache)) {
      LauncherSettings.setVideoCachingSupport(context, 1);
    }
    LogUtil.i("ConfigApi", "video cache changed to :" + cache);
  }

  /**
   * Same enable=0, disable=1 mapping, written to the TV caching setting.
   */
  private static void setTvCache(final Context context, final String cache) {
    if ("enable".equalsIgnoreCase(cache)) {
      LauncherSettings.setTvCachingSupport(context, 0);
    } else if ("disable".equalsIgnoreCase(cache)) {
      LauncherSettings.setTvCachingSupport(context, 1);
    }
    LogUtil.i("ConfigApi", "tv cache changed to :" + cache);
  }

  /**
   * Maps the five names to 0 through 4 in the listed order, ignoring case; for example "HD" stores
   * 2. An unknown or empty value changes nothing.
   */
  private static void setVideoDefinition(final Context context, String def) {
    // default / sd / hd / super / real
    if ("default".equalsIgnoreCase(def)) {
      LauncherSettings.setVideoSmartDefinition(context, 0);
    } else if ("sd".equalsIgnoreCase(def)) {
      LauncherSettings.setVideoSmartDefinition(context, 1);
    } else if ("hd".equalsIgnoreCase(def)) {
      LauncherSettings.setVideoSmartDefinition(context, 2);
    } else if ("super".equalsIgnoreCase(def)) {
      LauncherSettings.setVideoSmartDefinition(context, 3);
    } else if ("real".equalsIgnoreCase(def)) {
      LauncherSettings.setVideoSmartDefinition(context, 4);
    }
    LogUtil.i("ConfigApi", "video definition changed to :" + def);
  }

  /**
   * Stores 0 for software and 1 for hardware, in the TV or video decoder setting chosen by
   * isLivetv; the log line is written before the outcome is known.
   */
  private static void setDecodeMode(String decode, boolean isLivetv, Context context) {
    // software / hardware;
    if (isLivetv) {
      LogUtil.i("ConfigApi", "livetv decode changed to :" + decode);
    } else {
      LogUtil.i("ConfigApi", "livevideo decode changed to :" + decode);
    }

    // A "software" request is dropped without writing anything when the player reports no
    // soft-decode support, so the previous decoder stays in effect.
    if ("software".equalsIgnoreCase(decode) && AbsMediaPlayer.isSupportSoftDecode()) {
      if (isLivetv) {
        LauncherSettings.setTvDecoder(context, 0);
      } else {
        LauncherSettings.setVideoDecoder(context, 0);
      }
    } else if ("hardware".equalsIgnoreCase(decode)) {
      if (isLivetv) {
        LauncherSettings.setTvDecoder(context, 1);
      } else {
        LauncherSettings.setVideoDecoder(context, 1);
      }
    }
  }

  /**
   * Stores 0 for enable and 1 for disable in the TV or video smart-decoder setting; any other
   * value is only logged.
   */
  private static void setAutoDecode(String autodecode, boolean isLivetv, Context context) {
    // enable / disable
    if (isLivetv) {
      LogUtil.i("ConfigApi", "livetv autodecode changed to :" + autodecode);
    } else {
      LogUtil.i("ConfigApi", "livevideo autodecode changed to :" + autodecode);
    }
    if ("enable".equalsIgnoreCase(autodecode)) {
      if (isLivetv) {
        LauncherSettings.setTvSmartDecoder(context, 0);
      } else {
        LauncherSettings.setVideoSmartDecoder(context, 0);
      }
    } else if ("disable".equalsIgnoreCase(autodecode)) {
      if (isLivetv) {
        LauncherSettings.setTvSmartDecoder(context, 1);
      } else {
        LauncherSettings.setVideoSmartDecoder(context, 1);
      }
    }
  }
}
