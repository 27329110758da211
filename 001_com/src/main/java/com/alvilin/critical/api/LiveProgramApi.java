/*
 * Fills Request objects supplied by the caller for the live-program list and for a single
 * program's detail, then sends them with HttpConnectManager's doGet. Both methods set the URL and
 * refresh host key from UrlParamsModel, turn off cache control, attach a JsonDataParser for the
 * expected response class and add the base HTTP headers. Each returns doGet's result, or false if
 * any step throws.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.liveprogram.data.LiveProgramInfo;
import com.alvilin.liveprogram.data.ProgramCategory;
import com.alvilin.liveprogram.data.ProgramDetailResponse;
import com.alvilin.media.tencent.TencentMedia;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Class of Hot send http request api
 */
public final class LiveProgramApi {
    /**
     * the api for getting the hot program list data
     *
     * @param request          the http request
     * @param httpRequestCall  the result call back
     * @return if success return the true, else return false
     */
    public static boolean requestLivePrograms(Request request, OnRequestListener httpRequestCall) {
        boolean result = false;
        try {
            // The request comes from the caller and is filled in place; this same object is what
            // doGet sends.
            request.setUrl(UrlParamsModel.getHttpUrl("live_programs"));
            request.setRequestType(1);
            request.setOnRequestListener(httpRequestCall);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("live_programs"));
            request.setHasCacheControl(false);
            request.setParser(new JsonDataParser(ProgramCategory.class));
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHeader);
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests the detail of one program, keyed by its pid, and keeps the LiveProgramInfo as the
     * request tag.
     */
    public static boolean requestLiveProgramDetail(Request request, LiveProgramInfo programInfo,
                                                   OnRequestListener httpRequestCall) {
        boolean result = false;
        try {
            StringBuilder sb = new StringBuilder();
            // Builds the query string passed with the "live_program_detail" key; for pid 42 it
            // starts "pid=42&format=json&req_from=ALVILIN&tv_cgi_ver=1.0&Q-UA=" followed by the
            // URL-encoded Q-UA value from TencentMedia.
            sb.append("pid=").append(programInfo.getPid()).append("&format=json&req_from=ALVILIN");
            sb.append("&tv_cgi_ver=").append("1.0");
            // The Q-UA value is URL-encoded so that characters such as spaces or ampersands in it
            // cannot split the query.
            sb.append("&").append("Q-UA=").append(URLEncoder.encode(TencentMedia.getQua()));
            request.setUrl(UrlParamsModel.getHttpUrl(
                    "live_program_detail", sb.toString()));
            request.setRequestType(2);
            request.setTag(programInfo);
            request.setOnRequestListener(httpRequestCall);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("live_program_detail"));
            request.setHasCacheControl(false);
            request.setParser(new JsonDataParser(ProgramDetailResponse.class));
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHeader);
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
