/*
 * Loads the artist list passed in the launching Intent and fetches each artist's program list over
 * the network, one request at a time. loadDefault2 reports the whole artist list to the
 * ResultListener and requests the programs of the starting artist. Each response marks that artist
 * as loaded and then requests the first artist not yet loaded, so the remaining artists are
 * fetched in turn. Program data reaches the listener only when the response belongs to the artist
 * selected at that moment.
 */
package com.alvilin.livevideo.advertise;

import android.content.Intent;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.critical.api.ProgramInfoApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.program.model.ProgramListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ArtistProgramController
 * @Description: handle artist & program data operation
 */
public final class ArtistProgramController implements OnRequestListener {
	private int categoryId;
	/**
	 * Index of the artist the user has selected; onResponse forwards program data only for this
	 * index.
	 */
	private int position = 0;
	/**
	 * Index of the most recently dispatched request, used as the response's artist index when the
	 * request has no entry in requestIndexes.
	 */
	private int currentIndex = 0;
	private String artistType;
	/** 艺人名称列表  */
	private List<String> artistList;
	/** 当前艺人节目列表标识。数组的索引对应到艺人列表的索引 */
	private boolean[] loadedFlags;
	
	//数据请求
	private List<Request> requests = new ArrayList<Request>();
	/**
	 * Maps each successfully dispatched request to its artist index, so a response can be matched
	 * to its artist even when several requests are in flight.
	 */
	private Map<Request, Integer> requestIndexes = new HashMap<Request, Integer>();
	private static final int MSG_LOAD_DEFAULT = 1;
	private static final int MSG_LOAD_ARTIST_PROGRAM = 2;
	private ResultListener listener;

	public ArtistProgramController(Intent intent) {
		// Missing extras fall back to category 1 and position 0, while a missing artist type or
		// list stays null.
		categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 1);
		position = intent.getIntExtra("intent.extra.POSITION", 0);
		artistType = intent.getStringExtra("intent.extra.ARTIST_TYPE");
		artistList = intent.getStringArrayListExtra("intent.extra.ARTIST_LIST");
	}
	
	/**
	 * Does nothing when the list is null or empty; otherwise reports the list first, so the screen
	 * can show every artist before the first program list arrives.
	 */
	public final void loadDefault2() {
		LogUtil.i("ArtistProgramController", "loadDefault(), begin >>>>>> ");
		if (CollectionUtil.isEmpty(artistList)) {
			LogUtil.i("ArtistProgramController", "mArtistList is empty");
			return;
		}
		
		// 发通知到界面显示所有艺人
		if(artistList != null && artistList.size() > 0){
			notifySuccess(MSG_LOAD_DEFAULT, artistList);
		} else {
			notifyError(MSG_LOAD_DEFAULT);
		}
		
		// 发送网络请求获取数据
		loadArtistProgram2(position);
	}

	/**
	 * 加载指定位置艺人的节目单
	 * 
	 * @param position
	 * 			必须是artistList有效索引
	 */
	public final void selectArtist(int position) {
		// Only the upper bound is checked here; loadArtistProgram2 rejects negative indexes, but
		// position is still updated first.
		if(artistList != null && artistList.size() > position){
			this.position = position;
			loadArtistProgram2(position);
		}
	}
	
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets currentIndex before dispatch, and the request is tracked only when the API accepts it;
	 * a refusal or an exception is reported as an error.
	 */
	private void loadArtistProgram2(int position) {	
		LogUtil.i("ArtistProgramController", "loadArtistProgram() called, position : " + position);
		if(artistList == null || artistList.size() == 0 || position < 0 || position >= artistList.size()){
			return;
		}
		
		try {
			currentIndex  = position;
			Request request = new Request();
			boolean ret = ProgramInfoApi.requestProgramsByTag(
					request, this, categoryId, artistType, artistList.get(position));
			LogUtil.i("ArtistProgramController", "loadArtistProgram network request dispatch result : " + ret);
			if(!ret){
				notifyError(MSG_LOAD_ARTIST_PROGRAM);
			} else {
				if (requests != null) {
					requests.add(request);
				}
				requestIndexes.put(request, position);
			}
		} catch (Exception e) {
			notifyError(MSG_LOAD_ARTIST_PROGRAM);
			e.printStackTrace();
		}
	}

	private void notifySuccess(int msg, Object datas) {
		LogUtil.i("ArtistProgramController", "responseSucess, msg : " + msg + ", datas : " + datas + ", mListener : " + listener);
		if (listener != null) {
			listener.onNotifyData(msg, datas);
		}
	}
	
	private void notifyError(int arg) {
		LogUtil.i("ArtistProgramController", "responserError, msg : " + arg + " mListener : " + listener);
		if (listener != null) {
			listener.onResponseError(arg);			
		}
	}
	
	@Override
	public final void onResponse(Request request, int messageType,
			Response response) {
		LogUtil.i("ArtistProgramController", "onResponse, request : " + request + ", type" + messageType + ", response : " + response);
		// Returns before the request is removed from requests or requestIndexes, so with no
		// listener the bookkeeping entries remain.
		if (listener == null || response == null) {
			return;
		}

		try {
			requests.remove(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Integer requestIndex = requestIndexes.remove(request);
		int responseIndex = requestIndex != null ? requestIndex : currentIndex;
		boolean needRemoteRequest = false;
		int responseState = response.getState();
		Object result = response.getResultData();
		switch (messageType) {
		// response of the artist program request
		case 6:
			if (responseState == 1) {
				if(request != null && result != null){
					try{
						ProgramListResult entityNames = ProgramListResult.parse((String)result);
						if(entityNames != null && entityNames.programs != null){
							// Filters out responses for other artists, such as background fetches
							// of unloaded artists or a previous selection that answered late.
							if(position == responseIndex)
							notifySuccess(MSG_LOAD_ARTIST_PROGRAM, entityNames.programs);
						}						
					} catch(Exception e){
						needRemoteRequest = true;
						e.printStackTrace();
					}
				} else {
					needRemoteRequest = true;
				}
			} else {
				// A failed state reports the error and breaks, so the artist is not marked loaded
				// and the chained fetch of the next artist does not run.
				notifyError(MSG_LOAD_ARTIST_PROGRAM);
				break;
			}
			
			if (needRemoteRequest) {
				notifyError(MSG_LOAD_ARTIST_PROGRAM);
			}
			
			// 找到了artist entityName在列表中的索引，对应请求标识置为true
			int artistIndex = responseIndex;
			if(artistList != null && artistIndex >= 0 && artistIndex < artistList.size()){
				// The flags array is created on the first response and sized to the artist list,
				// with one flag per artist index.
				if (loadedFlags == null) {
					loadedFlags = new boolean[artistList.size()];
				}
				loadedFlags[artistIndex] = true;
			}
			
			// 更新没有刷新过的艺人节目列表请求到服务器
			for (int i = 0; i < artistList.size(); i++) {
				// Requests the first unloaded artist, so the artists are fetched one after
				// another. With 3 artists and position 1 loaded first, the flags become [F,T,F]
				// and index 0 is requested; after that response they are [T,T,F] and index 2 is
				// requested; after that all are true and nothing more is sent.
				if (loadedFlags[i] == false) {
					loadArtistProgram2(i);
					break;
				}
			}
		break;
		}
	}

	/**
	 * onNotifyData receives MSG_LOAD_DEFAULT with the artist list or MSG_LOAD_ARTIST_PROGRAM with
	 * the parsed programs; onResponseError receives either message code.
	 */
	public interface ResultListener {
		public abstract void onNotifyData(int msg, Object obj);
		public abstract void onResponseError(int arg);
	}
}
