/*
 * Represents one ad shown around video playback: Gson fills its fields from JSON, and parse
 * computes the rest. parse must run after deserialization. It converts the time strings to
 * milliseconds, derives an AdLayout from the edge offsets in the given JSONObject, and reports
 * whether the ad is usable. The content getters read the nested AdContent. The playing, paused and
 * dismissed flags hold display state set by the caller. fromAppItem can attach download app
 * details, creating the content block when it is absent.
 */
package com.alvilin.livevideo.core;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.image.ImageSize;

import org.json.JSONObject;

public class PlayAdvertiseEntity {

    private static final String WINDOW_TYPE = "bay_window";
    private static final String PAUSE_TYPE = "pause";
    private static final String IMAGE_CATEGORY = "image";

    private static final String WINDOW_AD_SOURCE_ID = "569381dba31092e4068f1599";
    private static final String PAUSE_AD_SOURCE_ID = "56947438a3107a1d6d73d8bf";

    //入料数据
    @SerializedName("ad_id")
    private String adId;
    @SerializedName("type")
    private String type;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("show_time")
    private String showTime;
    @SerializedName("content")
    private AdContent content;
    @SerializedName("region")
    private AdSize region;

    //非入料数据
    private long startMillis;
    private long showMillis;

    /**
     * Set only by parse, and only when the type and time check there passes.
     */
    private boolean valid = false;
    private boolean playing;
    private boolean paused;
    private boolean dismissed; // 用户屏蔽广告后不再显示
    private AdLayout layout = null;

    public final boolean parse(JSONObject jo) {
        boolean result = false;
        LogUtil.t("OnVideoPlayAdvertiseEntity", "CREATE!");

        // Times are converted before the layout so the validity check below can use them even when
        // jo is null.
        startMillis = parseMillis(startTime);
        showMillis = parseMillis(showTime);

        if (jo != null) {
            try {
                // When all four edges are present, the ad is centred with zero margins.
                if (jo.has("left") && jo.has("right") && jo.has("top") && jo.has("bottom")) {
                    layout = new AdLayout(Gravity.CENTER, 0, 0);
                } else {
                    int gravity = 0;

                    int horizontalMargin = 0;
                    boolean hasHorizontalGravity = false;
                    // right wins over left, and bottom wins over top, with the vertical flag ORed
                    // into the horizontal one. Example: {"right":20,"top":10} gives RIGHT|TOP with
                    // margins 20 and 10. {"left":5} alone gives LEFT with margins 5 and 0.
                    if (jo.has("right")) {
                        gravity = Gravity.RIGHT;
                        horizontalMargin = jo.optInt("right");
                        hasHorizontalGravity = true;
                    } else if (jo.has("left")) {
                        gravity = Gravity.LEFT;
                        horizontalMargin = jo.optInt("left");
                        hasHorizontalGravity = true;
                    }

                    int verticalMargin = 0;
                    boolean hasVerticalGravity = false;
                    if (jo.has("bottom")) {
                        if (hasHorizontalGravity) {
                            gravity |= Gravity.BOTTOM;
                        } else {
                            gravity = Gravity.BOTTOM;
                        }
                        verticalMargin = jo.optInt("bottom");
                        hasVerticalGravity = true;
                    } else if (jo.has("top")) {
                        if (hasHorizontalGravity) {
                            gravity |= Gravity.TOP;
                        } else {
                            gravity = Gravity.TOP;
                        }
                        verticalMargin = jo.optInt("top");
                        hasVerticalGravity = true;
                    }

                    // With no edge keys at all, layout keeps its previous value, which is null on
                    // a fresh object.
                    if (hasHorizontalGravity || hasVerticalGravity) {
                        layout = new AdLayout(gravity, horizontalMargin, verticalMargin);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The type must be non-empty, and a bay_window ad also needs startMillis of 0 or more and
        // a positive showMillis. Other types skip the time test. The ad is then valid only for
        // bay_window or pause, with an ad id and image content. Example: a pause ad with no times
        // passes the first test. When the first test fails, valid keeps its earlier value and
        // false is returned.
        if (!StringUtil.isEmpty(type) && (!WINDOW_TYPE.equalsIgnoreCase(type)
                || (startMillis >= 0 && showMillis > 0))) {
            valid = (WINDOW_TYPE.equalsIgnoreCase(type) || PAUSE_TYPE.equalsIgnoreCase(type))
                    && StringUtil.isNotEmpty(adId)
                    && content != null
                    && content.isImage();
            result = valid;
        }

        return result;
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final String getAdId() {
        return adId;
    }

    public final String getType() {
        return type;
    }

    public final long getStartMillis() {
        return startMillis;
    }

    public final long getShowMillis() {
        return showMillis;
    }

    public final AdContent getContent() {
        return content;
    }

    public final AdLayout getLayout() {
        return layout;
    }

    /**
     * Returns null without a region; otherwise a new ImageSize on each call.
     */
    public final ImageSize getSize() {
        return region == null ? null : new ImageSize(region.width, region.height);
    }

    public final String getSourceId() {
        // Each of the two known types maps to a fixed source id; any other type, or none, gives
        // null.
        String ret = null;
        if (WINDOW_TYPE.equalsIgnoreCase(type)) {
            ret = WINDOW_AD_SOURCE_ID;
        } else if (PAUSE_TYPE.equalsIgnoreCase(type)) {
            ret = PAUSE_AD_SOURCE_ID;
        }
        return ret;
    }

    private static long parseMillis(String time) {
        // Long.parseLong throws on non-numeric text; the exception is caught and -1 remains.
        long ms = -1;
        if (!StringUtil.isEmpty(time)) {
            try {
                ms = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ms;
    }

    /**
     * content must be non-null here and in the getters below, or a NullPointerException follows. A
     * true result from parse implies this.
     */
    public final boolean hasContent() {
        return content.downloadApp != null
                || content.shoppingInfo != null
                || StringUtil.isNotEmpty(content.cornerText);
    }

    public final boolean hasDownloadApp() {
        // Title, package name, md5 and download URL must all be non-empty; the icon is not
        // checked.
        return content.downloadApp != null
                && StringUtil.isNotEmpty(content.downloadApp.title)
                && StringUtil.isNotEmpty(content.downloadApp.packageName)
                && StringUtil.isNotEmpty(content.downloadApp.md5)
                && StringUtil.isNotEmpty(content.downloadApp.downloadUrl);
    }

    public final boolean hasShopping() {
        return content.shoppingInfo != null
                && StringUtil.isNotEmpty(content.shoppingInfo.url);
    }

    public final ShoppingInfo getShopping() {
        return content.shoppingInfo;
    }

    public final DownloadAppInfo getDownloadApp() {
        return content.downloadApp;
    }

    public final String getCornerText() {
        return content.cornerText;
    }

    public final String getCornerType() {
        return content.cornerType;
    }

    public final void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * The download card shows only when the app details are complete, until setDismissed(true) is
     * called.
     */
    public final boolean isDisplayable() {
        return hasDownloadApp() && !dismissed;
    }

    /**
     * startPlaying, stopPlaying and pause keep at most one of playing and paused true.
     */
    public final void startPlaying() {
        paused = false;
        playing = true;
    }

    public final void stopPlaying() {
        paused = false;
        playing = false;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void pause() {
        paused = true;
        playing = false;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Copies a valid app item (id, title and package name set) into content, creating content if
     * needed so the download getters work. Returns null and leaves content untouched when the item
     * is null or not valid.
     */
    public final DownloadAppInfo fromAppItem(AppItemInfo item) {
        DownloadAppInfo info = null;
        if (item != null && item.isValid()) {

            info = new DownloadAppInfo();
            info.title = item.title;
            info.packageName = item.packageName;
            info.icon = item.icon;
            info.downloadUrl = item.downloadUrl;
            info.md5 = item.md5;

            if (content == null) {
                content = new AdContent();
            }
            content.downloadApp = info;
        }
        return info;
    }

    public final class AdLayout {
        public int gravity = Gravity.CENTER;
        public int horizontalMargin = 0;
        public int verticalMargin = 0;

        public AdLayout(int gravity, int horizontalMargin, int verticalMargin) {
            this.gravity = gravity;
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }

    public final class AdContent {
        @SerializedName("category")
        private String category;
        @SerializedName("url")
        private String url;
        @SerializedName("shopping_info")
        private ShoppingInfo shoppingInfo;
        @SerializedName("download_app")
        private DownloadAppInfo downloadApp;
        @SerializedName("corner_tag_text")
        private String cornerText;
        @SerializedName("corner_tag_type")
        private String cornerType;

        /**
         * Image content needs a non-empty url and the category "image", compared ignoring case.
         */
        public final boolean isImage() {
            return StringUtil.isNotEmpty(url) && IMAGE_CATEGORY.equalsIgnoreCase(category);
        }

        public final String getUrl() {
            return url;
        }

        public final String getCategory() {
            return category;
        }
    }

    public final class AdSize {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
    }

    public final static class ShoppingInfo {
        @SerializedName("url")
        private String url;
        @SerializedName("redirect_to")
        private String redirectTo;
        @SerializedName("referer")
        private String referer;

        public final String getUrl() {
            return url;
        }

        public final String getRedirectTo() {
            return redirectTo;
        }

        public final String getReferer() {
            return referer;
        }

    }

    public final static class DownloadAppInfo {
        @SerializedName("title")
        private String title;
        @SerializedName("package_name")
        private String packageName;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("md5")
        private String md5;
        @SerializedName("icon")
        private String icon;

        public final String getTitle() {
            return title;
        }

        public final String getPackageName() {
            return packageName;
        }

        public final String getDownloadUrl() {
            return downloadUrl;
        }

        public final String getMd5() {
            return md5;
        }

        public final String getIcon() {
            return icon;
        }
    }
}
