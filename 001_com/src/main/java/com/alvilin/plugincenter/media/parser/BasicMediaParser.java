/*
 * Supplies the shared plumbing for media parsers: an abstract parse contract with no-op default
 * hooks, plus static helpers for HTTP requests, redirect lookup, regex extraction and host
 * filtering. The request helpers build a GET or POST, add the headers, and pass it to
 * execHttpClient, which returns a body only for status 200 and otherwise returns null. The reFind,
 * reOptFind and reFindAll families each compile a pattern, make a matcher and return match groups,
 * with index 0 always the whole match. getInputStream, getUngzippedContent and url2String fetch a
 * URL as text, gunzipping it when the server says so.
 */
package com.alvilin.plugincenter.media.parser;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.critical.http.HttpFactory;
import com.alvilin.plugincenter.media.factories.ParserFactory;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class BasicMediaParser {
    private static final int DEFAULT_TIMEOUT = 7000;
    public static final String EVENT_PARSE_FAILED = "parse_failed";
    public static final String EVENT_PARSE_SUCCESS = "parse_success";
    public static final String KEY_ERROR_MESSAGE = "error_message";
    public static final String KEY_PARSER_TAG = "parser_tag";
    public static final String KEY_PLAY_HEADERS = "play_headers";
    public static final String KEY_PLAY_URL_LIST = "play_url_list";
    public static final String KEY_SITE = "site";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_ALVILIN_DEFINITION = "alvilin_definition";
    /**
     * Substrings checked by checkLetvUrl and getRedirectUrl; a URL containing any of them is
     * rejected with null.
     */
    private static List<String> banUrls = Arrays.asList(new String[]{"52itv.cn", "91vst.com", "youku.com", "sohu.com", "tudou.com", "qq.com", "56.com", "error"});

    public interface OnParseEventListener {
        void onParseEvent(String event, JSONObject data);
    }

    public abstract void parseMediaAsync(JSONObject params);

    public abstract JSONObject parseMediaSync(JSONObject params);

    public abstract void release();

    public abstract void stopAsyncTasks();

    /**
     * The context is not kept here.
     */
    public BasicMediaParser(Context context) {
    }

    /**
     * The default does nothing and returns null; subclasses may override it along with
     * executeTaskAsync and setOnParseEventListener.
     */
    public JSONObject executeTaskSync(String taskName, JSONObject paramters) {
        return null;
    }

    public void executeTaskAsync(String taskName, JSONObject paramters) {
    }

    public void setOnParseEventListener(OnParseEventListener listener) {
    }

    /**
     * The ban list is checked before the domain, so a URL containing both the domain and a banned
     * substring still yields null.
     */
    public static String checkLetvUrl(String domain, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (String banKey : banUrls) {
            if (url.contains(banKey)) {
                return null;
            }
        }
        if (url.contains(domain)) {
            return url;
        }
        return null;
    }

    public static BasicMediaParser createBasicMediaParser(Context context, String name) {
        return ParserFactory.createBasicMediaParser(context, name);
    }

    public static HttpDnsClient createHttpClient() {
        return createHttpClient(7000);
    }

    public static HttpDnsClient createHttpClient(int timeout) {
        return HttpFactory.createHttpClient(timeout, false);
    }

    public static String execHttpClient(HttpUriRequest request) throws IOException {
        return execHttpClient(request, 7000);
    }

    /**
     * Each call makes a fresh client, so no connection state carries over between calls; a null
     * response, a non-200 status and any exception all come back as null.
     */
    public static String execHttpClient(HttpUriRequest request, int timeout) {
        String result = null;
        try {
            HttpResponse response = createHttpClient(timeout).execute(request);
            if (!(response == null || response.getStatusLine().getStatusCode() != 200)) {
                // EntityUtils decodes with the charset from the response Content-Type, falling
                // back to ISO-8859-1 when none is given.
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getRedirectUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return getRedirectUrl(new HttpDnsGet(url));
        }
        return null;
    }

    // Redirects are not followed; a 302 target is returned unless it points at a banned host.
    public static String getRedirectUrl(HttpGet httpGet) {
        String result = null;
        if (httpGet != null) {
            try {
                HttpDnsClient httpClient = createHttpClient();
                // Turning off automatic redirect handling lets the 302 response itself reach this
                // code, so its Location header can be read.
                httpClient.getParams().setParameter("http.protocol.handle-redirects", Boolean.valueOf(false));
                HttpResponse response = httpClient.execute(httpGet);
                if (response == null || response.getStatusLine().getStatusCode() != 302) {
                    // For any status but 302, including 301 or 200, the request's own URI is
                    // returned unchanged.
                    result = httpGet.getURI().toString();
                } else {
                    // The header lookup ignores case; if no Location header is present, indexing
                    // [0] throws and the catch returns null.
                    result = response.getHeaders("location")[0].getValue();
                    for (String banKey : banUrls) {
                        if (result.contains(banKey)) {
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    public static String[] reFind(String regx, String src) {
        if (regx == null || src == null) {
            return null;
        }
        return reFind(Pattern.compile(regx), src);
    }

    public static String[] reFind(Pattern p, String src) {
        if (p == null || src == null) {
            return null;
        }
        return reFind(p.matcher(src));
    }

    /**
     * groupCount is read before find, and the array holds the whole match plus each group, so
     * "a(\\d+)" on "xa12" gives {"a12", "12"}; an optional group that did not take part is null.
     * Only the first match is used.
     */
    public static String[] reFind(Matcher m) {
        String[] ret = null;
        if (m != null) {
            int count = m.groupCount();
            if (!m.find()) {
                return null;
            }
            ret = new String[(count + 1)];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = m.group(i);
            }
        }
        return ret;
    }

    public static String[] reOptFind(String regx, String src) {
        if (regx == null || src == null) {
            return null;
        }
        return reOptFind(Pattern.compile(regx), src);
    }

    public static String[] reOptFind(Pattern p, String src) {
        if (p == null || src == null) {
            return null;
        }
        return reOptFind(p.matcher(src));
    }

    // Like reFind, but every group is an empty string when nothing matches.
    public static String[] reOptFind(Matcher m) {
        String[] ret;
        if (m != null) {
            ret = new String[(m.groupCount() + 1)];
            if (m.find()) {
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = m.group(i);
                }
            } else {
                for (int i2 = 0; i2 < ret.length; i2++) {
                    ret[i2] = "";
                }
            }
        } else {
            ret = null;
        }
        return ret;
    }

    public static List<String[]> reFindAll(String regx, String src) {
        if (regx == null || src == null) {
            return null;
        }
        return reFindAll(Pattern.compile(regx), src);
    }

    private static List<String[]> reFindAll(Pattern p, String src) {
        if (p == null || src == null) {
            return null;
        }
        return reFindAll(p.matcher(src));
    }

    /**
     * No match gives an empty list, not null; null comes back only for null input. Each element
     * has the same layout as a reFind result.
     */
    private static List<String[]> reFindAll(Matcher m) {
        if (m == null) {
            return null;
        }
        List<String[]> list = new ArrayList<>();
        int size = m.groupCount();
        while (m.find()) {
            String[] group = new String[(size + 1)];
            for (int j = 0; j < group.length; j++) {
                group[j] = m.group(j);
            }
            list.add(group);
        }
        return list;
    }

    public static String requestHttpGet(String url, Map<String, String> headers) {
        return requestHttpGet(url, headers, 7000);
    }

    public static String requestHttpGet(String url, Map<String, String> headers, int timeout) {
        if (!TextUtils.isEmpty(url)) {
            HttpGet httpGet = new HttpDnsGet(url);
            // Headers are added rather than set, so they sit alongside any the request already
            // carries.
            if (!(headers == null || headers.isEmpty())) {
                for (String headerKey : headers.keySet()) {
                    httpGet.addHeader(headerKey, headers.get(headerKey));
                }
            }
            return execHttpClient(httpGet, timeout);
        }
        return null;
    }

    public static String requestHttpPost(String url, Map<String, String> headers, String body, String contentType) {
        return requestHttpPost(url, headers, body, contentType, 7000);
    }

    public static String requestHttpPost(String url, Map<String, String> headers, String body, String contentType, int timeout) {
        try {
            if (!TextUtils.isEmpty(url)) {
                HttpPost httpPost = new HttpDnsPost(url);
                if (!(headers == null || headers.isEmpty())) {
                    for (String headerKey : headers.keySet()) {
                        httpPost.addHeader(headerKey, headers.get(headerKey));
                    }
                }
                // With an empty body no entity is attached, and the POST goes out with no content.
                if (!TextUtils.isEmpty(body)) {
                    StringEntity entity = new StringEntity(body, "UTF-8");
                    // StringEntity with a charset defaults to text/plain with that charset; a
                    // given contentType replaces the whole header, so it should name its own
                    // charset if one is needed.
                    if (!TextUtils.isEmpty(contentType)) {
                        entity.setContentType(contentType);
                    }
                    httpPost.setEntity(entity);
                }
                return execHttpClient(httpPost, timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike execHttpClient, the status code is not checked, so an error page body is returned as
     * well; the caller owns the stream and must close it.
     */
    public InputStream getInputStream(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                HttpGet request = new HttpDnsGet(url);
                // Advertising gzip is what makes getUngzippedContent's decoding step matter; the
                // server may still reply uncompressed.
                request.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = createHttpClient().execute(request);
                if (response != null) {
                    return getUngzippedContent(response.getEntity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public InputStream getUngzippedContent(HttpEntity entity) {
        if (entity == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = entity.getContent();
            if (is == null) {
                return null;
            }
            Header header = entity.getContentEncoding();
            if (header == null) {
                return is;
            }
            String contentEncoding = header.getValue();
            if (contentEncoding == null) {
                return is;
            }
            // A Content-Encoding such as "x-gzip" also matches, since this is a substring test.
            if (contentEncoding.contains("gzip")) {
                return new GZIPInputStream(is);
            }
            return is;
        } catch (Exception e) {
            e.printStackTrace();
            // If wrapping fails, for example because the body is not really gzip, the raw stream
            // is returned, or null if getContent itself threw.
            return is;
        }
    }

    public String url2String(String url) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            return url2String(url, "utf-8");
        }
        return null;
    }

    public String url2String(String url, String encode) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        InputStreamReader reader = null;
        try {
            // If getInputStream yields null, the reader constructor throws, so the caller sees an
            // exception rather than a null result.
            reader = new InputStreamReader(getInputStream(url), encode);
            StringBuilder sb = new StringBuilder(256);
            char[] buffer = new char[4096];
            while (true) {
                int len = reader.read(buffer);
                if (len == -1) {
                    break;
                }
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
