/*
 * Fills Request objects supplied by the caller for a VOD program's details and for its link list.
 * Category and program IDs go out as URI parameters, built from a map by
 * HttpUtil.transitionParamMaps. Both methods enable cache control, attach base headers, send
 * through HttpConnectManager's doGet and return its result, or false if any step throws.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class of vod program send http request api
 */
public final class ProgramApi {

    /**
     * Requests one page of a program's episodes; the page number is kept as the request tag, and
     * the page size, page number and IDs go in the query.
     */
    public static boolean requestProgramInfo(Request request, OnRequestListener httpRequestCall, int categoryID, String programID, int episodePageSize, int episodePageNo) {
        boolean result = false;
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("program_info"));
            request.setRequestType(7);
            request.setOnRequestListener(httpRequestCall);
            request.setTag(episodePageNo);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHeader);
            HashMap<String,Object> uriParams = new HashMap<>();
            // Numbers are turned into strings before going into the map; for category 3, program
            // "p1", page size 20 and page 2, the map holds episode_page_size=20,
            // episode_page_no=2, category_id=3 and program_id=p1.
            uriParams.put("episode_page_size",String.valueOf(episodePageSize));
            uriParams.put("episode_page_no",String.valueOf(episodePageNo));
            uriParams.put("category_id",String.valueOf(categoryID));
            uriParams.put("program_id",programID);
            request.setUriParam(HttpUtil.transitionParamMaps(uriParams));
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests the link list for one program; no tag is set on this request.
     */
    public static boolean requestProgramLinkList(Request request, OnRequestListener httpRequestCall, int categoryID, String programID) {
        boolean result = false;
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("program_link_list"));
            request.setRequestType(5);
            request.setOnRequestListener(httpRequestCall);
            request.setHasCacheControl(true);
            // The refresh host key comes from the "program_info" entry, while the URL comes from
            // "program_link_list".
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            httpHeader.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(httpHeader);
            Map<String,Object> uriParams = new HashMap<>();
            uriParams.put("category_id",String.valueOf(categoryID));
            uriParams.put("program_id",programID);
            request.setUriParam(HttpUtil.transitionParamMaps(uriParams));

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
