package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.common.entity.livevideo.SectionLabelList;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The premium sections' requests: a section with its labels (request type 1, parsed into a
 * SectionLabelList) and one page of a label's programmes (type 2, the body as text).
 */
public final class VodApi {
    private VodApi() {
    }

    public static boolean requestQqVip(final Request request, final int sectionType, final OnRequestListener listener) {
        request.setUrl(UrlParamsModel.getHttpUrl("premium_section"));
        request.setRequestType(1);
        request.setOnRequestListener(listener);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("premium_section"));
        request.setParser(new JsonDataParser(SectionLabelList.class));
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", String.valueOf(sectionType)));
        request.setUriParam(params);
        return HttpConnectManager.getInstance().doGet(request);
    }

    /** A label's url is absolute or taken under the "vod" host; page_no counts from 1. */
    public static boolean requestVodPage(final Request request, final String url, final int pageSize, final int pageNo,
            final OnRequestListener listener, final boolean post, final String postData) throws Exception {
        String requestUrl = UrlParamsModel.replaceCommonParams(url);
        if (!requestUrl.contains("http")) {
            requestUrl = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(requestUrl);
        }
        request.setUrl(requestUrl);
        request.setRequestType(2);
        request.setOnRequestListener(listener);
        request.setRefreshServerHostKey("vod");
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page_size", String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("page_no", String.valueOf(pageNo)));
        request.setUriParam(params);
        final List<NameValuePair> headers = HttpUtil.getBaseHttpHeader();
        if (post) {
            headers.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headers);
            request.setPostEntity(new StringEntity(postData == null ? "" : postData, "UTF-8"));
            return HttpConnectManager.getInstance().doPost(request);
        }
        request.setHttpHead(headers);
        return HttpConnectManager.getInstance().doGet(request);
    }
}
