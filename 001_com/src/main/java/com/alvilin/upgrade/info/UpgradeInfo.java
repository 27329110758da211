/*
 * Holds one upgrade notice that Gson parses from JSON. Each public field is filled from the key
 * named in its SerializedName annotation, and the class has no logic of its own.
 */
package com.alvilin.upgrade.info;

import com.google.gson.annotations.SerializedName;

/**
 * 升级提示信息
 * 
 */
public class UpgradeInfo {
	/**
	 * The JSON key is upgrade, not needUpgrade. When a key is absent, Gson leaves the field at its
	 * default, so booleans read false and ints read 0.
	 */
	@SerializedName("upgrade")
	public boolean needUpgrade;
	// 默认升级信息
	@SerializedName("version")
	public String version;
	@SerializedName("readme")
	public String readme;
	
	// 如果有自定义升级界面的情况
	@SerializedName("background")
	public String background;
	@SerializedName("background_file")
	public String backgroundFile;
	@SerializedName("fullscreen")
	public boolean fullscreen;
	@SerializedName("force")
	public boolean force;
	
	// 新版本的apk文件md5值
	@SerializedName("md5")
	public String md5;
	// url字段
	@SerializedName("url")
	public String url;
	// magnet字段
	@SerializedName("magnet")
	public String magnet;
	// bt下载文件名
	@SerializedName("bt_file_name")
	public String btFileName;
	@SerializedName("bt_download_apk_save_path")
	public String btDownloadApkSavePath;
	// 旧版本apk文件的版本号
	@SerializedName("old_version")
	public int oldVersion;
	// 标题
	@SerializedName("title")
	public String title;
	
	// 灰度包升级的灰度机器是否只进行灰度升级
	@SerializedName("just_for_gray_upgrade")
	public boolean justForGrayUpgrade;
	// 灰度包的版本
	@SerializedName("gray_upgrade_version")
	public int grayUpgradeVersion;
	@SerializedName("gray_upgrade_apk_md5")
	public String grayUpgradeApkMd5;
}
