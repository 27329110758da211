/*
 * Handles responses to the common parameters request, which is type 257, and updates
 * ParameterAgent.instance. A not-modified response (state 4) loads the local copy, but only when
 * no instance exists yet. A success (state 1) with string data replaces the instance when the data
 * parses to a valid set. It then writes that data and its Last-Modified time to the cache. Other
 * states are ignored.
 */
package app.parameter;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

final class ParameterResponseListener implements OnRequestListener {
    @Override
    public void onResponse(Request request, int requestType, Response response) {
        if(requestType == 257 && request != null && response != null) {
            switch (response.getState()) {
            case 4: // not modified
                LogUtil.i("ParameterAgent", "content not modified ......  get local parameters >>>>>>>");
                // 加载本地文件内容
                if(ParameterAgent.instance == null) {
                	// The Context is the tag set in requestParameters; any other tag skips the
                	// load.
                	Object tag = request.getTag();
                	if(tag instanceof Context) {
                		ParameterAgent.instance = ParameterAgent.loadLocalParameters((Context)tag);
                	}
                }
                break;
            case 1:
                Object resObj = response.getResultData();
                if(resObj instanceof String) {
                	String data = (String) resObj;
                	ParameterAgent p = ParameterAgent.parseParameters(data);
                    if(p != null && p.isValid()) {
                        ParameterAgent.instance = p;
                        // 保存到文件
                        Object tag = request.getTag();
                    	if(tag instanceof Context) {
                    		String lastModify = request.getLastModified();
                    		// Without a Last-Modified value, the result of formatFileModifyDate(0)
                    		// is stored instead, so the cache still carries a time that the next
                    		// request can send as If-Modified-Since.
                    		if (TextUtils.isEmpty(lastModify)){
                    			lastModify = DateTimeUtil.formatFileModifyDate(0);
							}
                    		LogUtil.t("ParameterAgent", "save parameters to local file" +
                                 " data : " + data + "   modify:   " + lastModify);
                    		FileUtil.writeCache((Context)tag, "common_parameters.json", data, lastModify);
                    	}
                    }
                }
                break;
            }
        }
    }
}
