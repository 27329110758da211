/*
 * Holds the fields of a JSON upgrade record, each mapped by Gson through its serialized name, with
 * no logic or validation of its own.
 */
package app.upgrade.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * When parsed JSON lacks a key, the matching field keeps its Java default: false for booleans, 0
 * for ints, and null for the strings and the list.
 */
public class UpgradeInfo {

    @SerializedName("upgrade")
    public boolean upgrade;

    @SerializedName("url")
    public String url;

    @SerializedName("backup_urls")
    public List<String> backupUrls;

    @SerializedName("md5")
    public String md5;

    @SerializedName("readme")
    public String readme;

    @SerializedName("force")
    public boolean force;

    @SerializedName("old_version")
    public int oldVersion;

    @SerializedName("version")
    public String version;

    @SerializedName("title")
    public String title;

    @SerializedName("background")
    public String background;

    @SerializedName("background_file")
    public String backgroundFile;

    @SerializedName("fullscreen")
    public boolean fullscreen;

    @SerializedName("just_for_gray_upgrade")
    public boolean justForGrayUpgrade;

    @SerializedName("gray_upgrade_version")
    public int grayUpgradeVersion;

    @SerializedName("gray_upgrade_apk_md5")
    public String grayUpgradeApkMd5;

}
