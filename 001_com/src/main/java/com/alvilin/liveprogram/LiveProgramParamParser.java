/*
 * Parses the online "live_program" param JSON. It copies positive "viewer_num_update_interval" and
 * "program_list_update_interval" values into the activity's status and list polling intervals.
 * Zero, negative or missing values keep the current intervals, and a parse exception leaves them
 * unchanged. It logs the resulting intervals either way.
 */
package com.alvilin.liveprogram;

import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

class LiveProgramParamParser extends ParamParser {

	final LiveProgramActivity activity;
	
	LiveProgramParamParser(LiveProgramActivity liveprogramactivity, String s, boolean flag)
	{
		super(s, flag);
		activity = liveprogramactivity;
	}
	

	@Override
	public void parse(String value)
	{
		try
		{
			if (StringUtil.isNotEmpty(value))
			{
				JSONObject liveProgramsParams = new JSONObject(value);
				// Used directly as handler delays, so the values are milliseconds. A new value
				// applies from the next reschedule of its loop.
				int viewerNum = liveProgramsParams.optInt("viewer_num_update_interval", 0);
				if (viewerNum > 0)
					activity.mRefreshLiveStatusInterval = viewerNum;
				int programInterval = liveProgramsParams.optInt("program_list_update_interval", 0);
				if (programInterval > 0)
					activity.mRefreshLiveProgramsInterval = programInterval;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.i("LiveProgramActivity", (new StringBuilder()).append("read params ViewerNumRefreshInterval = ").append(activity.mRefreshLiveStatusInterval).toString());
		LogUtil.i("LiveProgramActivity", (new StringBuilder()).append("read params ProgramListRefreshInterval = ").append(activity.mRefreshLiveProgramsInterval).toString());
	}
}
