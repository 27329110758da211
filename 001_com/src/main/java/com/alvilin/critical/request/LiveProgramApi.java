/*
 * Fills caller-supplied Request objects for two live-program calls: the program category list and
 * one program's detail. Each method sets the URL from UrlParamsModel, a request type, the
 * listener, cache control off, and a JsonDataParser bound to ProgramCategory or ProgramResponse,
 * so the reply is parsed into that class. It then starts a GET through HttpConnectManager. Both
 * methods return whether doGet accepted the request, or false on any exception.
 */
package com.alvilin.critical.request;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.liveprogram.model.LiveProgram;
import com.alvilin.liveprogram.model.ProgramCategory;
import com.alvilin.liveprogram.model.ProgramResponse;
import com.alvilin.media.MediaManager;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public final class LiveProgramApi {

    /**
     * 直播频道：节目单分类
     * 
     */
    public static boolean requestLiveProgramList(Request request, OnRequestListener responseListener) {
        // The caller owns the Request and may have set fields already. This method overwrites the
        // URL, type, listener, host key, cache control, parser and headers.
        boolean result = false;
        try {
            String url = UrlParamsModel.getHttpUrl("live_programs");
            request.setUrl(url);
            request.setRequestType(1);
            request.setOnRequestListener(responseListener);
            request.setRefreshServerHostKey(UrlParamsModel
                    .getHttpHostKey("live_programs"));
            request.setHasCacheControl(false);

            // json解析器
            request.setParser(new JsonDataParser(ProgramCategory.class));

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHead);

            // 执行请求
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 节目单详情
     */
    public static boolean requestLiveProgramDetail(Request request,LiveProgram liveProgram,OnRequestListener responseListener) {
        // A null liveProgram throws while the query is built, and the method returns false.
        boolean result = false;
        try {
            // Example: pid "abc" gives "pid=abc&format=json&req_from=ALVILIN&tv_cgi_ver=1.0&Q-UA="
            // plus the encoded Q-UA. Encoding stops an & or = inside that value from splitting
            // into extra parameters.
            String param = "pid=" + liveProgram.getPid()
                    + "&format=json&req_from=ALVILIN&tv_cgi_ver=1.0&"
                    + "Q-UA="
                    + URLEncoder.encode(MediaManager.getQua());
            // URLEncoder.encode without a charset argument uses the platform default encoding.
            String url = UrlParamsModel.getHttpUrl("live_program_detail", param);

            request.setUrl(url);
            request.setRequestType(2);
            // The LiveProgram object rides as the tag, so it comes back together with its
            // response.
            request.setTag(liveProgram);
            request.setOnRequestListener(responseListener);
            request.setRefreshServerHostKey(UrlParamsModel
                    .getHttpHostKey("live_program_detail"));
            request.setHasCacheControl(false);

            // json解析器
            request.setParser(new JsonDataParser(ProgramResponse.class));

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHead);
            // 执行请求
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
