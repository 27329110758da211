/*
 * Holds one plugin's names, library list, directories, type, version, checksum and host version
 * bounds, and decides at construction which directory the plugin runs from. The seven-argument
 * constructor stores the given values. It then calls initLocalValues, which reads a JSON string of
 * saved state and picks the base or the update directory, setting the need-update flag and the
 * current directory type to match. The no-argument constructor leaves every field at its default,
 * so callers fill the object through setters. Because setPluginVersion reads the directory type,
 * that type must be set before the version, or the version is stored as 0.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

public class PluginInfo {

	private static final String TAG = "PluginInfo";

	/**
	 * Codes meant for pluginType; neither setPluginType nor the constructor checks that a value is
	 * one of them.
	 */
	public static final int type_dex = 1;
	public static final int type_apk = 2;
	public static final int type_so = 3;
	public static final int type_so_res = 4;
	public static final int type_apk_so_res = 5;

	private String pluginName;

	private String pluginJarName;

	private List<String> libs;

	private String pluginBaseDir;

	public int getMaxHostVersion() {
		return maxHostVersion;
	}

	public String getMd5Value() {
		return md5Value;
	}

	public int getMiniHostVersion() {
		return miniHostVersion;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getPluginJarName() {
		return pluginJarName;
	}

	public List<String> getLibs() {
		return libs;
	}

	public String getPluginBaseDir() {
		return pluginBaseDir;
	}

	public String getPluginCurrentDir() {
		return pluginCurrentDir;
	}

	public String getPluginUpdateDir() {
		return pluginUpdateDir;
	}

	public int getPluginType() {
		return pluginType;
	}

	public int getPluginVersion() {
		return pluginVersion;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public int getPluginCurrentDirType() {
		return pluginCurrentDirType;
	}

	private int pluginType;

	private String pluginUpdateDir;

	private String pluginCurrentDir;

	private int pluginVersion;

	private int pluginCurrentDirType;// 0 = base dir, 1 = update dir

	private boolean isNeedUpdate;

	private String md5Value;

	private int maxHostVersion;

	private int miniHostVersion;

	public PluginInfo() {

	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setPluginJarName(String pluginJarName) {
		this.pluginJarName = pluginJarName;
	}

	public void setLibs(List<String> libs) {
		this.libs = libs;
	}

	public void setPluginBaseDir(String pluginBaseDir) {
		this.pluginBaseDir = pluginBaseDir;
	}

	public void setPluginCurrentDir(String pluginCurrentDir) {
		this.pluginCurrentDir = pluginCurrentDir;
	}

	public void setPluginUpdateDir(String pluginUpdateDir) {
		this.pluginUpdateDir = pluginUpdateDir;
	}

	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}

	// only a plugin running from the update dir keeps its version
	public void setPluginVersion(int pluginVersion) {
		// Any type other than 1, including the default 0 of a fresh instance, stores 0 whatever is
		// passed: type 0 with version 7 gives 0, type 1 with 7 gives 7.
		if (pluginCurrentDirType == 1) {
			this.pluginVersion = pluginVersion;
		} else {
			this.pluginVersion = 0;
		}

	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public void setPluginCurrentDirType(int pluginCurrentDirType) {
		this.pluginCurrentDirType = pluginCurrentDirType;
	}

	public void setMd5Value(String md5Value) {
		this.md5Value = md5Value;
	}

	public void setMaxHostVersion(int maxHostVersion) {
		this.maxHostVersion = maxHostVersion;
	}

	public void setMiniHostVersion(int miniHostVersion) {
		this.miniHostVersion = miniHostVersion;
	}

	/**
	 * pluginVersion, md5Value and both host version bounds are not set here and stay 0 or null
	 * until their setters run.
	 */
	public PluginInfo(String pluginName, String pluginJarName, List<String> libs,
			String pluginBaseDir, String pluginUpdateDir, int pluginType,
			String localInfo) {
		super();
		this.pluginName = pluginName;
		this.pluginJarName = pluginJarName;
		this.libs = libs;
		this.pluginBaseDir = pluginBaseDir;
		this.pluginType = pluginType;
		this.pluginUpdateDir = pluginUpdateDir;

		initLocalValues(localInfo, pluginBaseDir, pluginUpdateDir);
	}

	/**
	 * Sets isNeedUpdate, pluginCurrentDirType and pluginCurrentDir from localInfo, using the base
	 * dir as the fallback for empty input and for any parse failure.
	 */
	private void initLocalValues(String localInfo, String pluginBaseDir,
			String pluginUpdateDir) {
		boolean isNeedUpdate;
		int currentDirType = 0;
		try {
			if (!TextUtils.isEmpty(localInfo)) {
				JSONObject jsonObject = new JSONObject(localInfo);
				// Only the value 1 counts as true; a missing key, 0, 2 or any other number gives
				// false.
				isNeedUpdate = (jsonObject.optInt(
						"plugin_need_update", 0) == 1);
				currentDirType = jsonObject.optInt(
						"plugin_last_right_type", 0);

				this.setNeedUpdate(isNeedUpdate);
				// The update dir wins when the flag is true or the saved type is exactly 1. For
				// example, need_update 0 with type 2 lands here as type 0 with the base dir, while
				// need_update 1 with type 0 goes to the else branch as type 1.
				if (!this.isNeedUpdate()
						&& currentDirType != 1) {
					currentDirType = 0;
					// plugin uses the base dir
					this.setPluginCurrentDirType(currentDirType);
					this.setPluginCurrentDir(pluginBaseDir);
				} else {
					// plugin uses the update dir
					this.setPluginCurrentDirType(1);
					this.setPluginCurrentDir(pluginUpdateDir);
				}
			} else {
				isNeedUpdate = false;
				this.setNeedUpdate(isNeedUpdate);
				// plugin uses the base dir
				this.setPluginCurrentDirType(currentDirType);
				this.setPluginCurrentDir(pluginBaseDir);
			}
		} catch (Exception e) {
			isNeedUpdate = false;
			currentDirType = 0;
			this.setNeedUpdate(isNeedUpdate);
			// plugin uses the base dir
			this.setPluginCurrentDirType(currentDirType);
			this.setPluginCurrentDir(pluginBaseDir);
		}

		Log.i(TAG, "### initLocalValues plugin:" + pluginName
				+ ", currentDirType:" + pluginCurrentDirType);
		
	}
}
