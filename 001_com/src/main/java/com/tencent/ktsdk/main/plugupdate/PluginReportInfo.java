/*
 * Pairs a report code and message with the PluginInfo it concerns, forming one entry that
 * PluginReportMng queues and later sends or saves as JSON; the info may be null.
 */
package com.tencent.ktsdk.main.plugupdate;

public class PluginReportInfo {

	private int code;

	private PluginInfo pluginInfo;

	private String message;
	
	public PluginReportInfo(){
		
	}

	public PluginReportInfo(int code, PluginInfo info, String message) {
		super();
		this.code = code;
		this.pluginInfo = info;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public PluginInfo getPluginInfo() {
		return pluginInfo;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPluginInfo(PluginInfo info) {
		this.pluginInfo = info;
	}
}
