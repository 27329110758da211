/*
 * Supplies the endpoint URLs the app uses for online parameters, HTTP API configuration, the
 * launcher background image, carousel channels and custom statistics upload. Each value starts as
 * a built-in string, and the static initializer then replaces all seven from the JSON asset
 * default_urls.json, which it reads through readAssetsFile. The getters return the current field
 * values, except getCarouselDomain, which asks UrlParamsModel for a "channel" URL on every call.
 */
package com.alvilin.common.setting;

import android.content.Context;
import android.content.res.AssetManager;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONObject;

public class DefaultURL {

    private static final String TAG = "DefaultURL";

    /**
     * These fields are not final because the static initializer reassigns them. The literals stay
     * only when the asset read or the JSON parse throws; once parsing succeeds, a missing key
     * makes optString store an empty string instead.
     */
    private static String ONLINE_PARAMETERS_URL = "http://config.streaming.example/api/v1/online_parameters";
    private static String URL_HTTP_PARAMETERS = "http://config.streaming.example/api/api_config";
    private static String LAUNCHER_BACKGROUND = "http://cdn.streaming.example/metro/background_2/201510/1444796762835.png";

    private static String CAROUSEL_DOMAIN = "http://carousel.streaming.example/v1/channels/";
    private static String CUSTOM_UPLOAD_URL = "http://customstat.streaming.example/collect";
    private static String DEFAULT_UPLOAD_URL = "http://customstat.streaming.example/collect";
    private static String CUSTOMSTAT_BACKUP_URL = "http://backup.customstat.streaming.example";

    public static String getOnlineParametersUrl() {
        return ONLINE_PARAMETERS_URL;
    }

    /** 获取http地址API请求地址 */
    public static String getUrlHttpParameters() {
        return URL_HTTP_PARAMETERS;
    }

    /** 获取Launcher的背景图片地址 */
    public static String getLauncherBackground() {
        return LAUNCHER_BACKGROUND;
    }

    /** 读取assets文件数据 */
    public static String readAssetsFile(String fileName, Context context) {
        // readLine drops line terminators, so a file with the two lines "{" and "}" yields "{}".
        // Any failure, such as a missing file, is printed, and the text gathered so far is
        // returned, which is the empty string when open fails.
        AssetManager am = null;
        InputStream skin = null;
        Reader inputReader = null;
        BufferedReader bufReader = null;
        StringBuilder skinStatusStyle = new StringBuilder();

        try {
            am = context.getResources().getAssets();
            skin = am.open(fileName, AssetManager.ACCESS_RANDOM);
            String temp;
            inputReader = new InputStreamReader(skin);
            bufReader = new BufferedReader(inputReader);
            while ((temp = bufReader.readLine()) != null) {
                skinStatusStyle.append(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (skin != null) {
                    skin.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return skinStatusStyle.toString();
    }

    static {
        // This block runs after the field initializers above, so the asset values overwrite the
        // built-in ones. It needs AlvilinApplication.getInstance() to be ready when the class loads.
        try {
            // builtin
            String content = readAssetsFile("default_urls.json", AlvilinApplication.getInstance());
            LogUtil.d(TAG, "static initializer: content = " + content);
            // If the read failed and returned an empty string, this constructor throws. The catch
            // below handles it, and every built-in URL stays in place.
            JSONObject json = new JSONObject(content);
            ONLINE_PARAMETERS_URL = json.optString("ONLINE_PARAMETERS_URL");
            URL_HTTP_PARAMETERS = json.optString("URL_HTTP_PARAMETERS");
            LAUNCHER_BACKGROUND = json.optString("LAUNCHER_BACKGROUND");
            // Reads the asset key CARROUSE_DOMAIN, whose spelling differs from the field name.
            CAROUSEL_DOMAIN = json.optString("CARROUSE_DOMAIN");
            CUSTOM_UPLOAD_URL = json.optString("CUSTOM_UPLOAD_URL");
            DEFAULT_UPLOAD_URL = json.optString("DEFAULT_UPLOAD_URL");
            CUSTOMSTAT_BACKUP_URL = json.optString("CUSTOMSTAT_BACKUP_URL");
            LogUtil.d(TAG, "static initializer finish... " + ONLINE_PARAMETERS_URL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getCarouselDomain() {
        // This is looked up on each call, so a non-empty "channel" URL from UrlParamsModel takes
        // precedence over CAROUSEL_DOMAIN. CAROUSEL_DOMAIN is returned only when
        // StringUtil.isNotEmpty reports the lookup empty.
        String carouselDomain = UrlParamsModel.getHttpUrl("channel");
        if (!StringUtil.isNotEmpty(carouselDomain))
            return CAROUSEL_DOMAIN;
        return carouselDomain;
    }
    
    public static String getCustomUploadUrl(){        
        return CUSTOM_UPLOAD_URL;
    }
    public static String getDefaultUploadUrl(){        
        return DEFAULT_UPLOAD_URL;
    }

    public static String getCustomstatBackupUrl() {        
        return CUSTOMSTAT_BACKUP_URL;
    }
}
