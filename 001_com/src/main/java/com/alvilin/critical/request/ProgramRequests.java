/*
 * Builds and sends the HTTP requests for program listings, filters, labels, top recommendations
 * and VOD pages. Each static method fills the caller-supplied Request with a URL, a numeric
 * request type, the listener, a server host key for refresh, base headers and query parameters. It
 * then hands the Request to the HttpConnectManager singleton for GET or POST, and the listener
 * receives the response. The boolean result is what doGet or doPost reported; except in
 * requestTopRecommend, any exception is printed and false is returned. requestPrograms and
 * requestVod share one POST path, whose body is the RecordCache record string for the category.
 */
package com.alvilin.critical.request;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.core.RecordCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 节目相关的http请求
 */
public final class ProgramRequests {
    
    /**
     * 频道节目数据获取<br>
     */
    public static boolean requestPrograms(final Request request, final OnRequestListener onRequestListener, String url,
            int oper, int pageSize, int searchIdx, int orderBy, final Map<String, Object> params/*可选，没有则传null*/, final boolean isShowTopRecommend,
            final String type){
        boolean result = false;
        try {
            url = UrlParamsModel.replaceCommonParams(url);
            if (StringUtil.isEmpty(url)) {
                url = UrlParamsModel.getHttpUrl("programs");
            } else {
                if (!url.contains("http://") && !url.contains("https://"))
                    url = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(url);
            }
            request.setUrl(url);
            request.setRequestType(1);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs"));
            // Only the string "post", in any letter case, selects POST; null or any other value
            // means GET.
            boolean isPost = "post".equalsIgnoreCase(type);
            List<NameValuePair> nvpsHead = HttpUtil.getBaseHttpHeader();
            if (isPost) {
                nvpsHead.add(new BasicNameValuePair("Content-Type", "application/json"));
                // The POST body is the cached record string for this category; when that string is
                // empty no entity is set, yet the request is still sent with doPost.
                String postHmString = RecordCache.getInstance().getRecords(oper);
                if (!StringUtil.isEmpty(postHmString)) {
                    request.setPostEntity(new StringEntity(postHmString, "UTF-8"));
                }
            }
            request.setHttpHead(nvpsHead);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // A map passed by the caller is filled in place, so after the call the caller's map
            // also holds the keys added below.
            Map<String, Object> requestParams = params;
            if(requestParams == null){
                requestParams = new HashMap<String, Object>();
            }
            // Each paging parameter is added only when its name does not occur anywhere in the
            // URL, so values already written into the URL win; the check is a plain substring
            // test.
            if (!url.contains("category_id")) {
                requestParams.put("category_id", String.valueOf(oper));
            }
            if (!url.contains("page_size")) {
                requestParams.put("page_size", String.valueOf(pageSize));
            }
            if (!url.contains("page_no")) {
                requestParams.put("page_no", String.valueOf(searchIdx));
            }
            if (!url.contains("order_by")) {
                requestParams.put("order_by", String.valueOf(orderBy));
            }
            if (!url.contains("show_top_recommend")) {
                requestParams.put("show_top_recommend", isShowTopRecommend ? "1" : "0");
            } else {
                // When the URL already carries show_top_recommend, its value is rewritten in the
                // URL instead of being added again, e.g. "show_top_recommend=0" with
                // isShowTopRecommend true becomes "show_top_recommend=1".
                String showTopRecommend = isShowTopRecommend ? "1" : "0";
                request.setUrl(url.replaceFirst("show_top_recommend=[0,1]{1}", "show_top_recommend=" + showTopRecommend));
            }
            // Every map entry, including the caller's own, becomes a query parameter.
            nvps = HttpUtil.transitionParamMaps(requestParams);
            request.setUriParam(nvps);
            if (isPost) {
                result = HttpConnectManager.getInstance().doPost(request);
            } else {
                result = HttpConnectManager.getInstance().doGet(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 节目筛选数据获取<br>
     * 
     * @param oper 分类
     */
    public static boolean requestProgramsFilter(final Request request,
            final OnRequestListener onRequestListener, int oper) {
        boolean result = false;
        try {
            // Unlike requestPrograms, the URL always comes from configuration and category_id is
            // the only query parameter.
            request.setUrl(UrlParamsModel.getHttpUrl("programs_filter"));
            request.setRequestType(5);
            request.setOnRequestListener(onRequestListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_filter"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("category_id", String.valueOf(oper)));
            request.setUriParam(nvps);

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 各标签数据获取
     * 
     * @param oper 分类
     */
    public static boolean requestProgramsLabel(Request request, OnRequestListener onRequestListener, int oper) {
        boolean result = false;
        try {
            // Same shape as the filter request, differing only in URL key and request type.
            request.setUrl(UrlParamsModel.getHttpUrl("programs_label"));
            request.setRequestType(3);
            request.setOnRequestListener(onRequestListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_label"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("category_id", String.valueOf(oper)));
            request.setUriParam(nvps);
            
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 顶部推荐数据获取
     * 
     * @param oper 分类
     */
    public static boolean requestTopRecommend(Request request, OnRequestListener onRequestListener, int oper) {
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("top_recommend"));
            request.setRequestType(2);
            request.setOnRequestListener(onRequestListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("top_recommend"));
            // The category is kept as the request tag in addition to being sent as category_id.
            request.setTag(oper);
            // No cache-control flag is set here, unlike the other program requests.
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("category_id", String.valueOf(oper)));
            request.setUriParam(nvps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // doGet sits outside the try block: it runs even if setup above threw, and exceptions it
        // throws reach the caller instead of yielding false.
        return HttpConnectManager.getInstance().doGet(request);
    }
    
    /**
     * 此接口获取点播频道的数据
     * @param oper 分类
     * @param url 请求地址，同时作为请求的tag
     * @param searchIdx 第几页
     * @param type 请求方式，"post"时以POST发送
     */
    public static boolean requestVod(final Request request, final OnRequestListener onRequestListener, int oper, String url,
            int searchIdx, final String type){
        boolean result = false;
        try {
            // Only page_no is sent as a query parameter; oper is used solely to pick the POST
            // body.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("page_no", String.valueOf(searchIdx));
            String requestUrl = UrlParamsModel.replaceCommonParams(url);
            // Any URL containing "http" anywhere counts as absolute; all others are joined to the
            // vod base URL.
            if (!requestUrl.contains("http")) {
                requestUrl = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(requestUrl);
            }
            List<NameValuePair> nvps = HttpUtil.transitionParamMaps(map);
            // A null result from transitionParamMaps is replaced by an empty list, so setUriParam
            // always receives a list.
            if (nvps == null) {
                nvps = new ArrayList<NameValuePair>();
            }
            request.setUrl(requestUrl);
            request.setRequestType(6);
            request.setOnRequestListener(onRequestListener);
            request.setUriParam(nvps);
            // The tag is the URL exactly as passed in, before placeholder substitution and
            // base-URL joining.
            request.setTag(url);
            // The refresh key is the fixed "vod" host rather than one looked up through
            // UrlParamsModel.
            request.setRefreshServerHostKey("vod");
            
            // POST handling matches requestPrograms: a JSON content type plus the cached record
            // string for oper as the body.
            boolean isPost = "post".equalsIgnoreCase(type);
            List<NameValuePair> nvpsHead = HttpUtil.getBaseHttpHeader();
            if (isPost) {
                nvpsHead.add(new BasicNameValuePair("Content-Type", "application/json"));
                String postHmString = RecordCache.getInstance().getRecords(oper);
                if (!StringUtil.isEmpty(postHmString)) {
                    request.setPostEntity(new StringEntity(postHmString, "UTF-8"));
                }
            }
            request.setHttpHead(nvpsHead);
            if (isPost) {
                result = HttpConnectManager.getInstance().doPost(request);
            } else {
                result = HttpConnectManager.getInstance().doGet(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
}
