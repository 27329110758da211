/*
 * A person's details, mapped from JSON by Gson through SerializedName keys.
 */
package com.alvilin.common.api.impl.types;

import com.google.gson.annotations.SerializedName;

public class StarInfo {

	@SerializedName("chinese_name")
	public String chineseName;

	@SerializedName("english_name")
	public String englishName;

	@SerializedName("icon")
	public String icon;

	@SerializedName("intro")
	public String intro;

	@SerializedName("born_day")
	public String bornDay;

	@SerializedName("occupation")
	public String[] occupations;

	@SerializedName("hot")
	public String hot;
	
	/**
	 * Shows only the Chinese name, English name and birthday, each on its own labelled line.
	 */
	@Override
	public String toString() {
		return new StringBuilder("中文名：")
		.append(chineseName)
		.append("\n英文名：")
		.append(englishName)
		.append("\n生日：")
		.append(bornDay)
		.toString();
	}
}
