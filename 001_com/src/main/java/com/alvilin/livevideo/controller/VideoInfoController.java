/*
 * Loads a program's details in pages, its recommendation sections and, on demand, a trailer, and
 * reports each to a DataLoadListener as a success or error code. start() requests page 0, and that
 * response sizes an array of page slots from sourcesLength and the page size, requests every other
 * page and sends the single recommendation request. All replies arrive in onResponse, which
 * dispatches on message type 7, 5 or 8 and turns a handler's exception into the matching error.
 * Later pages are merged into the first page's Video in page order. The program may be delivered
 * early, before the last page, and again in full once every slot is filled. release() drops the
 * listener and invalidates outstanding requests.
 */
package com.alvilin.livevideo.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import app.account.error.ValidationException;
import app.account.parser.JsonParser2;
import app.account.parser.VideoInfoParser;
import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 详情数据控制器
 */
public class VideoInfoController implements OnRequestListener {
    /**
     * Set from the first valid page-info response, and null until then; later pages add their
     * episodes to its list.
     */
    public Video program;
    /**
     * Requests sent but not yet answered, kept so release() can invalidate them; onResponse
     * removes each as it arrives, and release() may set the list to null.
     */
    private ArrayList<Request> pendingRequests = new ArrayList<>();
    public int categoryId = 0;
    /**
     * Episode index the caller wants; a negative value means none, so the early delivery happens
     * on the first page.
     */
    private int episodeNum = -1;
    /**
     * Set after the early, partial delivery so it happens at most once; the full delivery when all
     * pages are in does not check it.
     */
    private boolean resultDelivered = false;
    /**
     * One slot per page, indexed by page number; a non-null slot means that page has been merged.
     * Null until page 0 arrives.
     */
    private Video[] episodePages;
    private int pageSize = readPageSize();
    private boolean started = false;
    /**
     * Guards the single recommendation request; release() resets it.
     */
    private boolean recommendLoaded = false;
    public String programId;
    private DataLoadListener listener;

    /**
     * categoryId and programId go into every request, and episodeNum decides when the early
     * delivery happens.
     */
    public VideoInfoController(String programId, int categoryId, int episodeNum, DataLoadListener listener) {
        this.categoryId = categoryId;
        this.programId = programId;
        this.episodeNum = episodeNum;
        pageSize = readPageSize();
        this.listener = listener;
        LogUtil.t("VideoInfoController", "init controller : programId " + programId +
                "  categoryId: " + categoryId + "  episode num: " + episodeNum);
    }

    /**
     * 加载选集的每页数量， 云端下发 ，有默认值
     */
    private int readPageSize() {
        // The online parameter holds a JSON object of which only episode_page_size is read; a
        // missing or empty value, a non-positive number or malformed JSON all fall back to 500.
        String pageSizeValue = OnlineParamsLoader.getJson("request_page_size");
        try {
            if (!StringUtil.isEmpty(pageSizeValue)) {
                JSONObject json = new JSONObject(pageSizeValue);
                int value = json.optInt("episode_page_size");
                if (value > 0) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 500;//default value
    }

    private void loadRecommendProgram() {
        LogUtil.processLog("loadRecommendProgram");
        try {
            LogUtil.i("VideoInfoController", "loadRecommend(), begin >>>>>> " + programId);
            Request request = new Request();
            boolean downloadResult = com.bumptech.glide.d.g.requestProgramLinks(request, this, categoryId, programId);
            LogUtil.i("VideoInfoController", "loadRecommend() finished, download result : " + downloadResult);
            // A false result or an exception becomes error 2; on success the request is tracked
            // unless release() has already nulled the list.
            if (!downloadResult) {
                notifyError(2);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(2);
        }
    }

    // 获取节目的预告信息。
    public void loadProgramTrailer(String trailerId) {
        // Same pattern as the recommendation load, but with error code 3; the reply arrives as
        // message type 8.
        LogUtil.processLog("loadProgramTrailer");
        try {
            Request request = new Request();
            boolean downloadResult = com.bumptech.glide.d.g.requestTrailers(request, this, trailerId);
            LogUtil.d("VideoInfoController", "loadProgramTrailer: " + downloadResult);
            if (!downloadResult) {
                notifyError(3);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(3);
        }
    }

    public void start() {
        // Only the first call loads page 0; release() does not reset this flag, so start() after
        // release() sends nothing.
        if (!started) {
            loadPage(0);
            started = true;
        }
    }

    @Override
    public void onResponse(Request pRequest, int msgType, Response response) {
        LogUtil.t("VideoInfoController", "onResponse, request: " + pRequest +
                " , type: " + msgType + " response: " + response);
        // After release() the listener is null, so late replies are dropped here before
        // pendingRequests, which may be null, is touched.
        if(listener == null) {
            return;
        }
        if (response != null && pRequest != null) {
            LogUtil.d("VideoInfoController",
                    LogHelper.startBuilder("onResponse, response state code: ").append(response.getState()).toString());
            // A 404 is reported as error 3 for trailer requests (request type 8) and as error 404
            // otherwise; the reply still goes through the switch below.
            if (response.getState() == 404) {
                LogUtil.i("VideoInfoController",pRequest.getRequestType() + "=====404");
                if(pRequest.getRequestType() == 8) {
                    notifyError(3);
                } else {
                    notifyError(404);
                }
            }
            try {
                pendingRequests.remove(pRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An exception from any handler is turned into the error code for its message type
                // through handleFailure; message types other than 7, 5 and 8 are ignored.
                switch (msgType) {
                    case 7: // 节目详情分页
                        handleProgramInfoResponse(pRequest, response);
                        // The recommendation request waits for the first program-info response. It
                        // is sent once per controller until release() clears the flag, also when two
                        // pages land on two threads at once.
                        synchronized (this) {
                            if (!recommendLoaded) {
                                loadRecommendProgram();
                                recommendLoaded = true;
                            }
                        }
                        break;
                    case 5: // 推荐
                        handleRecommendResponse(response);
                        break;
                    case 8: // 预告
                        handleTrailerResponse(response);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleFailure(msgType);
            }
        } else {
            LogUtil.d("VideoInfoController", "onResponse, response is null.");
            // A null response or request is treated like a failed handler and mapped to that
            // type's error.
            handleFailure(msgType);
        }
    }

    private void notifyError(int msgCode) {
        LogUtil.i("VideoInfoController",
                LogHelper.joinToBuilder("responseError, msg : ", msgCode, ", mListener : ").append(this.listener).toString());
        // Does nothing once release() has cleared the listener.
        if (listener != null) {
            this.listener.onDataLoadError(msgCode);
        }
    }

    private void handleFailure(int msgType) {
        // Maps a message type to its error code: 5 to 2, 7 to 1, 8 to 3; other types send nothing.
        switch (msgType) {
            case 5:
                notifyError(2);
                break;
            case 7:
                notifyError(1);
                break;
            case 8:
                notifyError(3);
                break;
        }
    }

    private void handleRecommendResponse(Response response) {
        // Only state 1 counts as success; anything else, a 404 included, is error 2.
        if (response.getState() != 1) {
            notifyError(2);
            return;
        }
        Object result = response.getResultData();
        LogUtil.t("VideoInfoController", "load recommend response : " + result);
        Gson gson = new Gson();
        List<LiveVideoSection> recommend = null;
        // The result must be a JSON String for the cast. A null string makes Gson return null, the
        // loop below then fails inside the try, and error 2 is sent. A cast or parse exception
        // escapes to onResponse, which also reports error 2.
        recommend = gson.fromJson((String) result,
                new ProgramListTypeToken(this).getType());
        try {
            // Record ids from VideoDbOperator; items whose id is among them are removed first when
            // a section is trimmed.
            List<String> records = VideoDbOperator.queryAllRecordIds();
            Iterator<LiveVideoSection> iterator = recommend.iterator();
            while (iterator.hasNext()) {
                LiveVideoSection section = iterator.next();
                // Subject sections are removed when SystemUtil reports the heap is not large
                // enough; other non-recommend sections pass through unchanged.
                if (section != null && section.isSubject()) {
                    if (!SystemUtil.heapSizeEnough()) {
                        iterator.remove();
                        continue;
                    }
                }
                if (section == null || !section.isRecommend()) {
                    continue;
                }
                List<LiveVideoSection.SectionItem> items = section.getItems();
                // A recommend section with no items is removed from the list.
                if (CollectionUtil.isEmpty(items)) {
                    iterator.remove();
                    continue;
                }
                int count = section.getShowCount();
                // Trims to showCount by removing recorded items from the end first and then
                // cutting the tail. Example: showCount 4 and seven items, with the ids at
                // positions 6 and 2 recorded; the scan removes position 6, then position 2,
                // leaving five, and the while loop drops the last one. A showCount of 0 or less
                // means no limit.
                if (count > 0 && items.size() > count) {
                    if (CollectionUtil.isNotEmpty(records)) {
                        for (int i = items.size()-1;i >= 0;i--) {
                            if (items.size() <= count) {
                                break;
                            }
                            LiveVideoSection.SectionItem item = items.get(i);
                            if (records.contains(item.getId())) {
                                items.remove(item);
                            }
                        }
                    }
                    while (items.size() > count) {
                        items.remove(items.size()-1);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The sections are delivered as code 2 even when trimming hit an exception; only a null
        // list is an error.
        if (recommend != null) {
            notifySuccess(2, recommend);
        } else {
            notifyError(2);
        }
    }

    public void release() {
        recommendLoaded = false;
        // With the listener gone, onResponse returns at once and the notify methods do nothing.
        listener = null;
        try {
            // Outstanding requests are marked with setInvalid(true) and the list is dropped; an
            // empty list is kept, so later loads can still add to it.
            if (!pendingRequests.isEmpty()) {
                for (Request request : pendingRequests) {
                    request.setInvalid(true);
                }
                pendingRequests = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests one page of pageSize episodes; a false result or an exception is error 1.
     * handleProgramInfoResponse requests the pages after the first.
     */
    private void loadPage(int pageNo) {
        try {
            LogUtil.i("VideoInfoController", "loadCommonProgramInfo(), pageNo : " + pageNo + " , begin >>>>>> " + programId);
            Request request = new Request();
            boolean downloadResult = com.bumptech.glide.d.g.requestProgramInfo(request, this, categoryId, programId, pageSize, pageNo);
            LogUtil.i("VideoInfoController", "loadCommonProgramInfo() finished, download result : " + downloadResult);
            if (!downloadResult) {
                notifyError(1);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(1);
        }
    }

    /**
     * 处理节目详情分页数据，全部页加载完成或已包含指定集数时回调。
     */
    private void handleProgramInfoResponse(Request pRequest, Response response) throws Exception {
        // The lock is a string literal, which Java interns, so it is shared by every controller
        // instance and serializes page handling across all of them.
        synchronized ("VideoInfoController") {
            // The page number is read from the request tag and unboxed, so the tag must be an
            // Integer.
            int pageNo = (int) pRequest.getTag();
            if (response.getState() == 1) {
                LogUtil.i("VideoInfoController", "page downloaded, " + "pageNo: " + pageNo + ", begin to parse program >>>>>> ");
                VideoInfoParser load = new VideoInfoParser();
                Object result = response.getResultData();
                Log.d("VideoInfoController", "handleProgramInfoResponse: result = " + result);
                Video video = load.parse(JsonParser2.parseJson((String)result));
                // An invalid page reports error 1 and leaves its slot empty, so that load can no
                // longer finish.
                if (!isValidProgram(video)) {
                    notifyError(1);
                    return;
                }
                if (program == null) {
                    //第一页加载完成
                    int totalEpisode = video.sourcesLength;
                    // Ceiling division: 1203 episodes with a page size of 500 give 2 + 1 = 3
                    // pages, and pages 1 and 2 are then requested.
                    int totalPageNo = totalEpisode / pageSize + (totalEpisode % pageSize > 0 ? 1 : 0);
                    // If sourcesLength is 0, the array is empty and storing page 0 throws. onResponse
                    // catches that and reports error 1.
                    episodePages = new Video[totalPageNo];
                    episodePages[pageNo] = video;
                    LogUtil.d("VideoInfoController", "total episode : " + totalEpisode + " total page no: " + totalPageNo + " pageSize: " + pageSize);
                    // 屏蔽更多用不到的选集。
                    List<String> eposideTitles = video.actors;
                    if (eposideTitles != null && eposideTitles.size() > 5) {
                        video.actors = video.actors.subList(0, 5);
                    }
                    program = video;
                    // The remaining pages are all requested at once and may arrive in any order;
                    // the merge below puts each one in place.
                    if (totalPageNo > 1) {
                        //多于一页，加载余下页
                        for (int i = 1; i < totalPageNo; i++) {
                            loadPage(i);
                        }

                    }

                }

                //非第一页加载完成
                if (episodePages[pageNo] == null) {
                    // A page that is already stored, either page 0 or a repeated response, is not
                    // merged again. Episodes are inserted before those of later pages already merged,
                    // so the list stays in page order.
                    int insertAt = program.episodes.size();
                    // Example with page size 500: page 0 gave 500 episodes and page 2 with 203
                    // arrived first, so the list holds 703; page 1 then starts at 703 - 203 = 500
                    // and goes before page 2.
                    for (int i = pageNo + 1; i < episodePages.length; i++) {
                        if (episodePages[i] != null) {
                            insertAt -= episodePages[i].episodes.size();
                        }
                    }
                    episodePages[pageNo] = video;
                    program.episodes.addAll(insertAt, video.episodes);

                }
                // The load is complete only when every slot is filled.
                boolean finished = true;
                if (episodePages != null) {
                    for (Video info : episodePages) {
                        if (info == null) {
                            finished = false;
                            break;
                        }
                    }
                } else {
                    finished = false;
                }
                // The full program is sent whenever a response finds all slots filled, whether or
                // not an early delivery was made, so the listener can receive code 1 twice.
                if (finished) {
                    LogUtil.i("VideoInfoController", "all episode download finished!");
                    //加载完成
                    notifySuccess(1, program);
                } else {
                    // After one early delivery, further partial pages send nothing until the load
                    // finishes.
                    if (resultDelivered) return;
                    // With a target episode, the early delivery waits for a response whose own
                    // page holds an episode with that index; pages merged before are not searched.
                    if (episodeNum >= 0) {
                        boolean find = false;
                        for (Episode elem : video.episodes) {
                            if (elem.index == episodeNum) {
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            return;
                        }
                    }
                    notifySuccess(1, program);
                    resultDelivered = true;
                }

            } else {
                // Any non-success state on any page is error 1, and that page is not stored.
                notifyError(1);
                LogUtil.d("VideoInfoController", "page load failed : " + pageNo);
            }
        }
    }

    /**
     * Also skipped after release(); code 1 carries the program Video, 2 the section list and 3 the
     * trailer Video.
     */
    private void notifySuccess(int code, Object object) {
        LogUtil.i("VideoInfoController",
                LogHelper.joinToBuilder("responseSuccess, msg : ", code, ", mListener : ").append(this.listener).toString());
        if (listener != null) {
            this.listener.onDataLoadSuccess(code, object);
        }
    }

    private boolean isValidProgram(Video pInfo) {
        // Valid means a non-null Video with a non-empty id, at least one episode, and sources on
        // the first episode.
        return pInfo != null && StringUtil.isNotEmpty(pInfo.id)
                && CollectionUtil.isNotEmpty(pInfo.episodes) && CollectionUtil.isNotEmpty(pInfo.episodes.get(0).sources);
    }

    private void handleTrailerResponse(Response response) throws Exception {
        if (response.getState() != 1) {
            notifyError(3);
            return;
        }
        Video videoProgram = null;
        try {
            Object resulte = response.getResultData();
            // The trailer reply wraps the program in its data field, which is parsed with the same
            // parser as program pages; the cast needs the top-level JSON to be an object.
            JSONObject jsonObject = (JSONObject) JsonParser2.parseJson((String)resulte);
            String dataString = jsonObject.optString("data");
            VideoInfoParser parser = new VideoInfoParser();
            Log.d("VideoInfoController", "handleProgramTrailerResponse: result = " + dataString);
            Video video = parser.parse(JsonParser2.parseJson(dataString));
            if (isValidProgram(video)) {
                videoProgram = video;
            } else {
                notifyError(3);
                return;
            }
        } catch (ValidationException e1) {
            e1.printStackTrace();
        }
        if (videoProgram != null) {
            notifySuccess(3, videoProgram);
        } else {
            notifyError(3);
        }
    }

    /**
     * Receives results and errors; the codes are 1 for program info, 2 for recommendations, 3 for
     * trailers, and 404 for a missing resource on a non-trailer request.
     */
    public interface DataLoadListener {
        void onDataLoadError(int code);

        void onDataLoadSuccess(int code, Object data);
    }

}
