/*
 * Fetches the detail of a live stream, an album or variety column, or a single video, depending on
 * which ids the constructor received. makeRequestUrl picks the endpoint by checking pid, then cid,
 * then vid, and appends the common suffix, an optional req_scene and the Q-AS flag. parse reads
 * the "data" object and checks cid, then vid, then pid; for cid it uses columnid to build either
 * an AlbumDetail or a ColumnDetail. The endpoint strings are built once, when the class loads,
 * from TvTencentSdk's license domain, so that instance must be available before first use.
 */
package com.tencent.ktsdk.common.core;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.model.AlbumDetail;
import com.tencent.ktsdk.common.model.BaseVideoItem;
import com.tencent.ktsdk.common.model.ColumnDetail;
import com.tencent.ktsdk.common.model.ImageTag;
import com.tencent.ktsdk.common.model.Live;
import com.tencent.ktsdk.common.model.Video;
import com.tencent.ktsdk.common.utils.ImageSelector;
import com.tencent.ktsdk.common.utils.QQLiveUtils;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailRequest extends RequestHandler<BaseVideoItem> {

    public static final String REQUEST_VIDEO_DETAIL = "request_video_detail";

    private static String TAG = "VideoDetailRequest";
    /**
     * When both cid and vid are given, cid chooses the endpoint and the parser, and vid is not
     * used.
     */
    private String cid; // 栏目/专辑id
    private String vid; // 点播id
    /**
     * These bases already carry a query string, so makeRequestUrl appends "&..." to them.
     * CGI_VIDEO_DETAIL ends with "?" and receives "vid=" directly.
     */
    public static final String DEFAULT_MIRROR_COVER = "http://"
            + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/qtv_video/get_play_info?tv_cgi_ver=2.0";
    public static final String CGI_LIVE_DETAIL = "http://"
            + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/qtv_video/live_details/get_live_details?tv_cgi_ver=1.1";
    public static final String CGI_VIDEO_DETAIL = "http://"
            + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/qtv_video/video_info/get_single_video_info?";

    private String pid;
    private String reqScene; //传上层请求场景到CGI

    /**
     * Sets only pid, which selects the live endpoint and parseLive.
     */
    public VideoDetailRequest(String pid) {
        super();
        this.pid = pid;
    }

    public VideoDetailRequest(String cid, String vid) {
        super();
        this.cid = cid;
        this.vid = vid;
    }

    public VideoDetailRequest(String cid, String vid , String reqScene) {
        super();
        this.cid = cid;
        this.vid = vid;
        this.reqScene = reqScene;
    }

    @Override
    protected String makeRequestUrl() {
        String url = "";
        // pid is tested with TextUtils.isEmpty and cid and vid by hand. Both tests treat null and
        // "" as absent.
        if (!TextUtils.isEmpty(pid)) {
            url = CGI_LIVE_DETAIL
                    + "&format=json&pid="+ pid  +"&req_from=INNER_APK&"
                    + MtaSdkUtils.getCommonUrlSuffix();
        } else if (cid != null && cid.length() != 0) {
            // Example: cid "abc", no reqScene and mOptype 0 give DEFAULT_MIRROR_COVER +
            // "&format=json&cid=abc&" + suffix + "&Q-AS=IS_AUTO%3D1".
            url = DEFAULT_MIRROR_COVER
                    + "&format=json&cid=" + cid+ "&"
                    + MtaSdkUtils.getCommonUrlSuffix();
        } else if (vid != null && vid.length() != 0){
            url = CGI_VIDEO_DETAIL + "vid=" + vid
                    + "&" + MtaSdkUtils.getCommonUrlSuffix();
        }
        // req_scene is added whichever endpoint was chosen.
        if(!TextUtils.isEmpty(reqScene)){
            url = url + "&req_scene=" + reqScene;
        }

        url = url + "&" + getQAS();
        TVCommonLog.i(TAG, "makeRequestUrl:" + url);
        return url;
    }

    @Override
    public BaseVideoItem parse(String responseString) throws JSONException {
        BaseVideoItem item = null;
        // An empty response, or a body without "data", returns null, which parseNetworkResponse
        // turns into a ParseError. If "data" is not an object, getJSONObject throws JSONException.
        if (!TextUtils.isEmpty(responseString)) {
            JSONObject body = new JSONObject(responseString);
            if (body.has("data")) {
                JSONObject jsonObject = body.getJSONObject("data");
                if (cid != null && cid.length() != 0) {
                    // A columnid that is neither empty nor "0" (case-insensitive) marks a variety
                    // column, parsed as ColumnDetail. A missing key, "" or "0" gives an album.
                    // Example: "12345" goes to parseVarietyDetail, while "0" goes to parseAlbum.
                    if (jsonObject.has("columnid")) {// columnid 非空且不为0 则是综艺
                        String columid = jsonObject.getString("columnid");
                        if(!TextUtils.isEmpty(columid) && !columid.equalsIgnoreCase("0")){
                            item = parseVarietyDetail(jsonObject);
                        } else {
                            item = parseAlbum(jsonObject);
                        }

                    } else {
                        item = parseAlbum(jsonObject);  // 解析专辑
                    }
                } else if (vid != null && vid.length() != 0){
                    item = parseVideo(jsonObject);
                } else if(!TextUtils.isEmpty(pid)) {
                    item = parseLive(jsonObject);
                }
            }
        }
        return item;
    }

    private Video parseVideo(JSONObject jsonObject) throws JSONException {
        Video result = new Video();
        // optString returns "" for a missing key, and replace turns each escaped "\/" into "/".
        result.title = jsonObject.optString("title").replace("\\/", "/");
        result.vid = jsonObject.optString("vid").replace("\\/", "/");;
        return result;
    }

    private Live parseLive(JSONObject jsonObject) throws JSONException {
        Live result = new Live();
        result.setLiveTitle(jsonObject.optString("title").replace("\\/", "/"));
        result.setId(jsonObject.optString("stream_id").replace("\\/", "/"));
        return result;
    }

    private AlbumDetail parseAlbum(JSONObject jsonObject)
            throws JSONException {// 专辑
        AlbumDetail result = new AlbumDetail();
        // Missing keys default to "" or 0 through optString and optInt. Only the two image URLs
        // are unescaped.
        result.cover_id = jsonObject.optString("c_id");
        result.verticalImgUrl = jsonObject.optString("c_vertical_pic").replace("\\/", "/");
        result.horizImgUrl = jsonObject.optString("c_horizontal_pic").replace("\\/", "/");
        result.payStatus = jsonObject.optInt("c_pay_status");
        result.secondTitle =jsonObject.optString("c_s_title");
        result.title =  jsonObject.optString("c_title");
        result.videoType = jsonObject.optInt("c_type");
        if (jsonObject.has("videos")) {
            // Each entry becomes a Video in array order. An entry that is not an object throws
            // JSONException, and the whole request then fails.
            JSONArray jvideoArray = jsonObject.getJSONArray("videos");
            for (int i = 0; i < jvideoArray.length(); i++) {
                Video video = new Video();
                video.start = jvideoArray.getJSONObject(i).optString("head_time");
                video.end = jvideoArray.getJSONObject(i).optString("tail_time");
                video.vid = jvideoArray.getJSONObject(i).optString("v_id");
                video.secondTitle = jvideoArray.getJSONObject(i).optString("v_s_title");
                // Any nonzero is_trailer marks a trailer, and a missing key counts as 0.
                video.isTrailer = (0 != (jvideoArray.getJSONObject(i).optInt("is_trailer")));
                video.setVStitle(jvideoArray.getJSONObject(i).optString("v_s_title"));
                String title = jvideoArray.getJSONObject(i).optString("v_title");
                video.title = title;
                video.playStatus = jvideoArray.getJSONObject(i).optInt("play_status");
                video.tips = jvideoArray.getJSONObject(i).optString("tips");
                result.addVideo(video);
            }
        }

        // firstVid is the vid of the first video, and result.vid is filled from it only while it
        // is still empty.
        if (null != result.videos && result.videos.size() > 0) {
            result.firstVid = result.videos.get(0).vid;
            if (TextUtils.isEmpty(result.vid)) {
                result.vid = result.firstVid;
            }
        }

        // Errors while reading imgtag are caught and logged, so the album is still returned, just
        // without image tags.
        if(jsonObject.has("imgtag")){
            try{
                String imgTagStr = jsonObject.getString("imgtag");
                imgTagStr.replace("\\\"","\"").replace("\"{","{").replace("}\"","}");
                if(!TextUtils.isEmpty(imgTagStr)){
                    JSONObject imgTagObj = new JSONObject(imgTagStr);
                    result.imageTags = ImageTag.getImageTag(imgTagObj);
               }
            }catch (Exception e){
                TVCommonLog.e(TAG,e);
            }
        }
        return result;
    }

    /**
     * 解析综艺列表信息
     *
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    private ColumnDetail parseVarietyDetail(JSONObject jsonObject)
            throws JSONException {// 综艺栏目
        ColumnDetail result = new ColumnDetail();
        // actor, dctor and subtype are read with getJSONArray, so a missing or non-array value
        // throws and fails the whole request. The other fields fall back to defaults through the
        // opt calls.
        result.actors = QQLiveUtils.convertJArrayToString(jsonObject
                .getJSONArray("actor"));
        result.area = jsonObject.optString("area");
        result.directors = QQLiveUtils.convertJArrayToString(jsonObject
                .getJSONArray("dctor"));
        result.description = QQLiveUtils.replaceBlank(jsonObject
                .optString("columndesc"));
        result.cover_id = jsonObject.optString("id");
        result.verticalImgUrl = jsonObject.optString("pic_324_454");
        result.horizImgUrl = ImageSelector.getSuitableImageUrl(jsonObject,'_');
        result.payStatus = jsonObject.optInt("paystatus");
        result.singlePrice = jsonObject.optInt("singleprice");
        result.vipPrice = jsonObject.optInt("vipprice");
        result.score = jsonObject.optString("score");
        result.secondTitle = jsonObject.optString("stt");
        result.title = jsonObject.optString("tt");
        result.videoType = jsonObject.optInt("typeid");
        result.year = jsonObject.optString("year");
        result.imdb = jsonObject.optString("imdbscore");
        result.column_id = jsonObject.optString("columnid");
        result.timelong = jsonObject.optString("timelong");
        result.variety_date = jsonObject.optString("ed");
        result.columnname = jsonObject.optString("columnname");
        result.subType = QQLiveUtils.convertJArrayToString(jsonObject
                .getJSONArray("subtype"));
        result.s_pic_url = jsonObject.optString("spic");
        // Any nonzero stv sets isSSeries.
        result.isSSeries = (0 != (jsonObject.optInt("stv")));
        if (jsonObject.has("videos")) {
            JSONArray jvideoArray = jsonObject.getJSONArray("videos");
            for (int i = 0; i < jvideoArray.length(); i++) {
                Video video = new Video();
                // The variety video array uses different keys from the album one: start, end, tt,
                // vid, secondtitle, trailor.
                video.start = jvideoArray.getJSONObject(i).optString("start");
                video.end = jvideoArray.getJSONObject(i).optString("end");
                video.title = jvideoArray.getJSONObject(i).optString("tt");;
                video.vid = jvideoArray.getJSONObject(i).optString("vid");;
                video.secondTitle = jvideoArray.getJSONObject(i).optString("secondtitle");
                video.isTrailer = (0 != (jvideoArray.getJSONObject(i).optInt("trailor")));
                result.addVideo(video);
            }
        }

        // Same rule as for albums: firstVid comes from the first video, and vid is filled only if
        // it is empty.
        if (null != result.videos && result.videos.size() > 0) {
            result.firstVid = result.videos.get(0).vid;
            if (TextUtils.isEmpty(result.vid)) {
                result.vid = result.firstVid;
            }
        }

        // rely2.positive is an array of objects, each keyed by a year and holding an array of
        // months. It is walked from the last element to the first, and addVarietyPrevious walks
        // each month array backwards too. Example: [{"y1":["m1","m2"]},{"y2":["m3"]}] adds
        // (y2,m3), then (y1,m2), then (y1,m1).
        if (jsonObject.has("rely2")
                && jsonObject.getJSONObject("rely2").has("positive")) {
            JSONArray jvideoArray = jsonObject.getJSONObject("rely2")
                    .getJSONArray("positive");
            for (int i = jvideoArray.length() - 1; i >= 0; i--) {
                // Only the first key of each object is used. An object with no keys yields null
                // and is skipped.
                String keyYear = getYearKey(jvideoArray.getJSONObject(i));
                if (!TextUtils.isEmpty(keyYear)
                        && jvideoArray.getJSONObject(i).has(keyYear)) {
                    addVarietyPrevious(result,
                            jvideoArray.getJSONObject(i).getJSONArray(keyYear),
                            keyYear);
                }
            }
        }
        // Here imgtag must be a JSON object. If it has an "aphone" entry, that sub-object is used,
        // otherwise the whole object. Failures are logged, and imageTags is left unset.
        if(jsonObject.has("imgtag")){
            try{
                JSONObject imgTagObj = jsonObject.getJSONObject("imgtag");
                if(imgTagObj.has("aphone")){
                    JSONObject AphoneTagObj = imgTagObj.getJSONObject("aphone");
                    result.imageTags = ImageTag.getImageTag(AphoneTagObj);
                }else{
                    result.imageTags = ImageTag.getImageTag(imgTagObj);
                }
            }catch (Exception e){
                TVCommonLog.e(TAG,e);
            }
        }
        return result;
    }

    /**
     * 向专辑内容添加播放节目剧集或综艺的往期内容
     *
     * @param varietyDetails
     *            专辑或综艺详情
     * @param seasonArray
     *            该年份下的月份列表
     * @param keyYear
     *            年份
     * @throws JSONException
     */
    private static void addVarietyPrevious(ColumnDetail varietyDetails,
            JSONArray seasonArray, String keyYear) throws JSONException {
        // Each entry copies column_id, columnname and cover_id from the detail, so those fields
        // must be filled before this runs, as parseVarietyDetail does.
        if (null != seasonArray) {
            int arrayLength = seasonArray.length();
            // j runs from the length down to 1 and reads index j-1, so months are added from last
            // to first. An empty array adds nothing.
            for (int j = arrayLength; j > 0; j--) {
                ColumnDetail.ColumnEntry entry = new ColumnDetail.ColumnEntry();
                entry.columid = varietyDetails.column_id;
                entry.columnname = varietyDetails.columnname;
                entry.coverId = varietyDetails.cover_id;
                entry.month = seasonArray.getString(j - 1);
                entry.year = keyYear;
                varietyDetails.addPrevious(entry);
            }
        }
    }

    /**
     * 获得年份的key
     *
     * @param jsonobject
     * @return
     */
    private String getYearKey(JSONObject jsonobject) {
        // Returns the first key the iterator yields, and the loop stops at that key. A null
        // object, or one with no keys, returns null.
        String year = null;
        Iterator<?> iter = null;
        if (null != jsonobject) {
            iter = jsonobject.keys();
        } else {
            return year;
        }
        while (iter.hasNext()) {
            year = iter.next().toString();
            if (null != year) {
                break;
            }
        }
        return year;
    }

    @Override
    public String getRequstName() {
        // All three kinds of request report this same name.
        return REQUEST_VIDEO_DETAIL;
    }

}
