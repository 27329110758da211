/*
 * Holds two pv-duration thresholds, 5000 and 3000 by default, that loadConfig can override from
 * the online parameter "data_collect_config". The getters return the current values, so any read
 * before parsing sees the defaults.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.util.Log;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

/**
 * 数据收集配置
 *
 */
public final class StatisticConfig {
	
	/** 有效pv时长的设定 */
	private static int validPvTime = 5 * 1000;

	/** 节目列表的有效pv时长 */
	private static int programListValidPvTime = 3000;
	
	private static ParamParser paramParser;
	
	public static void loadConfig() {
		// Only the first call creates and registers the parser; later calls do nothing.
		if (paramParser == null) {
			paramParser = new ParamParser("data_collect_config", true) {

				@Override
				public void parse(String param) {
					Log.d("CollectConfig", "collect config : " + param);
					if (!StringUtil.isEmpty(param)) {
						try {
							JSONObject json = new JSONObject(param);
							// A missing, zero or negative value leaves the current threshold
							// unchanged.
							int validPvTime = json.optInt("valid_pv_time", -1);
							if (validPvTime > 0) {
								StatisticConfig.validPvTime = validPvTime;
							}
							// With no fallback given, optInt returns 0 for an absent key, and the
							// positive check rejects that too.
							int programListValidPvTime = json.optInt("program_list_valid_pv_time");
							if(programListValidPvTime > 0){
								StatisticConfig.programListValidPvTime = programListValidPvTime;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			};
			OnlineParamsLoader.readParamConfig(paramParser);
		}
	}
	
	public static int getValidPvTime() {
		return validPvTime;
	}
	
	public static int getProgramListValidPvTime(){
		return programListValidPvTime;
	}
}
