/*
 * Loads one page of the actor list over HTTP in an AsyncTask and hands the parsed result to a
 * listener on the main thread. Only one load runs at a time: loadTask stays set until
 * onPostExecute clears it, so a startLoad call made meanwhile is ignored, along with its page
 * arguments. The listener receives null when the request fails, returns an empty body or throws.
 */
package com.alvilin.livevideo.controller;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.controller.ActorSearchApi.ActorListListener;
import com.alvilin.livevideo.controller.ActorSearchApi.ActorListResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public final class ActorsLoader {
	
	private ActorListListener listener;
	private ActorsLoadTask loadTask;
	
	public ActorsLoader(ActorListListener listener) {
		this.listener = listener;
	}
	
	public final void startLoad(int pageSize, int pageNo) {
		// A call made while a task is in flight does nothing, and it is not queued.
		if (loadTask == null) {
			loadTask = new ActorsLoadTask(pageSize, pageNo);
			loadTask.execute();
		}
	}
	
	public final void clearListener() {
		// After this call, a task that is still running finishes without delivering its result to
		// anyone.
		this.listener = null;
	}
	
	private final class ActorsLoadTask extends AsyncTask<Void, Void, ActorListResult> {

		private int pageSize, pageNo;
		
		public ActorsLoadTask(int pageSize, int pageNo) {
			this.pageSize = pageSize;
			this.pageNo = pageNo;
		}
		
		@Override
		protected ActorListResult doInBackground(Void... params) {
			ActorListResult result = fetchActorList();
			
			return result;
		}
		
		private ActorListResult fetchActorList() {
			LogUtil.d("ActorsLoader", "start load actors list");
			try {
				String RESULT = null;
				
				List<NameValuePair> reqParam = HttpUtil.transitionParamMaps(
						new HashMap<String, Object>() {{
							put("page_size", String.valueOf(pageSize));
							put("page_no", String.valueOf(pageNo));
						}});
				
				String requestURL = UrlParamsModel
						.getHttpUrl("actor_list");
				
				final Request request = new Request(requestURL);
				// The request goes to the "actor_list" URL with page_size and page_no as
				// parameters, up to 4 retries and cache control enabled.
				request.setRetryCount(4);
				request.setUriParam(reqParam);
				request.setHasCacheControl(true);
				request.setHttpHead(HttpUtil.getBaseHttpHeader());
				request.setRefreshServerHostKey(UrlParamsModel
						.getHttpHostKey("actor_list"));

				// do request
				final Response res = HttpRequestUtil
						.requestConnection(request);

				// Only state 1 is taken as success; any other state, or no response, leaves RESULT
				// null, and null is returned.
				if (res != null && res.getState() == 1) {

					final Object resultData = res.getResultData();
					RESULT = resultData.toString();
				}
				if (StringUtil.isEmpty(RESULT)) {
					return null;
				} else {
					// Gson maps the body onto ActorListResult through its SerializedName fields; a
					// parse error is caught below and yields null.
					ActorListResult list = new Gson().fromJson(RESULT, ActorListResult.class);
					
					return list;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ActorListResult result) {
			// Clearing the task first allows the next startLoad to run, even if the listener then
			// throws.
			loadTask = null;
			try {
				if (listener != null) {
					listener.onGetActorsList(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
