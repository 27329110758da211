/*
 * Holds upgrade details decoded from JSON by Gson, each public field bound to the key named in its
 * SerializedName annotation; keys absent from the JSON leave the field at its Java default of
 * null, false or 0.
 */
package com.alvilin.upgrade.update;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpgradeInfo {
	
	@SerializedName("version")
	public String version;
	
	/**
	 * Unlike version, this is an int, so a non-numeric old_version value makes Gson parsing fail.
	 */
	@SerializedName("old_version")
    public int oldVersion;
	
	@SerializedName("url")
    public String url;
	
	@SerializedName("backup_urls")
    public List<String> backupUrls;
	
	@SerializedName("readme")
    public String readme;
	
	@SerializedName("upgrade")
	public boolean upgrade;
	
	@SerializedName("fullscreen")
	public boolean fullscreen;
	
	@SerializedName("force")
	public boolean force;
	
	@SerializedName("background")
	public String background;
	
	@SerializedName("background_file") 
	public String backgroundFile;
	
    @SerializedName("md5")
    public String md5;
    
    @SerializedName("title")
    public String title;
    
    @SerializedName("just_for_gray_upgrade")
    public boolean justForGrayUpgrade;
    
    @SerializedName("gray_upgrade_version")
    public int grayUpgradeVersion;
    
    @SerializedName("gray_upgrade_apk_md5")
    public String grayUpgradeApkMd5;
	
}
