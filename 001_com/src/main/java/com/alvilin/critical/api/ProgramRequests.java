/*
 * Builds and dispatches the catalogue requests for program lists. Each static method fills a
 * caller-supplied Request with a URL, a request-type number, the listener, the host key used when
 * the server is refreshed, and headers. It then hands the request to the HttpConnectManager
 * singleton. The boolean returned says whether the manager queued the request, not whether it
 * succeeded; replies arrive later through the listener. In most methods an exception while
 * building is printed and yields false.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ProgramRequests {

    /**
     * Fetches filter options for one category, sent as a GET with category_id as a parameter and
     * request type 5. The listener gets that type back, which tells replies apart.
     */
    public static boolean requestFilterPrograms(final Request request, final OnRequestListener listener, final int categroyId) {
        boolean bStartRequest = false;
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("programs_filter"));
            request.setRequestType(5);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_filter"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("category_id", String.valueOf(categroyId)));
            request.setUriParam(params);
            // Stays false unless doGet queues the request; doGet returns false when there is no
            // context or no network.
            bStartRequest = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStartRequest;
    }

    /**
     * Same shape as requestFilterPrograms but for the label list, tagged with request type 3.
     */
    public static boolean requestProgramLabels(final Request request, final OnRequestListener listener, final int categroyId) {
        boolean bStartRequest = false;
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("programs_label"));
            request.setRequestType(3);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_label"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("category_id", String.valueOf(categroyId)));
            request.setUriParam(params);
            bStartRequest = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStartRequest;
    }

    /**
     * Fetches one page of programs. url may be empty, absolute or relative. params, if given, is
     * the caller's own map and receives the paging keys directly. method "post" in any case gives
     * a POST with a JSON content type; anything else, including null, gives a GET.
     */
    public static boolean requestPrograms(final Request request, final OnRequestListener listener, final String url, final int category,
            final int page_size, final int page, final int order_by, final Map<String, Object> params, final boolean show_top_recommend,
            final String method) {
        boolean bStartRequest = false;
        try {
            // Common placeholders are substituted first, so the emptiness and scheme checks below
            // see the final URL.
            String requestUrl = UrlParamsModel.replaceCommonParams(url);
            if (StringUtil.isEmpty(requestUrl)) {
                requestUrl = UrlParamsModel.getHttpUrl("programs");
            } else if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {
                requestUrl = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(requestUrl);
            }
            request.setUrl(requestUrl);
            request.setRequestType(1);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs"));

            // needToastBean only picks the JSON header here; the same flag selects doPost over
            // doGet at the end.
            final boolean needToastBean = "post".equalsIgnoreCase(method);
            final List<NameValuePair> headers = HttpUtil.getBaseHttpHeader();
            if (needToastBean) {
                headers.add(new BasicNameValuePair("Content-Type", "application/json"));
            }
            request.setHttpHead(headers);

            // A null params map is replaced, so the defaults below always have a map to go into.
            Map<String, Object> mNewParams = params;
            if (null == mNewParams) {
                mNewParams = new HashMap<String, Object>();
            }
            // Each default is added only if its key name does not already occur anywhere in the
            // URL text. So a URL carrying "category_id=7" keeps 7, and the category argument is
            // dropped; the test is a plain substring match.
            if (!requestUrl.contains("category_id")) {
                mNewParams.put("category_id", String.valueOf(category));
            }
            if (!requestUrl.contains("page_size")) {
                mNewParams.put("page_size", String.valueOf(page_size));
            }
            if (!requestUrl.contains("page_no")) {
                mNewParams.put("page_no", String.valueOf(page));
            }
            if (!requestUrl.contains("order_by")) {
                mNewParams.put("order_by", String.valueOf(order_by));
            }
            // show_top_recommend is the only key rewritten in place when present. With the flag
            // true, "...&show_top_recommend=0" becomes "...&show_top_recommend=1" through
            // replaceFirst, and setUrl overrides the URL set earlier.
            if (!requestUrl.contains("show_top_recommend")) {
                mNewParams.put("show_top_recommend", show_top_recommend ? "1"
						: "0");
            } else {
            	String result = requestUrl.replaceFirst(
            			"show_top_recommend=[0,1]{1}",
            			"show_top_recommend=" + (show_top_recommend ? "1" : "0"));
            	request.setUrl(result);
            }
            // All collected parameters, including the caller's extras, become the request
            // parameters for either method.
            request.setUriParam(HttpUtil.transitionParamMaps(mNewParams));
            if (needToastBean) {
                bStartRequest = HttpConnectManager.getInstance().doPost(request);
            } else {
                bStartRequest = HttpConnectManager.getInstance().doGet(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStartRequest;
    }

    /**
     * Fetches the top-recommend list for one category as request type 2, without cache control.
     * The category is also stored as the tag, which travels with the request object passed back to
     * the listener.
     */
    public static boolean requestTopRecommend(final Request request, final OnRequestListener listener, final int category) {
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("top_recommend"));
            request.setRequestType(2);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("top_recommend"));
            request.setTag(category);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("category_id", String.valueOf(category)));
            request.setUriParam(postParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpConnectManager.getInstance().doGet(request);
    }

    /**
     * Loads a further page of a list from its url, sending only page_no, as request type 6 with
     * the refresh host key fixed to "vod". The tag keeps the url as passed in, before
     * substitution.
     */
    public static boolean requestVodPage(final Request request, final OnRequestListener listener, final String url, final int page,
            final String method) {
        boolean bStartRequest = false;
        try {
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("page_no", String.valueOf(page));
            String requestUrl = UrlParamsModel.replaceCommonParams(url);
            // Unlike requestPrograms, any URL containing "http" anywhere is treated as absolute.
            if (!requestUrl.contains("http")) {
                requestUrl = ServerList.getBaseUrl("vod") + ServerList.stripLeadingSlash(requestUrl);
            }
            List<NameValuePair> valuePairs = HttpUtil.transitionParamMaps(params);
            // A null from transitionParamMaps is replaced by an empty list.
            if (null == valuePairs) {
                valuePairs = new ArrayList<NameValuePair>();
            }
            request.setUrl(requestUrl);
            request.setRequestType(6);
            request.setOnRequestListener(listener);
            request.setUriParam(valuePairs);
            request.setTag(url);
            request.setRefreshServerHostKey("vod");
            final boolean needToastBean = "post".equalsIgnoreCase(method);
            final List<NameValuePair> headers = HttpUtil.getBaseHttpHeader();
            if (needToastBean) {
                headers.add(new BasicNameValuePair("Content-Type", "application/json"));
            }
            request.setHttpHead(headers);
            if (needToastBean) {
                bStartRequest = HttpConnectManager.getInstance().doPost(request);
            } else {
                bStartRequest = HttpConnectManager.getInstance().doGet(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStartRequest;
    }
}
