/*
 * Takes an artist list from the launching Intent, hands it to the listener as msg 1, then asks
 * ProgramApi for the programs of the starting position. Each type-6 response is parsed into an
 * ActorSearchResponse. Its items go to the listener as msg 2 only when the response belongs to the
 * currently selected position, and that position is then marked loaded. After each response the
 * lowest unloaded position is requested, so programs are fetched one artist after another while
 * responses keep succeeding. requestPositions lets a late response be matched to the position it
 * asked for even after the selection has changed.
 */
package com.alvilin.livevideo.controller;

import android.content.Intent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.request.ProgramApi;
import com.alvilin.livevideo.program.data.ActorSearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ArtistProgramController implements OnRequestListener {
  
  // msg 取值：1 为艺人列表，2 为艺人节目
  public interface ArtistProgramListener {
    
    public void onNotifyData(int msg, Object param);
    
    public void onResponseError(int msg);
  }
  
  /**
   * Artist names, sent one per request; an index into this list is what every position field
   * refers to.
   */
  private List<String> artistList;
  private int position = 0;
  private int categoryId;
  private ArtistProgramListener listener;
  private List<Request> requests = new ArrayList<Request>();
  /**
   * Maps each dispatched request to the index it asked for; the entry is removed when its response
   * arrives.
   */
  private Map<Request, Integer> requestPositions = new HashMap<Request, Integer>();
  /**
   * Index of the most recently dispatched request, used as the fallback when a response's request
   * is not in requestPositions.
   */
  private int currentPosition = 0;
  /**
   * Created on the first successful type-6 response and sized to artistList; an entry turns true
   * once a response for that index arrives, even if parsing failed.
   */
  private boolean[] loadedFlags;
  private String artistType;
  
  public ArtistProgramController(Intent intent) {
    // Defaults to category 1 and position 0 when the extras are absent.
    categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 1);
    position = intent.getIntExtra("intent.extra.POSITION", 0);
    artistType = intent.getStringExtra("intent.extra.ARTIST_TYPE");
    artistList = intent.getStringArrayListExtra("intent.extra.ARTIST_LIST");
  }
  
  public final void loadDefault2() {
    LogUtil.i("ArtistProgramController", "loadDefault(), begin >>>>>> ");
    if (CollectionUtil.isEmpty(artistList)) {
      LogUtil.i("ArtistProgramController", "mArtistList is empty");
    } else {
      if (artistList != null && artistList.size() > 0) {
        notifySuccess(1, artistList);
      } else {
        notifyError(1);
      }
      loadArtistProgram2(position);
    }
  }
  
  /**
   * Indexes at or past the list size are ignored; otherwise a new request is sent even if that
   * artist was loaded before.
   */
  public final void selectPosition(int selectPosition) {
    if (artistList != null && artistList.size() > selectPosition) {
      position = selectPosition;
      loadArtistProgram2(position);
    }
  }
  
  public final void setListener(ArtistProgramListener listener) {
    this.listener = listener;
  }
  
  private void loadArtistProgram2(int selectPosition) {
    LogUtil.i("ArtistProgramController", "loadArtistProgram() called, position : " + selectPosition);
    if (artistList == null || artistList.size() == 0 || selectPosition < 0 || selectPosition >= artistList.size()) {
      return;
    }
    try {
      currentPosition = selectPosition;
      Request r = new Request();
      boolean result = ProgramApi.requestPrograms(r, this, categoryId, artistType, artistList.get(selectPosition));
      LogUtil.i("ArtistProgramController", "loadArtistProgram network request dispatch result : " + result);
      // A failed dispatch reports msg 2 as an error and the request is not tracked.
      if (!result) {
        notifyError(2);
      } else {
        requestPositions.put(r, selectPosition);
        if (requests != null) {
          requests.add(r);
        }
      }
    } catch (Exception e) {
      notifyError(2);
      e.printStackTrace();
    }
  }
  
  private void notifySuccess(int msg, Object param) {
    LogUtil.i("ArtistProgramController", "responseSucess, msg : " + msg + ", datas : " + param + ", mListener : " + listener);
    if (listener != null) {
      listener.onNotifyData(msg, param);
    }
  }
  
  private void notifyError(int msg) {
    LogUtil.i("ArtistProgramController", "responserError, msg : " + msg + " mListener : " + listener);
    if (listener != null) {
      listener.onResponseError(msg);
    }
  }

  @Override
  public final void onResponse(Request request, int type, Response response) {
    LogUtil.i("ArtistProgramController", "onResponse, request : " + request + ", type" + type + ", response : " + response);
    // Without a listener or a response nothing is recorded, so the background chain stops here.
    if (listener == null || response == null) {
      return;
    }
    try {
      requests.remove(request);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Integer requestPosition = requestPositions.remove(request);
    // Example: if the response for index 2 arrives after the user selected 5, requestedPosition is
    // 2 and position is 5, so the items are not shown but index 2 is still marked loaded.
    int requestedPosition = requestPosition != null ? requestPosition : currentPosition;
    int state = response.getState();
    Object tmpResultData = response.getResultData();
    switch (type) {
      case 6:
        // A non-success state reports an error and breaks before marking or chaining, so no
        // further loads follow.
        if (state != 1) {
          notifyError(2);
          break;
        }
        boolean isError = false;
        if (request == null || tmpResultData == null) {
          isError = true;
        } else {
          try {
            ActorSearchResponse resultItems = ActorSearchResponse.parse((String) tmpResultData);
            if (resultItems != null && resultItems.items != null) {
              // Programs are shown only when the response is for the selected artist.
              // Background loads still mark their artist as loaded.
              if (position == requestedPosition) {
                notifySuccess(2, resultItems.items);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            isError = true;
          }
        }
        if (isError) {
          notifyError(2);
        }
        // 依次请求其余未加载的数据
        int selection = requestedPosition;
        if (artistList != null && selection >= 0 && selection < artistList.size()) {
          if (loadedFlags == null) {
            loadedFlags = new boolean[artistList.size()];
          }
          loadedFlags[selection] = true;
        }
        // Requests the lowest unloaded index. For example, with three artists starting at 1, index
        // 0 is requested next, then 2, and after that nothing more is requested.
        for (int i = 0; i < artistList.size(); i++) {
          if (!loadedFlags[i]) {
            loadArtistProgram2(i);
            break;
          }
        }
        break;
      default:
        break;
    }
  }
}
