/*
 * Base for live-stream parsers that turn a request's page URL into a playable stream URL. parse
 * wraps the result of parseUrl under "playUrl"; parseUrl(JSONObject) takes the sixth
 * slash-separated part of the "url" field as an id and passes it to parseUrl(String), which
 * subclasses override. The static helpers build a plain-HTTP client with 4-second timeouts and no
 * automatic redirects, so getRedirectUrl can read 302 targets itself. Redirect targets are
 * screened against banUrls, while md5 and getPartString serve subclasses that parse responses.
 */
package com.alvilin.p2pcenter.plugin;

import com.alvilin.urlparser.IParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveParser implements IParser {

	/**
	 * Matching is by substring anywhere in the URL, not by host: checkLetvUrl and getRedirectUrl
	 * throw RuntimeException as soon as any entry appears in the target.
	 */
	private List<String> banUrls = Arrays.asList(new String[]{"52itv.cn",
			"91vst.com", "youku.com", "sohu.com", "tudou.com", "qq.com",
			"56.com", "error"});

	@Override
	public JSONObject parse(JSONObject parserParams) {
		// A JSONException is only printed, so the caller gets null instead of an exception.
		JSONObject jo = null;
		try {
			jo = new JSONObject().put("playUrl", this.parseUrl(parserParams));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public String parseUrl(JSONObject parserParams){
		String result = null;
		try {
			String url = parserParams.getString("url");
			String id = url.split("/")[5];
			result = parseUrl(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * inheriting class need respond for give an id and parse out play url
	 * 
	 * @param id
	 * @return the play url
	 */
	public String parseUrl(String id) {
		return null;
	}

	public String execHttpClient(HttpUriRequest httpRequest)
			throws IOException {
        // Each call builds a new client and connection manager, so no connection state is shared
        // between requests.
        DefaultHttpClient mHttpClient = createHttpClient();

        HttpResponse httpResponse = mHttpClient.execute(httpRequest);
        
        // Is the status code what it should be?
		int status = httpResponse.getStatusLine().getStatusCode();
		
		// Any non-200 status becomes an IOException, including a 302, because this client does not
		// follow redirects; callers that need the redirect target use getRedirectUrl.
		if(status != HttpStatus.SC_OK){
			throw new IOException("httpResponse.getStatusLine().getStatusCode() != 200");
		}
		
		HttpEntity entity = httpResponse.getEntity();
		
		// Decodes with the entity's declared charset, or ISO-8859-1 when none is given.
		String response = EntityUtils.toString(entity);

		return response;
	}
	
    /**
     * Create a new HttpParams instance for this library.
     * 
     * @return The brand new HttpParams instance.
     */
    public static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Turning off stale checking saves a check before each request; the two 4000 ms limits
        // bound connecting and waiting for data.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 4 * 1000);
        HttpConnectionParams.setSoTimeout(params, 4 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }
    /**
     * Create a new HttpClient instance for this library, with redirects disabled.
     * 
     * @return The brand new DefaultHttpClient instance.
     */
    public static final DefaultHttpClient createHttpClient() {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only the http scheme on port 80 is registered, so this client cannot execute https URLs.
        schemeRegistry.register(new Scheme("http", sf, 80));
        HttpParams httpParams = createHttpParams();
        // Keeping redirects off lets both execHttpClient and getRedirectUrl see a 302 response
        // themselves.
        HttpClientParams.setRedirecting(httpParams, false);
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(cm, httpParams);
    }
    
	/**
	 * Returns redirect unchanged only if it contains no banUrls entry and contains url as a
	 * substring; otherwise it throws RuntimeException.
	 */
	public String checkLetvUrl(String url, String redirect) {

		for (String b : banUrls) {
			if (redirect.indexOf(b) != -1) {
				throw new RuntimeException("redirect to " + b);
			}
		}

		if (!redirect.contains(url)) {
			throw new RuntimeException("letv url is error!");
		}
		return redirect;
	}

	public String getRedirectUrl(String textParams) throws IOException,
			ClientProtocolException {
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(textParams);
		
		httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,
				Boolean.valueOf(false));
		
		HttpResponse httpResponse = httpClient.execute(httpGet);
		int status = httpResponse.getStatusLine().getStatusCode();
		// Only 302 counts as a redirect; a 301, 303 or 307 response falls through and the original
		// URL is returned.
		boolean isRedirectedHttp = status == HttpStatus.SC_MOVED_TEMPORARILY;

		if (!isRedirectedHttp) {
			return textParams;
		}

		// Takes the first Location header; HttpClient matches header names without regard to case.
		Header header = httpResponse.getHeaders("location")[0];
		String result = header.getValue();

		for (String b : banUrls) {
			if (result.indexOf(b) != -1) {
				throw new RuntimeException("redirect to " + b);
			}
		}
		return result;
	}

	public String getPartString(String html, String tagBegin, String tagEnd) {
		// The end index is the first tagEnd in the whole html, not the first one after tagBegin.
		// For "<a>x</a>" with tags "<a>" and "</a>", start is 0+3=3 and end is 4, giving "x".
		int endBegin = html.indexOf(tagEnd);
		int startBegin = html.indexOf(tagBegin) + tagBegin.length();
		return html.substring(startBegin, endBegin);
	}

	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("UTF-8"));
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder(2 * messageDigest.length);
			for (byte b : messageDigest) {
				// Masking maps a signed byte to 0..255. 0x0A is padded to "0a" and -1 becomes
				// "ff", so the result is always 32 lowercase hex characters.
				int bb = (0xFF & b);
				if (bb < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(bb));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when MD5 or UTF-8 is unavailable.
		return null;

	}
}
