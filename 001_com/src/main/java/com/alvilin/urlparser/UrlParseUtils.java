/*
 * Static HTTP helpers over the Apache client. Each request builds its own client, with only http
 * on port 80 registered, redirects off, and 10-second connect and read timeouts. url2InputStream
 * returns the body stream for a 200 reply and null otherwise, and the string and JSON helpers read
 * that stream line by line. Failures are mostly printed and turned into null or empty results
 * rather than thrown.
 */
package com.alvilin.urlparser;

import com.alvilin.base.util.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UrlParseUtils {
    private UrlParseUtils() {}

    /**
     * Ignores null, and prints an IOException from close instead of throwing it.
     */
    public static final void closeIo(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the http scheme is registered, so an https URL makes execute throw; url2InputStream
     * catches that and returns null.
     */
    public static final DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        final HttpParams params = createHttpParams();
        // With redirects off, a 3xx reply is returned as is and handled like any other non-200
        // status.
        HttpClientParams.setRedirecting(params, false);
        ClientConnectionManager manager = 
                new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

    public static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        
        // Stale checking is off, so no connection check runs before each request; both timeouts
        // are in milliseconds.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10*1000);   
        HttpConnectionParams.setSoTimeout(params, 10*1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }
    
    /**
     * Lines are joined without separators, so a body of a, newline, b yields "ab". A non-200 reply
     * gives a null stream, so building the reader throws and the method returns null.
     */
    public static String url2String(String url) {
        String result = null;
        InputStream is = null;
        try {
            is = url2InputStream(url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String ln = null;
            while((ln = reader.readLine()) != null){
                sb.append(ln);
            }
            result = sb.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(is != null)
                closeIo(is);
        }

        return result;
    }

    public static InputStream url2InputStream(String url) {
        InputStream is = null;

        // The caller owns the returned stream and closes it, as url2String does through closeIo.
        org.apache.http.client.HttpClient httpClient = createHttpClient();
        org.apache.http.client.methods.HttpGet request =
                new org.apache.http.client.methods.HttpGet(url);
        Logger.debug("UrlParse", "request url :"+request.getURI());
        try {
            org.apache.http.HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch(statusCode) {
                case org.apache.http.HttpStatus.SC_OK:{
                    is = httpResponse.getEntity().getContent();
                }
                    break;
                // A 403 body is consumed and null is returned. Other non-200 statuses also return
                // null, with the body left unread.
                case org.apache.http.HttpStatus.SC_FORBIDDEN:
                    org.apache.http.util.EntityUtils.consume(httpResponse.getEntity());
                    break;
                default:
                    break;
            }
        } catch (org.apache.http.client.ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
    /**
     * Example: null, "" and "  " fail, while " a " passes.
     */
    public static final boolean checkString(String str){
        return (str != null && str.trim().length() !=0);
    }

    public static String getStringFromInputStream(InputStream is) throws FileNotFoundException, IOException {
        return getStringFromInputStream(is, Charset.defaultCharset().name());
    }

    /**
     * A null stream yields an empty string, not null, and line breaks are dropped as in
     * url2String.
     */
    public static String getStringFromInputStream(InputStream is, String charset) throws IOException{
        if(is == null) return "";
        
        // whatever was read before a failure is still returned
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(is, charset));
            String ln = null;
            while((ln = reader.readLine()) != null){
                sb.append(ln);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(is != null){
                is.close();
            }
            if(reader != null){
                reader.close();
            }
        }
        return sb.toString();
    }
    
    public static JSONObject getJsonFromUrl(String url){
        // For a non-200 reply the stream is null and the string is empty, so the JSONObject
        // constructor throws and null is returned.
        InputStream is = UrlParseUtils.url2InputStream(url);
        JSONObject json = null;
        try {
            String string = UrlParseUtils.getStringFromInputStream(is);
            json = new JSONObject(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return json;
    }

    public static String getStringFromUrl(String url){
        // Returns "" for a non-200 reply, because the null stream reads as empty; null comes back
        // only if closing the stream throws.
        InputStream is = UrlParseUtils.url2InputStream(url);
        String str = null;
        try {
            str = UrlParseUtils.getStringFromInputStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
