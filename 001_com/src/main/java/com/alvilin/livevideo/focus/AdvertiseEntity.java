/*
 * Describes one advertisement slot whose type, timing, id and content are filled from JSON by
 * Gson, after which parse must be called to derive the numeric start and show times, an optional
 * screen position and the valid flag. The content accessors read through the nested AdContent, and
 * the played, paused and skipped flags record playback state set by callers. Nested DownloadApp
 * and ShoppingInfo hold the optional actions an ad can carry, and setDownloadApp can attach a
 * download entry after parsing.
 */
package com.alvilin.livevideo.focus;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

import org.json.JSONObject;

public class AdvertiseEntity {
    @SerializedName("type")
    private String type;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("show_time")
    private String showTime;

    @SerializedName("ad_id")
    private String adId;

    @SerializedName("content")
    private AdContent content;

    /**
     * Stays null unless the position JSON names at least one edge.
     */
    private Position position = null;
    private long startMillis;
    private long showMillis;
    private boolean skipped;
    private boolean played;
    private boolean paused;
    /**
     * Set only by parse; true means the type is bay_window or pause, adId is non-empty and content
     * is an image.
     */
    private boolean valid = false;

    /**
     * The JSON argument shadows the position field, so the field is written through this.position.
     * Position is derived before the type checks, so it is kept even when the method returns
     * false. Returns false for an empty type, and for a bay_window ad whose start time is missing
     * or unparsable (-1) or whose show time is not positive.
     */
    public boolean parse(JSONObject position) {
        LogUtil.t("OnVideoPlayAdvertiseEntity", "CREATE!");
        startMillis = parseMillis(startTime);
        showMillis = parseMillis(showTime);

        if (position != null) {
            try {
                // With all four edges given, the ad is centered and the offsets are dropped.
                if (position.has("left") && position.has("right")
                        && position.has("top") && position.has("bottom")) {
                    this.position = new Position(Gravity.CENTER, 0, 0);
                } else {
                    boolean hasHorizontal = false;
                    boolean hasVertical = false;
                    int locGravity = 0;
                    int offsetX = 0;
                    // Right takes precedence over left and bottom over top, and optInt yields 0
                    // for a non-numeric value. Example: {"right":20,"top":10} gives gravity
                    // RIGHT|TOP, x 20, y 10.
                    if (position.has("right")) {
                        hasHorizontal = true;
                        locGravity = Gravity.RIGHT;
                        offsetX = position.optInt("right");
                    } else if (position.has("left")) {
                        hasHorizontal = true;
                        locGravity = Gravity.LEFT;
                        offsetX = position.optInt("left");
                    }

                    int offsetY = 0;
                    if (position.has("bottom")) {
                        hasVertical = true;
                        locGravity = hasHorizontal ? locGravity | Gravity.BOTTOM
                                : Gravity.BOTTOM;
                        offsetY = position.optInt("bottom");
                    } else if (position.has("top")) {
                        hasVertical = true;
                        locGravity = hasHorizontal ? locGravity | Gravity.TOP
                                : Gravity.TOP;
                        offsetY = position.optInt("top");
                    }

                    // A JSON object with none of the four keys leaves position null.
                    if (hasHorizontal || hasVertical) {
                        this.position = new Position(locGravity, offsetX, offsetY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtil.isEmpty(type)) {
            return false;
        }

        if ("bay_window".equalsIgnoreCase(type)
                && (startMillis < 0 || showMillis <= 0)) {
            return false;
        }

        valid = ("bay_window".equalsIgnoreCase(type) || "pause".equalsIgnoreCase(type)) &&
                StringUtil.isNotEmpty(adId) && content != null && content.isImage();

        return valid;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public String getType() {
        return type;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getShowMillis() {
        return showMillis;
    }

    public AdContent getContent() {
        return content;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Maps the two supported ad types to their placement id constants; any other type yields null.
     */
    public String getPlacementId() {
        if ("bay_window".equalsIgnoreCase(type)) {
            return "YOUR_BAY_WINDOW_PLACEMENT_ID";
        } else if ("pause".equalsIgnoreCase(type)) {
            return "YOUR_PAUSE_PLACEMENT_ID";
        }
        return null;
    }

    /**
     * Returns -1 for an empty or non-numeric string, which parse treats as a missing time for
     * bay_window ads.
     */
    private static long parseMillis(String timeStr) {
        long time = -1;
        if (!StringUtil.isEmpty(timeStr)) {
            try {
                time = Long.parseLong(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Dereferences content without a null check, as do the other content accessors below, so call
     * them only when content is set, for example after parse returned true. Unlike hasDownloadApp,
     * any non-null download entry counts here even if its fields are empty.
     */
    public boolean hasAnyAction() {
        return content.downloadApp != null ||
                content.shoppingInfo != null ||
                StringUtil.isNotEmpty(content.cornerTagText);
    }

    /**
     * A download entry counts only when title, package name, md5 and URL are all non-empty; the
     * icon is not required.
     */
    public boolean hasDownloadApp() {
        return content.downloadApp != null &&
                StringUtil.isNotEmpty(content.downloadApp.title) &&
                StringUtil.isNotEmpty(content.downloadApp.packageName) &&
                StringUtil.isNotEmpty(content.downloadApp.md5) &&
                StringUtil.isNotEmpty(content.downloadApp.downloadUrl);
    }

    public boolean hasShopping() {
        return content.shoppingInfo != null &&
                StringUtil.isNotEmpty(content.shoppingInfo.url);
    }

    public ShoppingInfo getShoppingInfo() {
        return content.shoppingInfo;
    }

    public DownloadApp getDownloadApp() {
        return content.downloadApp;
    }

    public String getCornerTagText() {
        return content.cornerTagText;
    }

    public String getCornerTagType() {
        return content.cornerTagType;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /**
     * Combines complete download information with the skipped flag set through setSkipped.
     */
    public boolean canShowAppPrompt() {
        return hasDownloadApp() &&  !skipped;
    }

    /**
     * Played and paused are kept mutually exclusive; resetState clears both.
     */
    public void markPlayed() {
        this.paused = false;
        this.played = true;
    }

    public void resetState() {
        this.paused = false;
        this.played = false;
    }

    public boolean isPlayed() {
        return this.played;
    }

    public void markPaused() {
        this.paused = true;
        this.played = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Copies the fields of a valid AppItemInfo into a new DownloadApp and stores it in content,
     * creating content when absent. Returns null and leaves content untouched when info is null or
     * not valid.
     */
    public DownloadApp setDownloadApp(AppItemInfo info) {
        DownloadApp entity = null;
        if (info != null && info.isValid()) {
            entity = new DownloadApp();
            entity.title = info.title;
            entity.packageName = info.packageName;
            entity.icon = info.icon;
            entity.downloadUrl = info.downloadUrl;
            entity.md5 = info.md5;
            // sync set to content.
            if (content == null) {
                content = new AdContent();
            }
            content.downloadApp = entity;
        }
        return entity;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing AdvertiseEntity, which is
     * what lets setDownloadApp create one directly.
     */
    public final class AdContent {
        @SerializedName("url")
        private String url;

        @SerializedName("category")
        private String category;

        @SerializedName("corner_tag_text")
        private String cornerTagText;

        @SerializedName("corner_tag_type")
        private String cornerTagType;

        @SerializedName("download_app")
        private DownloadApp downloadApp;

        @SerializedName("shopping_info")
        private ShoppingInfo shoppingInfo;

        /**
         * True only for a non-empty url whose category is "image", compared case-insensitively.
         */
        public boolean isImage() {
            return StringUtil.isNotEmpty(url) && "image".equalsIgnoreCase(category);
        }

        public String getUrl() {
            return url;
        }

        public String getCategory() {
            return category;
        }
    }

    public final static class DownloadApp {
        @SerializedName("title")
        private String title;

        @SerializedName("package_name")
        private String packageName;

        @SerializedName("icon")
        private String icon;

        @SerializedName("download_url")
        private String downloadUrl;

        @SerializedName("md5")
        private String md5;

        public String getTitle() {
            return title;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getMd5() {
            return md5;
        }

        public String getIcon() {
            return icon;
        }
    }

    public final static class ShoppingInfo {
        @SerializedName("url")
        private String url;

        @SerializedName("redirect_to")
        private String redirectTo;

        @SerializedName("referer")
        private String referer;

        public String getUrl() {
            return url;
        }

        public String getRedirectTo() {
            return redirectTo;
        }

        public String getReferer() {
            return referer;
        }
    }

    /**
     * Gravity combines Gravity flags; x and y are the offsets from the named edges as given in the
     * JSON.
     */
    public final class Position {
        public int gravity = Gravity.CENTER;
        public int x = 0;
        public int y = 0;

        public Position(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.x = offsetX;
            this.y = offsetY;
        }
    }
}
