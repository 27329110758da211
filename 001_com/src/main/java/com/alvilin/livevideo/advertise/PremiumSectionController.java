/*
 * Drives a premium video section: the constructor requests the section's label (category) list,
 * and a successful response caches that list to a file, reports it and requests the first page of
 * programs for the current label. selectLabel starts over at page 1 for another label, and
 * loadNextPage asks for the next page only after the previous one has arrived. Each program
 * request carries a RequestTag with the page and label it was sent for, so late responses from a
 * previous selection are dropped. Results go to the NotifyListener as success messages or as
 * errors tagged with a network-state code.
 */
package com.alvilin.livevideo.advertise;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.TypedList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.SectionLabel;
import com.alvilin.common.entity.livevideo.SectionLabelList;
import com.alvilin.common.entity.livevideo.VideoListResult;
import com.alvilin.common.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.critical.api.VodApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.record.LiveRecordManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.notify.NotifyListener;

/**
 * @ClassName: PremiumSectionController
 * @Description: 处理精品专区的业务逻辑：专区数据的加载，分类条目的索引等
 */
public final class PremiumSectionController implements OnRequestListener {
	private static final String TAG = "PremiumSectionController";
	
	// message about http request
	private static final int MSG_LOAD_SECTION_INFO = 1;
	private static final int MSG_LOAD_PROGRAMS_BY_LABEL = 2;
	private static final int MSG_LOAD_PROGRAMS_BY_PAGE = 3;
	
	/**
	 * Section type from the Intent; 1 is treated as the VIP section and is also the fallback.
	 */
	private int sectionType = 1;
	private int labelIndex = 0;
	private List<Request> requests = new ArrayList<Request>();
	private SectionLabelList labelList;
	private LiveRecordManager config;
	private Activity activity;
	private String labelCacheFile;
	private int pageNo = 1;
	/**
	 * Computed once per instance, when the controller is created, from the online parameters.
	 */
	private int pageSize = getPageSize();
	private VideoListResult sectionData;
	/**
	 * The opposite section type (1 and 2 swap; any other type gives 0), used only to pick the POST
	 * body for labels that use POST.
	 */
	private int otherSectionType = 0;
	private NotifyListener listener;
	
	public PremiumSectionController(Activity activity, Intent intent, NotifyListener listener) {
		this.activity = activity;
		this.config = LiveRecordManager.getInstance();
		// A null intent keeps type 1, and a missing or non-numeric extra makes parseInt throw,
		// which is caught and also gives type 1.
		try {
			if (null != intent) {
				String type = intent.getStringExtra("intent.extra.EXTRA_PREMIUM_SECTION");
				sectionType = Integer.parseInt(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sectionType = 1;
		}
		
		if (sectionType == 1) {
		    otherSectionType = 2;
		} else if (sectionType == 2) {
            otherSectionType = 1;
        }
		
		this.listener = listener;
		// One cache file per section type, e.g. "vip_labels_type_2.json"; the same name is looked
		// up among the bundled assets.
		labelCacheFile = "vip_labels_type_" + sectionType + ".json";
		
		try {
			Request request = new Request();
			// A refused dispatch is reported as an error, but an exception during dispatch is only
			// printed, so no callback fires.
			boolean result = VodApi.requestQqVip(request, sectionType, this);
			if (result) {
				trackRequest(request);
			} else {
				notifyError(MSG_LOAD_SECTION_INFO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses 100 unless the "request_page_size" JSON holds a positive
	 * premium_section_programs_page_size. optInt gives 0 for a missing key, so 100 is kept;
	 * malformed JSON is caught and also keeps 100.
	 */
	private static int getPageSize() {
		int pageSize = 100;
		String requestParams = OnlineParamsLoader
				.getJson("request_page_size");
		try {
			if (!StringUtil.isEmptyString(requestParams)) {
				JSONObject json = new JSONObject(requestParams);
				int ms = json.optInt("premium_section_programs_page_size");
				if (ms > 0) {
					pageSize = ms;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageSize;
	}
	
	/**
	 * Tries the cached file written by onResponse first, then the asset of the same name. It
	 * returns null when both are empty or any read or parse step throws.
	 */
	private SectionLabelList readLocalLabels() {

		try {
			LogUtil.i(TAG, "try to read local label from cache dir >>>>> ");
			String localLabels = StringUtil.getStringFromFile(activity, labelCacheFile);
			if (!StringUtil.isEmptyString(localLabels)) return (SectionLabelList) new JsonDataParser(SectionLabelList.class).parseData(localLabels);
			
			LogUtil.i(TAG, "cache dir empty, try to read local label from asset dir >>>>>> ");
			localLabels = StringUtil.getStringFromInputStream(activity.getAssets().open(labelCacheFile, AssetManager.ACCESS_STREAMING));
			if (!StringUtil.isEmptyString(localLabels)) return (SectionLabelList) new JsonDataParser(SectionLabelList.class).parseData(localLabels);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		LogUtil.i(TAG, "read local label failure !!!");
		return null;
	}
	
	public final void openProgram(int pos) {
		// Ignores positions outside the loaded items, including any call made before the first
		// page arrives.
		if (pos < 0 || sectionData == null || sectionData.items == null || pos >= sectionData.items.size()) {
			return;
		}

		Video video = sectionData.items.get(pos);
		ProgramUtil.openProgramInfoActivity(activity, video.categoryId, video.id, video.poster, video.title, null);
	}
	
	/**
	 * The tag records the page and label fields rather than the argument; every caller passes the
	 * pageNo field, so the two agree. Exceptions, such as labels not loaded yet, are only printed.
	 */
	private synchronized void requestPrograms(int pageNo) {
		try {
			Request request = new Request();
			RequestTag tag = new RequestTag();
			tag.pageNo = this.pageNo;
			tag.labelIndex = this.labelIndex;
			request.setTag(tag);
			SectionLabel label = labelList.getLabels().get(labelIndex);
			if (label != null) {
			    // The label's method decides GET or POST, ignoring case; POST sends the stored
			    // post data for the other section type.
			    boolean post = "post".equalsIgnoreCase(label.getMethod());
			    String postData = null;
			    if(post){
			        postData = config.getPostData(otherSectionType);
			    }
				boolean result = VodApi.requestVodPage(request, label.getUrl(), pageSize, pageNo, this, post, postData);

				if (result) {
					trackRequest(request);
				} else {
					notifyError(MSG_LOAD_PROGRAMS_BY_LABEL);
				}
			} else {
				notifyError(MSG_LOAD_PROGRAMS_BY_LABEL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final synchronized void loadNextPage() {
		if(sectionData == null || sectionData.items == null){
			return;
		}
		// Example: totalCount 250 and pageSize 100 give 3 pages, and 200 loaded items give 2. With
		// pageNo 2, page 3 is requested. While page 2 is still pending only 100 items are loaded,
		// so the count is 1, which is not equal to pageNo, and no duplicate request goes out.
		int totalPageCount = (int) Math.ceil((double)sectionData.totalCount / pageSize);
		int currentPageCount = (int) Math.ceil((double)sectionData.items.size() / pageSize);
		LogUtil.i(TAG, "mPageNo: " + pageNo + ", previewPageNo: " + currentPageCount + ", maxPageNo: " + totalPageCount);
		if (pageNo == currentPageCount && pageNo < totalPageCount) {
			pageNo++;
			requestPrograms(pageNo);
		}
	}
	
	/**
	 * 选择当前的类别信息
	 * @param index
	 */
	public final synchronized void selectLabel(int index) {
		if (index < 0 || labelList == null || index >= labelList.getLabels().size()) {
			return;
		}
		
		// Clearing sectionData makes the next response count as a first page, which replaces the
		// data and is reported as MSG_LOAD_PROGRAMS_BY_LABEL.
		sectionData = null;
		pageNo = 1;
		labelIndex = index;
		requestPrograms(pageNo);
	}
	
	public final boolean isVipSection() {
		return sectionType == 1;
	}
	
	public final String getExpireInfo() {
		String expireInfo;
		if (VideoAccountCenter.isVipCategory(sectionType)) {
			//用户是相应的VIP用户
			long endTime = VideoAccountCenter.getVipEndTime(sectionType);
			// The VIP end time is taken as epoch milliseconds and shown as a date in the device's
			// default time zone.
			String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime));
			expireInfo = activity.getResources().getString(R.string.ps_vip_expire_info, dateStr);
		} else {
			//用户不是VIP用户
			expireInfo = activity.getResources().getString(R.string.ps_not_vip_hint);
		}
		
		return expireInfo;
	}
	
	public final String getActionText() {
		String action;
		// A current VIP gets the renewal text; non-members get a join text that depends on the
		// section type.
		if (VideoAccountCenter.isVipCategory(sectionType)) {
			//用户是相应的VIP用户
			action = activity.getString(R.string.ps_renew_vip_membership);
		} else if (sectionType == 1) {
			//开通VIP
			action = activity.getString(R.string.ps_to_be_vip_member);
		} else if (sectionType == 2) {
			action = activity.getString(R.string.ps_to_be_vip_section);
		} else {
			action = activity.getString(R.string.ps_to_be_vip_member);
		}
		
		return action;
	}
	
	@Override
	public final void onResponse(Request r, int what, Response response) {
		LogUtil.i(TAG, "onResponse, type = " + getMessageName(what) + " response not null: " + (response != null));
		try {
			requests.remove(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (what) {
		case MSG_LOAD_SECTION_INFO:
			// The result data is expected to be an already parsed SectionLabelList. If the cast or
			// the cache write throws, labels are reloaded from the local cache or assets,
			// replacing whatever was just set.
			if (response != null && response.getState() == Response.STATE_SUCCESS && response.getResultData() != null) {
				try {
					labelList = (SectionLabelList) response.getResultData();
					String cacheString = new Gson().toJson(labelList);
					FileUtil.writeCache(activity, labelCacheFile, cacheString, 0);
				} catch (Exception e) {
					e.printStackTrace();
					labelList = readLocalLabels();
				}
				
				// A null label list sends no notification at all; a failed response is reported as
				// an error and does not fall back to local labels.
				if (labelList != null) {
					notifySuccess(MSG_LOAD_SECTION_INFO, labelList);
					requestPrograms(pageNo);
				}
			} else {
				notifyError(MSG_LOAD_SECTION_INFO);
			}
			break;
		case MSG_LOAD_PROGRAMS_BY_LABEL:
			if (r != null) {
				RequestTag tag = (RequestTag) r.getTag();
				// A response whose page or label no longer matches the current state is dropped,
				// so a quick label switch cannot mix items from two labels.
				if (tag.pageNo != pageNo || tag.labelIndex != labelIndex) {
					LogUtil.i(TAG, "pageNo or labelIndex has changed! request pageNo: " + tag.pageNo + ", labelIndex: "
							+ tag.labelIndex + "; current mPageNo: " + pageNo + ", mCurrentLabelIndex: " + labelIndex);
					break;
				}
				handleProgramResponse(response);
			}
			break;
		}
	}
	
	/**
	 * The first page replaces sectionData; each later page updates totalCount and appends its
	 * items, then reports MSG_LOAD_PROGRAMS_BY_PAGE even when the page was empty.
	 */
	private synchronized void handleProgramResponse(Response response) {
		try {
			if (response != null && response.getState() == Response.STATE_SUCCESS && response.getResultData() != null) {
				VideoListResult section = VideoListResult.parse((String) response.getResultData());
				if (sectionData == null) {
					sectionData = section;
					notifySuccess(MSG_LOAD_PROGRAMS_BY_LABEL, sectionData);
				} else {
					sectionData.totalCount = section.totalCount;
					TypedList<Video> items = section.items;
					if (items != null && !items.isEmpty()) {
						if (sectionData.items != null) {
							sectionData.items.addAll(items);
						} else {
							sectionData.items = items;
						}
					}
					notifySuccess(MSG_LOAD_PROGRAMS_BY_PAGE, sectionData);
				}
			} else {
				notifyError(MSG_LOAD_PROGRAMS_BY_LABEL);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void trackRequest(Request request) {
		requests.add(request);
	}

	private void notifySuccess(int type, Object data) {
		LogUtil.i(TAG, "notify success, msg: " + getMessageName(type));
		if (listener != null) {
			listener.onNotifySuccess(type, data);
		}
	}
	
	private void notifyError(int type) {
		LogUtil.i(TAG, "notify error, msg: " + getMessageName(type));
		if (listener != null) {
			// Error code 1 is sent when the network is connected or no activity is available, and
			// 2 when the device is offline.
			if (activity == null || com.alvilin.base.util.SystemUtil.isNetworkConnected(activity)) {
				listener.onNotifyError(type, 1);
			} else {
				listener.onNotifyError(type, 2);
			}
		}
	}
	
	/**
	 * Used only for logging; unknown codes log as "UNKNOWN_MESSAGE".
	 */
	private static String getMessageName(int msgWhat) {
		String msgName = "UNKNOWN_MESSAGE";
		switch(msgWhat) {
		case MSG_LOAD_SECTION_INFO:
			msgName = "MSG_LOAD_SECTION_INFO";
			break;
		case MSG_LOAD_PROGRAMS_BY_LABEL:
			msgName = "MSG_LOAD_PROGRAMS_BY_LABEL";
			break;
		case MSG_LOAD_PROGRAMS_BY_PAGE:
			msgName = "MSG_LOAD_PROGRAMS_BY_PAGE";
			break;
		}
		
		return msgName;
	}
	
	public final class RequestTag {
		public int pageNo;
		public int labelIndex;
	}

	/**
	 * Marks each pending request invalid and drops the list, but only when it has entries; an
	 * empty list is left as it is.
	 */
	public final void cancelRequests() {
		try {
			if (!requests.isEmpty()) {
				for (Request r : requests) {
					r.setInvalid(true);
				}
				requests = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
