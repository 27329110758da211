/*
 * Drives the network requests of the program list pages. Each request method creates a Request and
 * passes it to the matching g call, with a query-type constant and this controller as listener. If
 * that call returns true, the request is tracked in pendingRequests; otherwise an error is
 * reported at once. Responses return through onResponse, which switches on the type, parses JSON
 * into model objects, strips the "更新至" marker and reports through notifyListener or
 * notifyResponseError. Recommendation and label data are cached in memory as JSON objects, backed
 * by private files with bundled assets as fallback. A main-looper handler carries the label
 * timeout and delayed notifications, and release clears the listener, pending requests and
 * handler.
 */
package com.alvilin.livevideo.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.d.g;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.program.model.ProgramPage;
import com.alvilin.livevideo.program.model.ProgramSearchResult;
import com.alvilin.livevideo.program.model.RecommendList;

import app.time.TimeService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各个节目列表页面的逻辑控制(主要是网络接口的具体操作)
 */
public class ProgramListController implements OnRequestListener{
	
	/**标签请求超时消息*/
	private static final int MSG_LABEL_TIMEOUT = 0x102;
	/**控制器创建时的时间*/
	private long loadStartTime = 0;

    /**读取本地推荐缓存后发送的消息*/
	private static final int MSG_LOAD_DATA_TIME_OUT = 0x101;
	
	/**请求类型*/
	private static final int QUERY_DATA = 1;
	/**
	 * The query type is sent with each request and comes back as onResponse's type argument;
	 * label-program results and errors reach the listener as QUERY_LABEL instead.
	 */
	private static final int QUERY_RECOMMEND = 2;
	private static final int QUERY_LABEL_PROGRAMS = 3;
	private static final int QUERY_LABEL = 4;
	private static final int QUERY_PROGRAM_DETAIL = 5;
	private static final int QUERY_SEARCH = 6;
	
	/**请求成功的返回状态*/
	private static final int STATE_OK = 1;
	
	/**
	 * TAG also serves as the lock for the label timeout checks; as a constant string literal it is
	 * one interned object, so that lock is shared by every instance.
	 */
	private static final String TAG = "ProgramListController";
	private static final String LABELLISTS = "labelLists.json"; 
	/**
	 * Used both as the private cache file name and as the asset read when that file is empty or
	 * invalid.
	 */
	public static final String RECOMMEND_PROGRAMS = "fetcher_datas.json";
	
	/**
	 * Stays null when the constructor got a null or restricted context; loadCachedPrograms then
	 * returns at once and recommend responses are not written to the cache.
	 */
	private Context context;
	/**用于校验搜索返回数据的tag*/
    private volatile String requestTag;
    /**按分类id存储的标签列表信息*/
	private JSONObject labelListCache;
	/**设置 category id*/
	private int categoryId;
	/**缓存热门推荐云端数据*/
	private JSONObject fetcherDataCache;
    /**未处理的request请求*/
    private List<Request> pendingRequests = new ArrayList<Request>();
    /**
     * Bound to the main looper, so timeout messages and delayed notifications run on the main
     * thread.
     */
    private Handler handler = new ProgramListMessageHandler(this, Looper.getMainLooper());
    /**控制器回调监听接口 */
	ProgramListCallback listener;
	/**
	 * 控制器与view回调接口
	 */
	public interface ProgramListCallback {
		/**
		 * From this class the object is a ProgramSearchResult for QUERY_DATA and QUERY_SEARCH, a
		 * ProgramPage's program list for QUERY_RECOMMEND, a RecommendList for QUERY_LABEL and a
		 * JSONObject for QUERY_PROGRAM_DETAIL.
		 */
		public void onNotifyDatas(int requestType, Object object);
		public void onResponseError(int requestType);
	}
	/**
	 * 接口回调调用函数，通知view数据
	 * 
	 * @param requestType 请求类型
	 * @param object 外部传递的数据
	 */
	void notifyListener(int requestType, Object object) {
		// A null listener, before setListener or after release, silently drops the result.
		if(listener != null) {
			listener.onNotifyDatas(requestType, object);
		}
	}
	
	/**
	 * 判断是否有标签的超时信息在执行
	 *  
	 * @return  true 有消息在执行 false没有消息执行 
	 */
	private boolean isLabelTimeoutPending() {
		boolean res = false;
		synchronized (TAG) {
			// True while the delayed label timeout is still queued, meaning it has not yet been
			// delivered.
			res = handler.hasMessages(MSG_LABEL_TIMEOUT);
		}
		return res;
	}
	/**
	 * 删除标签处理的等待消息
	 */
	private void removeLabelTimeout() {
		synchronized (TAG) {
			handler.removeMessages(MSG_LABEL_TIMEOUT);
		}
	}

	public ProgramListController(Context context) {
		
		// With a null or restricted context the fields keep their defaults: context null and
		// loadStartTime 0, so the one-second delay in onResponse never applies.
		if(context != null && !context.isRestricted()) {
			this.context = context;
			loadStartTime = TimeService.getTime();
		}
	
	}
	
	public ProgramListController(Context context, int categoryId) {
		
		if(context != null && !context.isRestricted()) {
			this.context = context;
			// categoryId is the key under which label responses are saved; like context, it stays
			// 0 when the context is rejected.
			this.categoryId = categoryId;
			loadStartTime = TimeService.getTime();
		}
		
	}
	
	/**
	 * 请求查询Video
	 */
	public void requestPrograms(int id, int rankField, int rankOrder, int size, Map<String, Object> extraStatus, boolean isScreenSort, String screen) {

		 try {
			// The current requestTag is passed as it stands, which is null if setRequestTag was
			// never called.
			Request request = new Request();
			// A request is tracked only when g.requestPrograms accepts it; otherwise the error is reported at
			// once and no response will follow.
			if(g.requestPrograms(request, QUERY_DATA, this, requestTag, id, rankField,
				rankOrder, size, extraStatus, isScreenSort, screen)) {
		    	// pendingRequests is null after release emptied a non-empty list; the request is
		    	// then sent but not tracked.
		    	if(pendingRequests != null) {
		    		pendingRequests.add(request);
		    	}
			}else {
				notifyResponseError(QUERY_DATA);
			}
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * 请求查询云端热门推荐
	 * 
	 * @param categoryId 分类id
	 */
	public void requestRecommendPrograms(int categoryId) {
		
		try {
			Request request = new Request();
			// Uses the parameter, which shadows the categoryId field.
			if(g.requestTopRecommend(request, QUERY_RECOMMEND, this, categoryId)) {
				if(pendingRequests != null) {
		    		pendingRequests.add(request);
		    	}
			} else {
				notifyResponseError(QUERY_RECOMMEND);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 读取本地缓存的热门推荐数据
	 * 
	 */
	public void loadCachedPrograms(int recommendLine) {
		// Without a context nothing is read and no timeout message is sent.
		if(context == null) {
			return;
		}
		try {
			JSONObject categorys = loadFetcherCache(context);
			ProgramPage recommend = null;
			if(categorys != null) {
				recommend = ProgramPage.parse(categorys.optJSONObject(String.valueOf(recommendLine)));
			}
			// Cached programs are shown only if the page meets hasMinimumPrograms; either way
			// MSG_LOAD_DATA_TIME_OUT with recommendLine is queued right after, without delay.
			if(recommend != null && recommend.hasMinimumPrograms()) {
				stripUpdateSuffixFromRecommend(recommend);
				notifyListener(QUERY_RECOMMEND, recommend.programs);
				Message message = new Message();
            	message.obj = recommendLine;
            	message.what = MSG_LOAD_DATA_TIME_OUT;
            	handler.sendMessage(message);
			} else {
				Message message = new Message();
            	message.obj = recommendLine;
            	message.what = MSG_LOAD_DATA_TIME_OUT;
            	handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求查询云端具体节目信息
	 */
	public void requestProgramDetail(int programId) {
		try {
			Request request = new Request();
			
			// A detail response is passed on as a raw JSONObject, without model parsing.
			if(g.requestProgramFilters(request, QUERY_PROGRAM_DETAIL, this, programId)) {
				if(pendingRequests != null) {
		    		pendingRequests.add(request);
		    	}
			} else {
				notifyResponseError(QUERY_PROGRAM_DETAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 请求标签数据,并发送标签超时消息
	 */
	public void requestLabelFilteredPrograms(int id, String catId) {
		
		try {
			Request requestFiltered = new Request();
			// An accepted request also arms the label timeout; onResponse checks whether it is
			// still queued to decide between showing and only caching the labels.
			if(g.requestLabelPrograms(requestFiltered, QUERY_LABEL_PROGRAMS, this, id, catId)) {
				if(pendingRequests != null) {
		    		pendingRequests.add(requestFiltered);
		    	}
				// The timeout comes from online params with a 1000 ms default; a negative value
				// arms no timer, so every label response is then only saved to the cache.
				int timeOut = OnlineParamsLoader.getInt("programlist_label_timeout", 1000);
				if(timeOut >= 0) {
					Message message = handler.obtainMessage(MSG_LABEL_TIMEOUT, Integer.valueOf(id));
					handler.sendMessageDelayed(message, timeOut);
				}
			}else {
				notifyResponseError(QUERY_LABEL);
			}
		} catch(Exception e) {
				
				e.printStackTrace();
		}
		
	}
	
	public void requestSearchPrograms(String searchCatId, int page, String screen) {
	
		try {
			Request requestFiltered = new Request();
			if(g.requestUrlPage(requestFiltered, QUERY_SEARCH, this, searchCatId, page, screen)) {
				if(pendingRequests != null) {
		    		pendingRequests.add(requestFiltered);
		    	}
			}else {
				notifyResponseError(QUERY_SEARCH);
			}
		} catch(Exception e) {
				
				e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(Request request, int type, Response response) {
		
		// With no listener or a null response the whole response is ignored, and its request stays
		// in pendingRequests.
		if(listener != null && response != null) {
			try {
				pendingRequests.remove(request);
			}catch(Exception e) {
				e.printStackTrace();
			}
	    	switch(type) {
		    	case QUERY_DATA: {
		    		// Each case reports an error when the state is not STATE_OK, the request or
		    		// data is null, or parsing fails.
		    		int resultState = response.getState();
		    		Object result = response.getResultData();
			    	if(resultState == STATE_OK) {
			    		if(request != null && result != null) {
			    			try {
			    				// 解析节目列表数据
			    				final ProgramSearchResult programResult = ProgramSearchResult.parse((String)result);
			    				if(programResult != null) {
			    					stripUpdateSuffixFromPrograms(programResult);
			    					// 控制器创建后不足1秒时延迟通知
			    					final long timeInterval =  TimeService.getTime() - loadStartTime;
									if(timeInterval < 1000) {
										// Example: a response 300 ms after construction waits 1000
										// - 300 = 700 ms, so results never arrive within the first
										// second; a response at 1200 ms is delivered at once.
										long delay = 1000 -timeInterval;
										Log.d(TAG, "loadDefaultPrograms"   + "  <<<<<<<<<<<<<<<<<<<" + delay);
										// The runnable holds this controller and the result; it
										// runs on the main looper after the delay and is removed
										// by release.
										handler.postDelayed(new ProgramLabelLoadRunnable(this, programResult), delay);
									} else {
										notifyListener(QUERY_DATA, programResult);
									}
			    				} else {
			    					notifyResponseError(QUERY_DATA);
			    				}
			    			
			    			} catch (Throwable e) {
			    				e.printStackTrace();
			    				notifyResponseError(QUERY_DATA);
							}
			    		} else {
			    			notifyResponseError(QUERY_DATA);
			    		}
				    } else {
				    	notifyResponseError(QUERY_DATA);
				    }
		    	}
				break;
		    	case QUERY_RECOMMEND: {// 请求云端热门推荐数据
		    		int resultState = response.getState();
		    		Object result = response.getResultData();
			    	if(resultState == STATE_OK) {
			    		if(request != null && result != null) {
			    			try {
			    				String recommendStr = (String)result;
				    			System.out.println("RecommendDatas datas : " + recommendStr);
	    						ProgramPage recommend = null;
	    						if(!TextUtils.isEmpty(recommendStr)) {
	    							try {
										recommend = ProgramPage.parse(new JSONObject(recommendStr));
										
									} catch (Exception e) {
										e.printStackTrace();
									}
	    						}
	    						// Only pages with the minimum number of programs are shown and
	    						// cached; a smaller or unparsable page produces neither a callback
	    						// nor an error.
	    						if(recommend != null && recommend.hasMinimumPrograms()) {
	    							stripUpdateSuffixFromRecommend(recommend);
	    							notifyListener(QUERY_RECOMMEND, recommend.programs);
	    							
	    							// Results are persisted only when the request's tag is an
	    							// Integer used as the category key: tag 5 replaces entry "5"
	    							// with this page's json, then the whole cache is rewritten to
	    							// the private file.
	    							Object tag = request.getTag();
	    							if(tag instanceof Integer) {
	    								int category = (Integer) tag;
	    								
	    								if(context == null || !recommend.hasMinimumPrograms()) {
	    									return;
	    								}
	    								// Loading first makes the write merge with the file or
	    								// asset content, rather than leave a cache of one entry.
	    								if(fetcherDataCache == null) {
	    									fetcherDataCache = loadFetcherCache(context);
	    								}
	    								if (fetcherDataCache != null) {
	    									try {
	    										fetcherDataCache.put(String.valueOf(category), recommend.json);		    										
	    										FileUtil.writeCache(context, RECOMMEND_PROGRAMS, fetcherDataCache.toString(), Context.MODE_PRIVATE);
	    										
	    									} catch (Exception e) {
	    										e.printStackTrace();
	    									}
	    			            		}
	    							}
	    						}
							} catch (Exception e) {
								e.printStackTrace();
								notifyResponseError(QUERY_RECOMMEND);
							}
			    			
			    		} else {
			    			notifyResponseError(QUERY_RECOMMEND);
			    		}
				    } else {
				    	
				    	notifyResponseError(QUERY_RECOMMEND);
				    }
	    		}
	    		break;
		    	case QUERY_PROGRAM_DETAIL: {
		    		
		    		int resultState = response.getState();
		    		Object result = response.getResultData();
			    	if(resultState == STATE_OK) {
			    		if(request != null && result != null) {
			    			try {
			    				JSONObject jsonObject = new JSONObject((String)result);
			    				notifyListener(QUERY_PROGRAM_DETAIL, jsonObject);
							} catch (Exception e) {
								e.printStackTrace();
								notifyResponseError(QUERY_PROGRAM_DETAIL);
							}
			    		} else {
			    			
			    			notifyResponseError(QUERY_PROGRAM_DETAIL);
			    		}
			    	} else {
			    		
			    		notifyResponseError(QUERY_PROGRAM_DETAIL);
			    	}
		    		
		    	}
		    	break;
		    	case QUERY_LABEL_PROGRAMS: {
		    		
		    		Object result = response.getResultData();
		    		// Read before removal: true means the timeout had not fired yet when the
		    		// response arrived.
		    		boolean timeout = isLabelTimeoutPending();
		    		removeLabelTimeout();
		    		Log.d(TAG, "load and refresh label ? " + timeout);
		    		
		    		if(request != null && result != null) {
		    			try {
			    			String labelStr = (String)result;
			    			System.out.println("filter label datas : " + labelStr);
			    			RecommendList labels = null;
							if(!TextUtils.isEmpty(labelStr)) {
								try {
									labels = RecommendList.parse(new JSONObject(labelStr));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
			    			// Example with the 1000 ms default: labels arriving after 600 ms go to
			    			// the listener as QUERY_LABEL; labels after 1500 ms are only saved
			    			// under the controller's categoryId, for getLabelList to read later.
			    			if(labels != null) {
			    				if(timeout) {
			    					notifyListener(QUERY_LABEL, labels);
			    				}else {
			    					saveLabelList(context, categoryId, labels.json);
			    				}
			    				return;
			    			}
							} catch (Exception e) {
								e.printStackTrace();
							}
		    			
		    			
		    		}
		    		// A failed or empty label response raises an error only while the timeout was
		    		// pending; once it has fired, the failure is silent.
		    		if(timeout) {
		    			notifyResponseError(QUERY_LABEL);
		    		}
		    		
		    	}
		    	break;
		    	
		    	case QUERY_SEARCH: {
		    		int resultState = response.getState();
		    		Object result = response.getResultData();
			    	if(resultState == STATE_OK) {
			    		if(request != null && result != null) {
			    			Object tag = request.getTag();
			    			// 只处理与当前requestTag一致的返回数据
			    			if(!(tag instanceof String) || requestTag.equalsIgnoreCase((String) tag)) {
			    				// Unlike QUERY_DATA, this result is delivered at once, with no
			    				// startup delay.
			    				final ProgramSearchResult recommend = ProgramSearchResult.parse((String)result);
			    				if(recommend != null) {
			    					stripUpdateSuffixFromPrograms(recommend);
			    					notifyListener(QUERY_SEARCH, recommend);
			    				} else {
			    					notifyResponseError(QUERY_SEARCH);
			    				}
			    			}
			    		} else {
			    			notifyResponseError(QUERY_SEARCH);
			    		}
			    	} else {
			    		notifyResponseError(QUERY_SEARCH);
			    	}
		    	}
		    	break;
		    		
		    	
			}
		}
	}
	
	/**
	 * 
	 * 获取上次缓存程序fetcher的节点信息
	 */
	private JSONObject loadFetcherCache(Context context) {
		JSONObject programs = null;
		// Once set, the in-memory copy wins and the file is not reread; recommend responses update
		// this same object.
		if(fetcherDataCache != null) {
			return fetcherDataCache;
		}
		
		// Falls back to the bundled asset when the private file is empty or not valid JSON; null
		// is returned only if both fail.
		String jsonStr = StringUtil.getStringFromFile(context, RECOMMEND_PROGRAMS);
		if(!StringUtil.isEmpty(jsonStr)) {
			try {
				programs = new JSONObject(jsonStr);
				fetcherDataCache = programs;
				return programs;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		// 本地缓存不合法则读取asset文件
		try {
			InputStream is = context.getAssets().open(RECOMMEND_PROGRAMS, AssetManager.ACCESS_BUFFER);
			jsonStr = StringUtil.getStringFromInputStream(is);
			programs = new JSONObject(jsonStr);
			fetcherDataCache = programs;
			return programs;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存标签列表
	 */
	public void saveLabelList(Context context, int varId, JSONObject object) {
		
		// Loading first means a save keeps the label lists already in the file or asset, adding or
		// replacing only the varId key.
		if(labelListCache == null) {
			loadLabelLists(context);
		}
		if(object != null && labelListCache != null) {
			try {
				// Keys are decimal strings, e.g. varId 12 is stored as "12", the form getLabelList
				// reads back.
				labelListCache.put("" + varId, object);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// The whole map is rewritten on every save, not just the changed entry.
			String jsonStr = labelListCache.toString();
			if(! StringUtil.isEmpty(jsonStr))
				FileUtil.writeCache(context, LABELLISTS, jsonStr, Context.MODE_PRIVATE);
		}  else {
			// Reached when object is null, or when neither the file nor the asset gave a label
			// map.
			Log.e(TAG, "no label list recorded");
		}
	}
	
	/**
	 * 
	 * 获取标签列表
	 */
	public JSONObject getLabelList(Context context,  int varId) {
		
		JSONObject labelLists = loadLabelLists(context);
		if(labelLists != null) {
			// optJSONObject yields null when the key is missing or its value is not an object.
			return labelLists.optJSONObject("" + varId);
		}
		
		return null;
	}
	
	/**
	 * 
	 * 获取上次缓存label列表
	 */
	private synchronized JSONObject loadLabelLists(Context context) {
		// Synchronized on this, unlike the timeout checks which lock TAG; a second caller waits
		// and then gets the already cached object.
		JSONObject labels = null;
		if(labelListCache != null) {
			return labelListCache;
		}
		String jsonStr = StringUtil.getStringFromFile(context, LABELLISTS);
		if(!StringUtil.isEmpty(jsonStr)) {
			try {
				labels = new JSONObject(jsonStr);
				labelListCache = labels;
				return labels;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		// 本地缓存不合法则读取asset文件
		try {
			Log.d(TAG, "local data is invalid. Get lable list in asset");
			InputStream is = context.getAssets().open(LABELLISTS, AssetManager.ACCESS_BUFFER);
			jsonStr = StringUtil.getStringFromInputStream(is);
			labels = new JSONObject(jsonStr);
			labelListCache = labels;
			return labels;
		} catch (Exception e) {
			
			e.printStackTrace();
			Log.e(TAG, "Error: Get label list from local file failed!");
		}
	
		
		return null;
	}
	
	/**
	 * 通知当前请求错误
	 * 
	 * @param type
	 */
	void notifyResponseError(int type) {
		if(listener != null) {
			listener.onResponseError(type);
		}
	}

	public void setListener(ProgramListCallback listener) {
		// onResponse ignores every response while this is null, so it must be set before responses
		// arrive.
		this.listener = listener;
	}
	
	public void setRequestTag(String requestTag) {
		// Compared, ignoring case, with the String tag of each QUERY_SEARCH response; it is also
		// passed to requestPrograms.
		this.requestTag = requestTag;
	}
	
	/**
	 * 退出释放方法
	 */
	public void release() {
		// Clearing the listener first makes any later response a no-op in onResponse.
		listener = null;
		try {
			if(!pendingRequests.isEmpty()) {
				for (Request request : pendingRequests) {
					request.setInvalid(true);
				}
				// The list is dropped only if it had entries; request methods check for null
				// before adding to it.
				pendingRequests = null;
			}
			// A null token removes every queued message and runnable, including the label timeout
			// and delayed QUERY_DATA notifications.
			handler.removeCallbacksAndMessages(null);
        }catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 过滤名称后缀中的"更新至..."字样.
	 * @param programResult
	 */
	private void stripUpdateSuffixFromPrograms(final ProgramSearchResult programResult) {
		final ArrayList<Video> items = programResult.programs;
		if (items != null) {
			// Items are edited in place, so the same object later passed to the listener carries
			// the changed text.
			final int len = items.size();
			for (int i = 0; i < len; ++i) {
				// Only items whose categoryId ends in 3 (e.g. 103 or 203) are changed, and only the
				// marker text is removed: "X更新至12集" becomes "X12集".
				if ((items.get(i).categoryId % 100 == 3) && !TextUtils.isEmpty(items.get(i).infoText)
						&& items.get(i).infoText.contains("更新至")) {
					items.get(i).infoText = items.get(i).infoText.replace("更新至", "");
				}
			}
		}
	}
	
	/**
	 * 过滤名称后缀中的"更新至..."字样.
	 * @param programPage
	 */
	private void stripUpdateSuffixFromRecommend(final ProgramPage programPage) {
		// Applies the same rule as for search results to the recommendation page's programs, in
		// place.
		final ArrayList<Video> items = programPage.programs;
		if (items != null) {
			final int len = items.size();
			for (int i = 0; i < len; ++i) {
				if ((items.get(i).categoryId % 100 == 3) && !TextUtils.isEmpty(items.get(i).infoText)
						&& items.get(i).infoText.contains("更新至")) {
					items.get(i).infoText = items.get(i).infoText.replace("更新至", "");
				}
			}
		}
	}
	
}
