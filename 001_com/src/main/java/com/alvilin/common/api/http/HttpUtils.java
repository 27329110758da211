/*
 * Builds Apache HttpClient instances wrapped in HttpDnsClient and prepares and reads HTTP traffic
 * for them. createDefaultClient takes a timeout in seconds from the online parameter
 * "http_connection_config" and hands it to createClient, which sets the connect and read timeouts
 * and registers only the http scheme behind a thread-safe connection manager. getDecodedStream
 * adds gzip decoding to a response body when its Content-Encoding asks for it. filterNonNullPairs
 * keeps only the request parameters that have a value.
 */
package com.alvilin.common.api.http;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.JsonUtil;
import com.alvilin.util.dnscache.HttpDnsClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpUtils {
	
	/**
	 * The raw content stream is returned as-is when it is null, or when there is no
	 * Content-Encoding header or its value is null, so callers get the undecoded body in those
	 * cases.
	 */
	public static InputStream getDecodedStream(HttpEntity entity) throws IOException
	{
        InputStream instream = entity.getContent();

        if (instream == null) {
            return instream;
        }

        Header contentEncoding = entity.getContentEncoding();
        if (contentEncoding == null) {
            return instream;
        }
        String contentEncodingString = contentEncoding.getValue();
        if (contentEncodingString == null) {
            return instream;
        }

        // This is a substring test, so any header value that contains "gzip" gets the stream
        // wrapped in a GZIPInputStream.
        if (contentEncodingString.contains("gzip")) instream = new GZIPInputStream(instream);
        
        return instream;
	}
	
	public static final HttpDnsClient createDefaultClient() {

        // -1 means "not configured", so the range check below replaces it with the default. The
        // online parameters are read only once ApplicationInfo.sContext is set.
        int timeout = -1;
		if (ApplicationInfo.sContext != null) {
            String httpConnectionConfig = OnlineParamsLoader.getString("http_connection_config");
            Integer configuredTimeout = JsonUtil.parseJsonInt(httpConnectionConfig, "time_out");
            if (configuredTimeout != null) {
                timeout = configuredTimeout.intValue();
            }
		}
        // Values below 3 seconds, including the -1 used when nothing is configured, become 10
        // seconds. For example, time_out 2 gives 10, while time_out 5 stays 5.
        if (timeout < 3) {
            timeout = 10; // 10 seconds
        }

        return createClient(timeout, true);
	}

    /**
     * timeout is in seconds and is multiplied by 1000 for both the connection timeout and the
     * socket read timeout. Only the "http" scheme on port 80 is registered, so clients built here
     * have no https scheme.
     */
    public static final HttpDnsClient createClient(int timeout, boolean redirecting) {
        SchemeRegistry schemeRegistry =  new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        BasicHttpParams httpParams = new BasicHttpParams();
        // Stale-connection checking is turned off, so pooled connections are reused without a
        // check before each request.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

        HttpConnectionParams.setConnectionTimeout(httpParams, timeout * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, timeout * 1000);

        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, redirecting);

        ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams,schemeRegistry);
        return new HttpDnsClient(new DefaultHttpClient(threadSafeClientConnManager, httpParams));
    }

    /**
     * The kept pairs stay in argument order. Each element of params must be non-null, because
     * getValue is called on every element.
     */
    public static List<NameValuePair> filterNonNullPairs(NameValuePair... params) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i++) {
            NameValuePair param = params[i];
            if (param.getValue() != null) {
                nvps.add(param);
            }
        }
        return nvps;
    }
}
