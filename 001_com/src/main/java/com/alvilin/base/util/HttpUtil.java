/*
 * Sends HTTP GET or POST requests described by a Request and returns the response body as a
 * string, with a cache shortcut, a conditional-request header and a fallback-IP retry. connect
 * builds the URL with getUrlWithParams, returns cached content from ProgramFetcher when allowed,
 * adds headers through addHeader and runs executeHttpRequest, which on UnknownHostException
 * retries once against an IP from the map filled by the "domain_ip_mapping" online parameter
 * parser. On a 200 response it writes Last-Modified, ETag, the final URL and the Cache-Control
 * lifetime back into the Request. Connection errors and non-200, non-304 codes report failure to
 * the server-list refresh proxy when the request asks for it. The last request whose URL contains
 * "getUserInfo" is kept statically so cancelRequest can abort it.
 */
package com.alvilin.base.util;

import android.util.Log;

import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.HttpResponseException;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String USER_AGENT = "User-Agent";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String APPLICATION_JSON = "application/json";
    public static final String GZIP_ENCODING = "gzip";

    /**
     * Maps a host name to its fallback IPs, read by executeHttpRequest and rebuilt by the
     * domain_ip_mapping parser, which clears it before each load so stale entries do not survive a
     * new parameter value.
     */
    private static HashMap<String, IpList> sDomainIpMap;
    /**
     * Shared across threads and calls; it holds only the most recent request whose URL contained
     * "getUserInfo" and is never cleared here, so cancelRequest acts on whichever such request was
     * created last.
     */
    private static HttpRequestBase mCurrentHttpRequest;

    static {
        initDomainIpMapping();
        sDomainIpMap = new HashMap<String, IpList>();
    }
    
    /**
     * A new list is built on each call, so callers may append their own headers to it; gzip is
     * requested because connect unzips the body with HttpFactory.getUngzippedContent.
     */
    public static List<NameValuePair> getBaseHttpHeader() {
        List<NameValuePair> headHeaders = new ArrayList<NameValuePair>();
        headHeaders.add(new BasicNameValuePair(ACCEPT_ENCODING, GZIP_ENCODING));
        return headHeaders;
    }

    /**
     * 将参数集合转换成NameValuePair 集合
     */
    public static List<NameValuePair> transitionParamMaps(Map<String, Object> paramsMaps) {
        // A null map yields null rather than an empty list; a String value gives one pair, a
        // String[] gives one pair per element in array order (e.g. "id" -> {"1","2"} becomes id=1,
        // id=2), and null or other value types are skipped.
        if (paramsMaps != null) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Object temp = null;
                Set<String> keySet = paramsMaps.keySet();
                for (String curKey : keySet) {
                    temp = paramsMaps.get(curKey);
                    if (temp instanceof String) {
                        params.add(new BasicNameValuePair(curKey, (String) temp));
                    } else if (temp instanceof String[]) {
                        for (String value : (String[]) temp) {
                            params.add(new BasicNameValuePair(curKey, value));
                        }
                    }
                }
                return params;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 请求服务器数据
     */
    public static String connect(Request requestParam)
            throws Exception {
        // The request must be non-null and yield a non-empty URL, otherwise a bare Exception is
        // thrown before any network work.
        if (requestParam == null) {
            throw new Exception();
        }

        String url = requestParam.getUrl();
        List<NameValuePair> uriParam = requestParam.getUriParam();
        List<NameValuePair> headParam = requestParam.getHttpHead();
        int timeOut = requestParam.getTimeout();
        boolean isCacheControl = requestParam.isCacheControl();
        boolean isRefreshServer = requestParam.isRefreshServer();

        InputStream inputStream = null;
        // Query parameters are appended here, so the cache key, the If-Modified-Since URL match
        // and the stored request URL all use the full URL with its query string.
        String requestUrl = getUrlWithParams(url, uriParam);
        if (StringUtil.isEmpty(requestUrl)) {
            Log.v(TAG, "requestConnection  requestUrl isEmpty~~~~~~~~ ");
            throw new Exception();
        }
        Log.v(TAG, "requestConnection  requestUrl =  " + requestUrl);

        // 从缓存中获取数据
        if (requestParam.isCacheControl()) {
            // A non-empty cached string is returned at once, skipping the network and leaving
            // Last-Modified, ETag and cache time on the Request untouched.
            String cacheContent = getCacheContent(requestUrl);
            if (!StringUtil.isEmpty(cacheContent)) {
                return cacheContent;
            }
        }

        // 增加If-Modify-Since 到http头
        try {
            // The tag is used only when it is a String holding JSON such as
            // {"url":U,"lastModify":M}; the header is added only when U equals the full request
            // URL ignoring case and M is non-empty, and any parse error is swallowed so the
            // request still goes out unconditionally.
            String tag = null;
            Object tempCacheTag = requestParam.getTag();
            if ((tempCacheTag != null) && (tempCacheTag instanceof String)) {
                tag = (String) tempCacheTag;
            }
            if (!StringUtil.isEmpty(tag) && tag.contains("lastModify")) {
                JSONObject tagJson = new JSONObject(tag);
                String tagUrl = tagJson.optString("url");
                String tagLastModify = tagJson.optString("lastModify");
                if (!StringUtil.isEmpty(tagUrl) && !StringUtil.isEmpty(tagLastModify)
                        && tagUrl.equalsIgnoreCase(requestUrl)) {
                    // The header list is created when the Request supplied none, so
                    // If-Modified-Since can still be sent.
                    if (headParam == null) {
                        headParam = new ArrayList<NameValuePair>();
                    }
                    headParam.add(new BasicNameValuePair(IF_MODIFIED_SINCE, tagLastModify));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpResponse httpResponse = null;
        int responseCode = 200;
        try {
            HttpDnsClient httpClient = HttpFactory.createHttpClient();
            // The timeout is multiplied by 1000 because the Apache connection parameter is in
            // milliseconds, e.g. 10 becomes 10000; it limits connection setup only.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    timeOut * 1000);

            // An HTTP type of 1 selects POST with the optional entity; every other value sends
            // GET, where no entity is attached.
            if (requestParam.getHttpType() == 1) {
                // post
                HttpPost httpPost = new HttpDnsPost(requestUrl);
                // Only requests whose URL contains "getUserInfo" are remembered for cancelRequest.
                if (requestUrl.contains("getUserInfo")) {
                    mCurrentHttpRequest = httpPost;
                }
                if (requestParam.getPostEntity() != null) {
                    httpPost.setEntity(requestParam.getPostEntity());
                }
                addHeader(httpPost, headParam);
                httpResponse = executeHttpRequest(httpPost, httpClient);
            } else {
                // get
                HttpDnsGet httpGet = new HttpDnsGet(requestUrl);
                if (requestUrl.contains("getUserInfo")) {
                    mCurrentHttpRequest = httpGet;
                }
                addHeader(httpGet, headParam);
                httpResponse = executeHttpRequest(httpGet, httpClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a connection failure the server list is told this host key and URL failed before
            // the exception is rethrown unchanged.
            if (isRefreshServer) {
                AlvilinSettingProxy.getInstance().notifyRefreshServerList(
                        requestParam.getRefreshServerHostKey(), false, requestParam.getUrl());
            }
            Log.d(TAG, "connect error exception : " + e);
            throw e;
        }

        try {
            // Reaching here means executeHttpRequest returned a response, so httpResponse is
            // non-null.
            responseCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(TAG, "responseCode   = " + responseCode);
            switch (responseCode) {
                case HttpStatus.SC_OK:
                    // The stream is opened only in the 200 branch; the finally block closes it,
                    // and other branches leave it null.
                    inputStream = HttpFactory.getUngzippedContent(httpResponse
                            .getEntity());
                    // Only the first Last-Modified and ETag values are kept, and getHeader stores
                    // an empty string when the header is absent.
                    Header[] lastModifyHeaders = httpResponse.getHeaders("Last-Modified");
                    requestParam.setLastModified(getHeader(lastModifyHeaders));
                    Header[] eTagHeaders = httpResponse.getHeaders("ETag");
                    requestParam.setRemoteEtag(getHeader(eTagHeaders));
                    requestParam.setRequestGetUrl(requestUrl);
                    // The cache lifetime is stored only for cache-controlled requests; a missing
                    // or unparsable header gives 0.
                    if (isCacheControl) {
                        long cacheControlTime = 0;
                        try {
                            Header cacheControl = httpResponse.getFirstHeader(CACHE_CONTROL);
                            cacheControlTime = parseHeader(cacheControl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, " Cache-Control = " + cacheControlTime);
                        requestParam.setCacheControlTime(cacheControlTime);
                    }
                    String content = StringUtil.getStringFromInputStream(inputStream);
                    // Success is reported only after the whole body has been read into a string,
                    // so a read failure never reports success.
                    if (isRefreshServer) {
                        AlvilinSettingProxy.getInstance().notifyRefreshServerList(
                                requestParam.getRefreshServerHostKey(), true, requestParam.getUrl());
                    }
                    return content;
                // A 304 answer to If-Modified-Since is thrown as HttpResponseException without
                // notifying the server list, leaving the caller to reuse its own copy.
                case HttpStatus.SC_NOT_MODIFIED:
                    throw new HttpResponseException(responseCode);
                // Every remaining code, 403 or otherwise, reports failure, consumes the entity so
                // the connection can be released, and throws HttpResponseException carrying the
                // code.
                default:
                    if (responseCode == HttpStatus.SC_FORBIDDEN) {
                        if (isRefreshServer) {
                            AlvilinSettingProxy.getInstance().notifyRefreshServerList(
                                    requestParam.getRefreshServerHostKey(), false,
                                    requestParam.getUrl());
                        }
                        httpResponse.getEntity().consumeContent();
                        LogUtil.t(TAG, "HTTP Code: " + responseCode);
                        throw new HttpResponseException(responseCode);
                    } else {
                        if (isRefreshServer) {
                            AlvilinSettingProxy.getInstance().notifyRefreshServerList(
                                    requestParam.getRefreshServerHostKey(), false,
                                    requestParam.getUrl());
                        }
                        httpResponse.getEntity().consumeContent();
                        LogUtil.t(TAG, "HTTP Code: " + responseCode);
                        throw new HttpResponseException(responseCode);
                    }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs on every exit from the response block, including the 200 return, so the
            // unzipped stream is closed once the body has been read.
            FileUtil.closeIO(inputStream);
        }
    }

    private static String getUrlWithParams(String url, List<NameValuePair> params) {
        try {
            if (!StringUtil.isEmpty(url) && (params != null) && (params.size() != 0)) {
                String uriAPI = "?";
                if (url.contains("?")) {
                    uriAPI = "&";
                }
                String paramsStr = URLEncodedUtils.format(params, "UTF-8");
                return url + uriAPI + paramsStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 添加头
     */
    private static void addHeader(HttpRequestBase httpRequest, List<NameValuePair> headers) {
        // A null request or an empty header list adds nothing; addHeader appends, so a name given
        // twice is sent twice.
        try {
            if ((httpRequest != null) && (headers != null) && (headers.size() > 0)) {
                for (NameValuePair head : headers) {
                    httpRequest.addHeader(head.getName(), head.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cache lifetime in milliseconds: "max-age=60" gives 60000, while "no-cache", a
     * missing header, a value with another directive first such as "public, max-age=60", or an
     * unparsable number all give 0.
     */
    private static long parseHeader(Header header) {
        if (header != null) {
            String headerVal = header.getValue();
            long cacheTime = 0;
            try {
                if (headerVal.startsWith("max-age=")) {
                    long limit = Long.parseLong(headerVal.substring("max-age=".length())) * 1000;
                    cacheTime = limit;
                } else if (headerVal.startsWith("no-cache")) {
                    return 0;
                }
                return cacheTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the first header's value, or an empty string for a null or empty array, so callers
     * never receive null from here.
     */
    public static String getHeader(Header[] headers) {
        String lastModified = "";
        if ((headers != null) && (headers.length > 0)) {
            lastModified = headers[0].getValue();
        }
        return lastModified;
    }

    /**
     * An empty URL skips the cache lookup and returns null.
     */
    public static String getCacheContent(String url) {
        if (!StringUtil.isEmpty(url)) {
            return ProgramFetcher.get(url);
        }
        return null;
    }

    public static String refreshServerDomain(String type, String url) {
        try {
            if (StringUtil.isEmpty(url) || StringUtil.isEmpty(type)) {
                return url;
            }
            String[] parts = url.split("/", 4);
            if (parts.length == 4) {
                // The new base URL is prefixed to parts[3] with no separator added. If there is no
                // path part, the original url is returned.
                String newDomain = ServerList.getBaseUrl(type);
                StringBuilder strBuilder = new StringBuilder(newDomain);
                if (!StringUtil.isEmpty(parts[3])) {
                    strBuilder.append(parts[3]);
                    return strBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getNoHostUrl(String url) {
        try {
            if (StringUtil.isEmpty(url) || !url.contains("http://")) {
                return url;
            }
            String[] parts = url.split("/", 4);
            if (parts.length == 4) {
                if (!StringUtil.isEmpty(parts[3])) {
                    return parts[3];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void initDomainIpMapping() {
        OnlineParamsLoader.readParamConfig(new ParamParser("domain_ip_mapping", true) {
            
            @Override
            public final void parse(String paramValue) {
                LogUtil.t(TAG, "domain ip mapping : " + paramValue);
                if (StringUtil.isEmpty(paramValue)) {
                    return;
                }
                try {
                    // The map is cleared only after a non-empty value arrives; entries with an
                    // empty domain or no IP array are skipped, and a parse error mid-array leaves
                    // the entries added before it.
                    sDomainIpMap.clear();
                    JSONArray array = new JSONArray(paramValue);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = array.optJSONObject(i);
                        if (json != null) {
                            String domain = json.optString("domain");
                            JSONArray ipJSONArray = json.optJSONArray("ip");
                            if (!StringUtil.isEmpty(domain) && (ipJSONArray != null)
                                    && (ipJSONArray.length() > 0)) {
                                sDomainIpMap.put(domain, new IpList(ipJSONArray));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the candidate IPs for one domain; empty strings in the JSON array are dropped.
     */
    static class IpList {
        ArrayList<String> mIpList = new ArrayList<String>();

        IpList(JSONArray array) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String ip = array.optString(i);
                if (!StringUtil.isEmpty(ip)) {
                    mIpList.add(ip);
                }
            }
        }

        /**
         * A single IP is returned directly; with several, one is chosen uniformly at random on
         * each call, spreading retries across the listed addresses.
         */
        String getIp() {
            int listSize = mIpList.size();
            return (listSize == 1) ? mIpList.get(0) : mIpList.get(new Random().nextInt(listSize));
        }
    }
    
    /**
     * Expired pooled connections are closed before each execute so a stale connection is not
     * reused.
     */
    public static HttpResponse executeHttpRequest(final HttpRequestBase httpRequest, final HttpDnsClient client) throws IOException {
        URI uri = null;
        try {
            uri = httpRequest.getURI();
            LogUtil.t(TAG, "executing HttpRequest: " + uri);
            client.getConnectionManager().closeExpiredConnections();
            return client.execute(httpRequest);
        } catch (UnknownHostException e) {
            try {
                // The retry runs only when the unresolved host has an entry in the mapping; the
                // host text in the URI string is replaced by one chosen IP and the request is sent
                // once more.
                String oriHost = uri.getHost();
                if (sDomainIpMap.containsKey(oriHost)) {
                    // retry with a configured fallback IP for the unresolved host
                    httpRequest.setURI(URI.create(uri.toString().replace(oriHost, sDomainIpMap.get(oriHost).getIp())));
                    LogUtil.e(TAG, "UnknownHostException executing HttpRequest: " + httpRequest.getURI());
                    client.getConnectionManager().closeExpiredConnections();
                    return client.execute(httpRequest);
                }
                // Without a mapping the original UnknownHostException is rethrown, and the catch
                // below logs it and passes it on unwrapped.
                throw e;
            } catch (Exception e2) {
                e2.printStackTrace();
                LogUtil.e(TAG, "Exception11 executing HttpRequest: " + httpRequest.getURI());
                throw e2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception22 executing HttpRequest: " + httpRequest.getURI());
            // Any other failure, IOException included, is rethrown as a new IOException carrying
            // only the message, so the original exception type is not kept.
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Does nothing when no "getUserInfo" request has been recorded, and aborts only if the stored
     * request has not already been aborted.
     */
    public static void cancelRequest() {
        if (mCurrentHttpRequest == null) {
            return;
        }
        if (!mCurrentHttpRequest.isAborted()) {
            mCurrentHttpRequest.abort();
            LogUtil.e(TAG, "cancelRequest: " + mCurrentHttpRequest.getURI());
        } else {
            LogUtil.d(TAG, "Request already abort.");
        }
    }
}
