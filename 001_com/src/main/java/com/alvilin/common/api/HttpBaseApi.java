/*
 * Sends plain HTTP GET requests with no caching and no retry, and hands back the body as a string
 * or a stream. fetchString sends its request through HttpUtil on a default client. readString
 * builds on openStream, which makes its own client with the arguments 10000 and false and executes
 * the request directly. Only a 200 status yields a body. Every failure is printed and swallowed,
 * so callers get an empty string, null or a null stream instead of an exception.
 */
package com.alvilin.common.api;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 普通的无缓存的Http请求相关接口，不需要对结果做缓存也不需要对请求做重试可以通过本api进行请求.
 */
public final class HttpBaseApi {

    /**
     * 对指定url发起get请求，并返回string字符串.
     *
     * @param url 请求的url
     * @return 获取的string字符串
     */
    public static String fetchString(String url) {
        InputStream instream = null;
        // Starts empty, so a non-200 status or any exception returns "" rather than null.
        String resultStr = "";
        HttpResponse response;
        HttpDnsClient hdc = HttpFactory.createHttpClient();
        try {
            response = HttpUtil.executeHttpRequest(new HttpDnsGet(url), hdc);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                instream = HttpFactory.getUngzippedContent(resEntity);
                resultStr = StringUtil.getStringFromInputStream(instream);
            } else {
                // A non-200 response has its entity consumed so its content is read off, and the
                // result stays "".
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "";
        } finally {
            // Runs on every path; instream is still null here when the status was not 200 or the
            // request threw before the body was opened.
            FileUtil.closeIO(instream);
        }

        return resultStr;
    }

    /**
     * 请求指定url，并将结果转为string返回.
     * @param url 请求的url
     * @return 请求的string结果
     */
    public static String readString(String url) {
        // Stays null on any failure, including a non-200 status: openStream then returns null,
        // wrapping null in an InputStreamReader throws, and the catch absorbs it.
        String resultStr = null;
        InputStream instream = null;
        try {
            instream = openStream(url);
            // No charset is given, so the bytes are decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(instream));
            String lineStr;
            StringBuilder sb = new StringBuilder();
            while ((lineStr = br.readLine()) != null) {
                // Line terminators are dropped and nothing is put between lines, so a body of
                // "a\nb" comes back as "ab".
                sb.append(lineStr);
            }
            resultStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(instream);
        }

        return resultStr;
    }

    /**
     * 打开指定url的输入流.
     * @param url 要打开的url
     * @return 该url的InputStream
     */
    public static InputStream openStream(String url) {
        InputStream instream = null;
        try {
            HttpDnsClient hnc = HttpFactory.createHttpClient(10000, false);
            HttpGet httpGet = new HttpDnsGet(url);
            LogUtil.t("HttpBaseApi", "request url :" + httpGet.getURI());

            HttpResponse response;
            response = hnc.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                instream = HttpFactory.getUngzippedContent(resEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller owns the returned stream and must close it; it is null on a non-200 status or
        // on any exception.
        return instream;
    }

}
