/*
 * Holds one player ad deserialized by Gson, either a start-of-play bay_window ad or a pause ad,
 * plus the runtime state of showing it and of downloading the app it advertises. parseAdvertise
 * must run after deserialization. It converts the time strings to numbers, derives the on-screen
 * position from a separate JSON object and sets the validity that isValid reports. The shown,
 * clicked and skipped flags and downloadState change only through the mark and set methods.
 * bindDownloadApp can attach app details after parsing.
 */
package com.alvilin.livevideo.util;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

import org.json.JSONObject;

/**
 * 播放广告类
 * <p>
 * 开播广告（startTime、showTime、content、type:bay_window） 和
 * 暂停广告（content、type:pause）
 */

public class VideoPlayAdvertise {

    /* 广告的位置，默认是正中间 */
    public class AdPosition {
        public int gravity = Gravity.CENTER;
        public int x = 0;
        public int y = 0;
        public AdPosition(int gravity, int x, int y){
            this.gravity = gravity;
            this.x = x;
            this.y = y;
        }
    }

    /**开播广告、暂停广告*/
    @SerializedName("type")
    private String type;

    @SerializedName("content")
    private AdContent content;

    /** 广告开播时间点 */
    @SerializedName("start_time")
    private String startTime;

    /** 广告显示时长 */
    @SerializedName("show_time")
    private String showTime;
    /** 广告参数Id，统计用 */
    @SerializedName("ad_id")
    private String adId;

    /** 解析后的广告开播时间 */
    private long startMillis;

    /** 解析后的广告显示时长 */
    private long showMillis;

    /** 广告是否显示过 */
    private boolean shown;

    /** 广告是否已被点击跳转 */
    private boolean clicked;

    /** 广告是否被跳过不再轮询播放 */
    private boolean skipped;

    /** 广告信息是否已经被获取到，以及参数校验 */
    private boolean parsed = false;

    /** 广告的位置，默认是正中间 */
    private AdPosition position = null;

    /**
     * Returns -1 for an empty or non-numeric string, so callers test for negative values instead
     * of catching an exception.
     */
    private long parseTime(String timeStr){
        long time = -1L;
        if(StringUtil.isEmpty(timeStr)){
            return time;
        }
        try {
            time = Long.parseLong(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The time fields are parsed again on every call. position is replaced only when the JSON
     * names at least one edge; otherwise it keeps its earlier value, which is null by default.
     */
    public boolean parseAdvertise(JSONObject jsonObject){
        LogUtil.t("OnVideoPlayAdvertiseEntity", "CREATE!");
        startMillis = parseTime(startTime);
        showMillis = parseTime(showTime);

        if(jsonObject != null) {
            try {
                // All four edges mean a full-screen ad, centred with no offset.
                if(jsonObject.has("left")
                        && jsonObject.has("right")
                        && jsonObject.has("top")
                        && jsonObject.has("bottom")){
                    // full screen
                    position = new AdPosition(Gravity.CENTER, 0, 0);
                }else {
                    int gravity = 0;
                    int x = 0;
                    int y = 0;
                    boolean hasGravityH = false;
                    boolean hasGravityV = false;
                    // right wins over left and bottom wins over top, and their integer values
                    // become the x and y offsets. Example: {"right":20,"top":30} gives gravity
                    // RIGHT|TOP with x 20 and y 30, while {"top":30} alone gives TOP with x 0.
                    if(jsonObject.has("right")){
                        gravity = Gravity.RIGHT;
                        x = jsonObject.optInt("right");
                        hasGravityH = true;
                    }else if(jsonObject.has("left")){
                        gravity = Gravity.LEFT;
                        x = jsonObject.optInt("left");
                        hasGravityH = true;
                    }

                    if(jsonObject.has("bottom")){
                        if(hasGravityH){
                            gravity = gravity | Gravity.BOTTOM;
                        }else {
                            gravity = Gravity.BOTTOM;
                        }
                        y = jsonObject.optInt("bottom");
                        hasGravityV = true;
                    }else if(jsonObject.has("top")){
                        if(hasGravityH){
                            gravity = gravity | Gravity.TOP;
                        }else {
                            gravity = Gravity.TOP;
                        }
                        y = jsonObject.optInt("top");
                        hasGravityV = true;
                    }

                    if(hasGravityH || hasGravityV){
                        position = new AdPosition(gravity, x, y);
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        boolean validateData = false;
        // 对广告数据进行校验，只有合法的广告数据才在运行时使用
        if(!StringUtil.isEmpty(type)){
            // When type is empty, or a bay_window ad has a negative start or a duration that is
            // not positive, false is returned and parsed keeps its previous value.
            if(!"bay_window".equalsIgnoreCase(type) || (startMillis >= 0 && showMillis > 0)) {
                // 开播广告必须有adId和开播时间
                // 暂停广告必须有adId
                boolean valid = ("bay_window".equalsIgnoreCase(type) || "pause".equalsIgnoreCase(type));
                // Both types also need a non-empty adId and image content with a URL. Any other
                // type fails here and sets parsed to false.
                if(valid && StringUtil.isNotEmpty(adId) && content != null && content.hasImageUrl()){
                    validateData = true;
                }
                parsed = validateData;
            }
        }
        return validateData;
    }

    public AdContent getContent(){
        return content;
    }

    public String getAdId() {
        return adId;
    }

    public AdPosition getPosition() {
        return position;
    }

    public long getShowMillis() {
        return showMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Maps each known type, in any letter case, to its fixed identifier string; other types give
     * null.
     */
    public String getTypeId(){
        if("bay_window".equalsIgnoreCase(type)){
            return "569381dba31092e4068f1599";
        }else if("pause".equalsIgnoreCase(type)){
            return "56947438a3107a1d6d73d8bf";
        }else {
            return null;
        }
    }

    /**
     * These getters, along with getDownloadApp, hasContent and hasCompleteDownloadInfo, read
     * content directly and need it to be non-null. getTag and getTagColor return null instead.
     */
    public String getCornerTagText(){
        return content.cornerTagText;
    }

    public String getCornerTagType() {
        return content.cornerTagType;
    }

    public String getType() {
        return type;
    }

    /**
     * Complete means the app has a title, a package name, an MD5 and a download URL; the icon and
     * the version code are not checked.
     */
    public boolean hasCompleteDownloadInfo(){
        return content.downloadApp != null
                && StringUtil.isNotEmpty(content.downloadApp.title)
                && StringUtil.isNotEmpty(content.downloadApp.packageName)
                && StringUtil.isNotEmpty(content.downloadApp.md5)
                && StringUtil.isNotEmpty(content.downloadApp.downloadUrl);
    }

    public boolean isShown(){
        return shown;
    }

    public boolean isClicked(){
        return clicked;
    }

    /**
     * True when there is either an app to download or a corner tag text.
     */
    public boolean hasContent(){
        return content.downloadApp != null || StringUtil.isNotEmpty(content.cornerTagText);
    }

    public boolean isFinished() {
        return false;
    }

    /**
     * markShown and markClicked keep shown and clicked mutually exclusive. resetState clears both
     * but leaves skipped and the download state untouched.
     */
    public void resetState(){
        shown = false;
        clicked = false;
    }

    public void markShown(){
        shown = true;
        clicked = false;
    }

    public void markClicked(){
        shown = false;
        clicked = true;
    }

    public DownloadAppInfo getDownloadApp() {
        return content.downloadApp;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** 设置是否跳过不显示该广告 */
    public void setSkipped(boolean skipped) {
       this.skipped = skipped;
    }

    /**
     * An ad is offered only when it has a complete app download and has not been skipped;
     * setSkipped(false) makes it available again.
     */
    public boolean isAvailable(){
        return hasCompleteDownloadInfo() && !skipped;
    }

    /**
     * Download of the advertised app, as the pause ad follows it: none, started, finished or
     * failed; installed is set once the app is found on the device.
     */
    private int downloadState;

    private boolean installed;

    public boolean isValid() {
        return parsed;
    }

    /**
     * Checks content for null first. Because isAppAd calls this before hasCompleteDownloadInfo,
     * isAppAd returns false rather than throwing when content is null.
     */
    public boolean hasDownloadApp() {
        return content != null && content.downloadApp != null;
    }

    public boolean isAppAd() {
        return hasDownloadApp() && hasCompleteDownloadInfo();
    }

    public void setAppItemInfo(AppItemInfo appItemInfo) {
        bindDownloadApp(appItemInfo);
    }

    public String getTag() {
        return content == null ? null : content.cornerTagText;
    }

    /**
     * The corner tag's type names its colour (green, red, blue, orange or purple).
     */
    public String getTagColor() {
        return content == null ? null : content.cornerTagType;
    }

    /**
     * Called each time the ad is shown.
     */
    public void updateState() {
        markShown();
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * The download states are stored as 1 for downloading, 2 for downloaded and 3 for failed; the
     * default 0 means no download has started.
     */
    public void markDownloading() {
        downloadState = 1;
    }

    public void markDownloaded() {
        downloadState = 2;
    }

    public void markDownloadFailed() {
        downloadState = 3;
    }

    public boolean isDownloading() {
        return downloadState == 1;
    }

    public boolean isDownloaded() {
        return downloadState == 2;
    }

    /**
     * Copies the title, package, icon, URL and MD5 only when appItemInfo reports itself valid,
     * creating content if needed; versionCode stays 0. Otherwise it returns null and keeps any
     * existing download app.
     */
    public DownloadAppInfo bindDownloadApp(AppItemInfo appItemInfo) {
        DownloadAppInfo adApp = null;
        if(appItemInfo != null && appItemInfo.isValid()){
            adApp = new DownloadAppInfo();
            adApp.title = appItemInfo.title;
            adApp.packageName = appItemInfo.packageName;
            adApp.icon = appItemInfo.icon;
            adApp.downloadUrl = appItemInfo.downloadUrl;
            adApp.md5 = appItemInfo.md5;
            if(content == null){
                content = new AdContent();
            }
            content.downloadApp = adApp;
        }
        return adApp;
    }

    /** 广告下载应用信息*/
    public static class DownloadAppInfo{

        @SerializedName("title")
        private String title;

        @SerializedName("package_name")
        private String packageName;

        @SerializedName("icon")
        private String icon;

        @SerializedName("md5")
        private String md5;

        @SerializedName("download_url")
        private String downloadUrl;

        /**
         * bindDownloadApp does not fill this field, so only download info deserialized by Gson
         * carries a version code.
         */
        @SerializedName("version_code")
        private int versionCode;

        public String getTitle() {
            return title;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getIcon() {
            return icon;
        }

        public String getMd5() {
            return md5;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    /** 广告内容*/
    public class AdContent{

        /** 广告内容类型*/
        @SerializedName("category")
        private String category;

        /** 角标类型*/
        @SerializedName("corner_tag_type")
        private String cornerTagType;

        /** 角标文字*/
        @SerializedName("corner_tag_text")
        private String cornerTagText;

        @SerializedName("download_app")
        private DownloadAppInfo downloadApp;

        /** 广告内容为静态图片时，图片链接 */
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        /**
         * Requires the category to be image (in any letter case) as well as a non-empty url;
         * parseAdvertise rejects ads without this.
         */
        public boolean hasImageUrl(){
            return StringUtil.isNotEmpty(url) && "image".equalsIgnoreCase(category);
        }

        public String getCategory() {
            return category;
        }
    }
}
