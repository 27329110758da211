/*
 * Runs HTTP GET requests through an HttpDnsClient and hands back the response body. fetchText
 * returns the decoded body of a 200 response as text, or the empty string. openStream returns the
 * decoded stream of a 200 response, or null, and leaves closing it to the caller. readStreamAsText
 * reads that stream line by line into one string and gives null on any failure.
 */
package com.alvilin.common.api;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.http.HttpUtils;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class HttpStringApi {

    /**
     * 获取返回的字符串
     */
    public static String fetchText(String url) {
        InputStream contentIn = null;
        String ret = "";
        HttpDnsClient client = HttpUtils.createDefaultClient();
        try {
            HttpGet get = new HttpDnsGet(url);
            HttpResponse response = HttpUtil.executeHttpRequest(get, client);
            if (response.getStatusLine().getStatusCode() == 200) {
                contentIn = HttpUtils.getDecodedStream(response.getEntity());
                ret = StringUtil.getStringFromInputStream(contentIn);
            } else {
                HttpEntity entity = response.getEntity();
                // Drains the non-200 body so the entity's resources are released, and ret stays
                // empty.
                entity.consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception resets the result to the empty string.
            ret = "";
        } finally {
            FileUtil.closeIO(contentIn);
        }
        return ret;
    }

    /**
     * 逐行读取请求返回的内容并拼接成字符串
     */
    public static String readStreamAsText(String urlString) {
        InputStream is = null;
        String result = null;
        try {
            is = openStream(urlString);
            // If openStream returned null, building the reader throws, and the catch leaves result
            // null.
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sbBuilder = new StringBuilder();
            String line = "";
            while ((line = bufferReader.readLine()) != null) {
                // readLine drops line terminators, so the lines are joined with no separator.
                sbBuilder.append(line);
            }
            result = sbBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(is);
        }
        return result;
    }

    /**
     * 返回请求的inputStream
     */
    public static InputStream openStream(String url) {
        HttpDnsClient client = null;
        InputStream is = null;
        try {
            // Creates its own client rather than the default one that fetchText uses.
            client = HttpUtils.createClient(10, false);
            HttpGet get = new HttpDnsGet(url);
            LogUtil.t("HttpBaseApi", "request url :" + get.getURI());
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                is = HttpUtils.getDecodedStream(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream is returned open, or null on a non-200 status or an exception.
        return is;
    }
}
