/*
 * Fetches programmes, categories and server time from the video server. Each method builds a
 * Request from a UrlParamsModel key or a caller-given URL, sends it with
 * HttpRequestUtil.requestConnection, treats a response state of 1 as success and parses the string
 * result. loadProgramsByIds splits the IDs into pages whose size comes from an online parameter
 * and merges what each page's POST returns. The static loaders catch parse failures and return
 * null, an empty list or 1. The two instance methods, reached through the getInstance singleton,
 * let parse errors propagate.
 */
package com.alvilin.common.api;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.exceptions.ApiException;
import com.alvilin.common.api.impl.parser.JsonParser2;
import com.alvilin.common.api.impl.parser.ProgramParser;
import com.alvilin.common.api.impl.parsers.CategoryParser;
import com.alvilin.common.api.impl.parsers.Converter;
import com.alvilin.common.api.impl.parsers.ProgramListParser;
import com.alvilin.common.api.impl.parsers.TimeParser;
import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.CategoryInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.TimeInfo;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影片获取相关api.
 */
public final class VideoHttpApi {

    /**
     * load programs by program ids.
     *
     * @param programIds program ids
     * @return episodes of video infos
     */
    public static EpisodeList<VideoInfo> loadProgramsByIds(List<String> programIds) throws IOException {
        // Always returned and never null; it stays empty when programIds is null or empty or when
        // every page fails.
        EpisodeList<VideoInfo> vs = new EpisodeList<>();
        if (programIds != null && !programIds.isEmpty()) {
            int totalCount = programIds.size();
            int pageCount = getProgramPageSize();
            // Holds the index of the last page, not a size: 250 IDs with a page size of 100 give
            // 2, so the loop visits pages 2, 1 and 0 (IDs 200–249, 100–199, 0–99). Results are
            // appended in that reverse page order.
            int pageSize = totalCount / pageCount;
            for (int i = pageSize; i >= 0; i--) {
                // 进行分页打包处理
                List<String> subIds = new ArrayList<>();
                int start = i * pageCount, end;
                // Stops at whichever comes first, the end of the list or the next page's start.
                // With 200 IDs and a page size of 100, page 2 starts at 200 and adds nothing.
                for (end = start; end < totalCount && end < (i + 1) * pageCount; end++) {
                    subIds.add(programIds.get(end));
                }
                LogUtil.t("VideoHttpApi", "loadProgramsByIds:" + start + " - " + end);
                // Null when subIds is empty, which happens on the first page visited whenever the
                // count is an exact multiple of the page size. No request is sent for that page.
                JSONObject programsObj = buildIdsJson(subIds);

                if (programsObj != null) {
                    String url = UrlParamsModel.getHttpUrl("programs_batch");
                    // Puts cluster=1 after the existing query, adding "&" only when the URL does
                    // not already end with one.
                    if (url.endsWith("&")) {
                        url += "cluster=1";
                    } else {
                        url += "&cluster=1";
                    }
                    Request request = new Request(url);
                    request.setHasCacheControl(false);
                    request.setHttpType(1);
                    // The body is {"ids":[...]}. A failure building the StringEntity is an
                    // IOException and leaves the whole method, which drops pages already
                    // collected.
                    StringEntity se = new StringEntity(programsObj.toString());
                    request.setPostEntity(se);
                    request.addHttpHead(new BasicNameValuePair(HTTP.CONTENT_TYPE, "application/json"));
                    request.addHttpHead(new BasicNameValuePair("Accept-Encoding", "gzip"));
                    request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_batch"));
                    Response response = HttpRequestUtil.requestConnection(request);
                    // A null response or any state other than 1 skips this page silently, and the
                    // remaining pages are still requested.
                    if (response != null && response.getState() == 1) {
                        try {
                            ProgramListParser programListParser = new ProgramListParser();
                            EpisodeList<VideoInfo> temp = programListParser.parse(Converter.convert((String) response.getResultData()));
                            if (temp != null && temp.size() > 0) {
                                vs.addAll(temp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return vs;
    }

    private static int getProgramPageSize() {
        // The default of 100 holds unless the online "request_page_size" JSON has a positive
        // program_batch_page_size. A missing key gives 0 from optInt and is ignored, which also
        // keeps the division above away from zero.
        int pageCount = 100;
        String json = OnlineParamsLoader.getJson("request_page_size");
        try {
            if (StringUtil.isNotEmpty(json)) {
                JSONObject o = new JSONObject(json);
                int temp = o.optInt("program_batch_page_size");
                if (temp > 0) {
                    pageCount = temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageCount;
    }

    /**
     * Returns null for an empty list, and also for a null list, because the NullPointerException
     * is caught below.
     */
    private static JSONObject buildIdsJson(List<String> programIds) {
        try {
            if (!programIds.isEmpty()) {
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for (String id : programIds) {
                    array.put(id);
                }
                obj.put("ids", array);
                return obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * load video info.
     *
     * @param cntSetHostUrl base url
     * @param type          video type
     * @param id            video id
     * @return video info
     */
    public static VideoInfo loadProgram(String cntSetHostUrl, String type, String id) {
        VideoInfo video = null;
        // Any empty argument returns null without sending a request.
        if (StringUtil.isEmpty(cntSetHostUrl) || StringUtil.isEmpty(type) || StringUtil.isEmpty(id)) {
            return video;
        }
        // For a base of "base", type "movie" and id "42", the URL becomes "base/movie/42".
        String url = String.format(cntSetHostUrl + "/%s/%s", type, id);
        Request request = new Request(url);
        request.addUriParam(new BasicNameValuePair("version_code", ApplicationInfo.getVersionCode()));
        request.setRetryCount(4);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == 1) {
            try {
                VideoParser videoParser = new VideoParser();
                video = videoParser.parse(Converter.convert((String) response.getResultData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A parsed video with an empty id counts as a failure, so the result is either null or a
        // video that has an id.
        if (video != null && StringUtil.isNotEmpty(video.id)) {
            return video;
        }
        return null;
    }

    /**
     * The class keeps no other fields, so the shared instance carries no state between calls.
     */
    private static final VideoHttpApi INSTANCE = new VideoHttpApi();

    public static VideoHttpApi getInstance() {
        return INSTANCE;
    }

    /**
     * A programme with its episodes from a source's programme URL; null when the request or the
     * parse fails.
     */
    public ProgramInfo getProgram(String url, String categoryId, String programId) throws Exception {
        Request request = new Request(url);
        request.addUriParam(new BasicNameValuePair("category_id", categoryId));
        request.addUriParam(new BasicNameValuePair("program_id", programId));
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        if (response == null || response.getState() != 1) {
            return null;
        }
        // Unlike the static loaders, parse errors are not caught here and reach the caller as
        // exceptions.
        return ProgramParser.parseProgram(JsonParser2.parseJson((String) response.getResultData()));
    }

    /**
     * One page (counted from 0) of a category's programmes from a list URL (the programme list's
     * address when empty), with the chosen filters as query parameters; null when the request
     * fails.
     */
    public EpisodeList<ProgramInfo> fetchProgramsByPath(String url, int categoryId, int page,
            int pageSize, Map<String, Object> params, boolean sports) throws Exception {
        // An empty url falls back to the "programs" address; any other url is first passed through
        // replaceCommonParams.
        Request request = new Request(StringUtil.isEmpty(url) ? UrlParamsModel.getHttpUrl("programs")
                : UrlParamsModel.replaceCommonParams(url));
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.addUriParam(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
        // page counts from 0 but the server's page_no counts from 1, so page 0 sends page_no=1.
        request.addUriParam(new BasicNameValuePair("page_no", String.valueOf(page + 1)));
        request.addUriParam(new BasicNameValuePair("page_size", String.valueOf(pageSize)));
        if (params != null) {
            // The caller's filters are converted by HttpUtil.transitionParamMaps and added after
            // the fixed paging parameters.
            for (NameValuePair param : HttpUtil.transitionParamMaps(params)) {
                request.addUriParam(param);
            }
        }
        Response response = HttpRequestUtil.requestConnection(request);
        if (response == null || response.getState() != 1) {
            return null;
        }
        // The result must parse to a JSON object, or the cast throws to the caller. A missing
        // "items" array yields an empty list, so null means only that the request failed.
        JSONArray items = ((JSONObject) JsonParser2.parseJson((String) response.getResultData())).optJSONArray("items");
        EpisodeList<ProgramInfo> programs = new EpisodeList<ProgramInfo>();
        for (int i = 0; items != null && i < items.length(); i++) {
            // A single item that fails to parse throws and abandons the whole page.
            programs.add(ProgramParser.parseProgram(items.getJSONObject(i)));
        }
        return programs;
    }

    /**
     * get server time.
     *
     * @return time
     */
    public static long getServerTime() {
        Request request = new Request(UrlParamsModel.getHttpUrl("time"));
        request.setRetryCount(4);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("time"));
        Response response = HttpRequestUtil.requestConnection(request);
        TimeInfo time = null;
        if (response != null && response.getState() == 1) {
            try {
                TimeParser timeParser = new TimeParser();
                time = timeParser.parse(Converter.convert((String) response.getResultData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a positive timestamp is accepted. A failed request, a failed parse or a
        // non-positive value all return 1 instead.
        if (time != null && time.timestamp > 0) {
            return time.timestamp;
        }
        return 1;
    }

    public static EpisodeList<CategoryInfo> loadByKey(String key)
            throws ApiException, IOException {
        // The same key picks both the URL and the host key for the request.
        Request request = new Request(UrlParamsModel.getHttpUrl(key));
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey(key));
        request.setRetryCount(4);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == 1) {
            try {
                CategoryParser parser = new CategoryParser();
                return parser.parse(Converter.convert((String) response.getResultData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a failed request or a caught parse error, so null stands for both.
        return null;
    }
}
