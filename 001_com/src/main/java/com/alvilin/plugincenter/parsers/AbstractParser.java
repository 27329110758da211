/*
 * Serves as the base for plugin parsers, which take and return JSON commands through executeTask.
 * It also bundles the static HTTP, redirect, hashing and regex helpers those parsers use. Requests
 * built here use HttpDnsGet or HttpDnsPost, and each execution goes through an HttpDnsClient built
 * fresh per call by createHttpClient. That client registers only plain http on port 80, turns off
 * redirects and applies one timeout to both connecting and reading. Most network helpers print and
 * swallow exceptions and return null, while url2String rethrows. The string constants are the key
 * and value vocabulary for command JSON and for the maps passed to BridgeCallback.messageEvent.
 */
package com.alvilin.plugincenter.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class AbstractParser{

	/**
	 * ParseManager puts KEY_COMMAND with COMMAND_RELEASE, COMMAND_PARSE_TV or COMMAND_PARSE_VIDEO
	 * into the JSON it hands to executeTask.
	 */
	public static final String KEY_COMMAND = "command";
	public static final String KEY_PARSE_RESULT = "parse_result";
	public static final String COMMAND_PARSE_TV = "parse_tv";
	public static final String COMMAND_PARSE_VIDEO = "parse_video";
	/**
	 * Has the same string value as MESSAGE_GET_EPG, so the two cannot be told apart by value
	 * alone.
	 */
	public static final String COMMAND_GET_EPG = "get_epg";
	public static final String COMMAND_RELEASE = "release";
	public static final String COMMAND_STOP = "stop";
	public static final String MESSAGE_ALVILIN_P2P_EVENT = "alvilin_p2p_event";
	public static final String MESSAGE_PARSE_STATISTIC = "parse_statistic";
	public static final String MESSAGE_GET_EPG = "get_epg";
	public static final String MESSAGE_PARSE_SUCCESS = "parse_success";
	public static final String MESSAGE_PARSE_FAILED = "parse_failed";
	public static final String MESSAGE_NEED_KILL_PROCESS = "need_kill_process";
	/**
	 * ParseManager sends this as KEY_MESSAGE_TYPE, with KEY_PLUGIN_TAG set to the plugin type,
	 * when a downloaded plugin yields no parser.
	 */
	public static final String MESSAGE_PLUGIN_LOAD_ERROR = "plugin_load_error";
	public static final String KEY_MESSAGE_TYPE = "message_type";
	public static final String KEY_SITE = "site";
	public static final String KEY_ID = "id";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_URL = "url";
	public static final String KEY_TOKEN = "access_token";
	public static final String KEY_CONTEXT = "context";
	public static final String KEY_DEFINITION = "definition";
	public static final String KEY_PLAY_URL = "playUrl";
	public static final String KEY_PLAY_LIST = "playlist";
	public static final String KEY_PLAY_HEADERS = "playheaders";
	public static final String KEY_IS_ALVILIN_P2P = "alvilin_p2p";
	public static final String KEY_KILL_PROCESS = "kill_process";
	public static final String KEY_ASYNC_JSON = "async_json";
	public static final String KEY_PLUGIN_TAG = "plugin_tag";
	/**
	 * Milliseconds; createHttpParams uses it as both the connect timeout and the socket read
	 * timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 7000;

	/**
	 * Substrings that make checkLetvUrl and getRedirectUrl reject a URL; matching is a plain
	 * contains, so an entry found anywhere in the URL, path or query included, rejects it.
	 */
	private static List<String> banUrls = Arrays.asList("52itv.cn",
			"91vst.com", "youku.com", "sohu.com", "tudou.com", "qq.com",
			"56.com", "error");

	/**
	 * The context is ignored here; ParseManager creates subclasses by reflection through a public
	 * constructor taking exactly one Context, so subclasses must keep that signature.
	 */
	public AbstractParser(Context context) {
	}

	/**
	 * No-op by default; ParseManager calls it right after loading a parser and whenever a callback
	 * is set, so subclasses override it to keep the callback.
	 */
	public void setBridgeCallback(BridgeCallback callback) {}

	/**
	 * Receives a JSON object whose KEY_COMMAND selects the work; ParseManager hands the returned
	 * object back to its callers unchanged.
	 */
	public abstract JSONObject executeTask(JSONObject json);

	public interface BridgeCallback {

		void messageEvent(Map<String, Object> event);
	}

	/**
	 * Each call creates its own single-thread executor; shutdown in finally stops it taking more
	 * tasks but lets the submitted GET finish, so the thread ends when the request returns. The
	 * future's value is null on an empty URL, a non-200 status or a failure.
	 */
	public static Future<String> requestAsync(final String url) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			return executor.submit(new Callable<String>() {

				@Override
				public final String call() throws Exception {
					return requestHttpGet(url, null);
				}
			});
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Returns null for a null entity or null content, and the raw stream when no Content-Encoding
	 * value is present or it lacks "gzip"; otherwise it returns a GZIPInputStream. If building the
	 * gzip stream throws, the catch returns the raw stream, because responseStream was not yet
	 * reassigned.
	 */
	public InputStream getUngzippedContent(HttpEntity entity) {
		InputStream responseStream = null;
		try {
			if (entity == null) {
				return responseStream;
			}

			responseStream = entity.getContent();
			if (responseStream == null) {
				return responseStream;
			}

			Header header = entity.getContentEncoding();
			if (header == null) {
				return responseStream;
			}

			String contentEncoding = header.getValue();
			if (contentEncoding == null) {
				return responseStream;
			}

			if (contentEncoding.contains("gzip")) {
				responseStream = new GZIPInputStream(responseStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseStream;
	}

	/**
	 * Advertises gzip and unwraps it through getUngzippedContent; the status code is not checked,
	 * so an error page body comes back too. Returns null for an empty URL or any exception, and
	 * the caller must close the stream.
	 */
	public InputStream getInputStream(String url) {
		InputStream inputStream = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				HttpGet request = new HttpDnsGet(url);
				request.addHeader("Accept-Encoding", "gzip");

				HttpDnsClient httpClient = createHttpClient();
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					inputStream = getUngzippedContent(response.getEntity());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public String url2String(String url) throws Exception {
		// Defaults to UTF-8 decoding and returns null for an empty URL.
		return !TextUtils.isEmpty(url) ? url2String(url, "utf-8") : null;
	}

	public String url2String(String url, String enc) throws Exception {
		try {
			String responseString = null;
			if (!TextUtils.isEmpty(url)) {
				InputStreamReader inputStream = null;
				try {
					// If getInputStream returned null, the reader constructor throws a
					// NullPointerException, which propagates to the caller.
					inputStream = new InputStreamReader(getInputStream(url), enc);
					StringBuilder builder = new StringBuilder(256);
					// Reads in 4096-char chunks until read returns -1, so the whole body is held
					// in memory.
					char[] buffer = new char[4096];
					int readed;
					while ((readed = inputStream.read(buffer)) != -1) {
						builder.append(buffer, 0, readed);
					}
					responseString = builder.toString();
				} catch (Exception e) {
					throw e;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			return responseString;
		} catch (Throwable e) {
			throw e;
		}
	}

	public static String requestHttpGet(String url, Map<String, String> headers) {
		return requestHttpGet(url, headers, DEFAULT_TIMEOUT);
	}

	/**
	 * Headers are added in the map's iteration order; execHttpClient returns the body only for
	 * status 200, and an empty URL gives null without any request.
	 */
	public static String requestHttpGet(String url,
			Map<String, String> headers, int timeout) {
		String string = null;
		if (!TextUtils.isEmpty(url)) {
			HttpGet request = new HttpDnsGet(url);
			if (headers != null && !headers.isEmpty()) {
				for (String key : headers.keySet()) {
					request.addHeader(key, headers.get(key));
				}
			}
			string = execHttpClient(request, timeout);
		}
		return string;
	}

	public static String requestHttpPost(final String url,
			final Map<String, String> headers, final String data, String charset) {
		return requestHttpPost(url, headers, data, charset, DEFAULT_TIMEOUT);
	}

	/**
	 * Returns null for an empty URL or on any failure. A non-empty charset encodes the body and is
	 * declared in the Content-Type header; otherwise StringEntity's default charset is used.
	 */
	public static String requestHttpPost(final String url,
			final Map<String, String> headers, final String data,
			String charset, int timeout) {
		try {
			if (!TextUtils.isEmpty(url)) {
				HttpPost request = new HttpDnsPost(url);
				if (headers != null && !headers.isEmpty()) {
					for (String key : headers.keySet()) {
						request.addHeader(key, headers.get(key));
					}
				}
				if (!TextUtils.isEmpty(data)) {
					// An unsupported charset name makes StringEntity throw, which the catch below
					// turns into a null result.
					request.setEntity(TextUtils.isEmpty(charset) ? new StringEntity(data)
							: new StringEntity(data, charset));
				}
				return execHttpClient(request, timeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String execHttpClient(HttpUriRequest request)
			throws IOException {
		return execHttpClient(request, DEFAULT_TIMEOUT);
	}

	/**
	 * Any status other than 200 yields null, including redirects, since createHttpClient disables
	 * following them; EntityUtils.toString decodes with the entity's declared charset or the
	 * library default.
	 */
	public static String execHttpClient(HttpUriRequest request, int timeout) {
		String string = null;
		try {
			HttpDnsClient defaultHttpClient = createHttpClient(timeout);
			HttpResponse response = defaultHttpClient.execute(request);
			if (response != null) {
				int resultCode = response.getStatusLine().getStatusCode();
				if (resultCode == HttpStatus.SC_OK) {
					string = EntityUtils.toString(response.getEntity());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Stale-connection checking is off, which saves a check before each request; timeout covers
	 * both connection setup and each socket read, for example 7000 ms with DEFAULT_TIMEOUT.
	 */
	public static HttpParams createHttpParams(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	/**
	 * Only the http scheme on port 80 is registered, so an https URL makes execute throw, and
	 * callers catch that and return null. Each call builds a new connection manager, so
	 * connections are not pooled across calls.
	 */
	public static HttpDnsClient createHttpClient(int timeout) {
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		final PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		HttpParams params = createHttpParams(timeout);
		HttpClientParams.setRedirecting(params, false);
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				params, supportedSchemes);
		return new HttpDnsClient(new DefaultHttpClient(ccm, params));
	}

	public static HttpDnsClient createHttpClient() {
		return createHttpClient(DEFAULT_TIMEOUT);
	}

	public static String checkLetvUrl(String hostname, String url) {
		if (!TextUtils.isEmpty(url)) {
			for (String banUrl : banUrls) {
				if (url.contains(banUrl)) {
					return null;
				}
			}
			if (!url.contains(hostname)) {
				return null;
			}
			return url;
		}
		return null;
	}

	public static String getRedirectUrl(String url) {
		String location = null;
		if (!TextUtils.isEmpty(url)) {
			HttpGet httpGet = new HttpDnsGet(url);
			location = getRedirectUrl(httpGet);
		}
		return location;
	}

	/**
	 * Sends the GET with redirect handling off so that a 302 stays visible. It returns the
	 * location value unless that contains a banUrls entry, returns the request's own URI for any
	 * other status, and returns null on an exception.
	 */
	public static String getRedirectUrl(HttpGet httpGet) {
		if (null != httpGet) {
			try {
				HttpDnsClient defaultHttpClient = createHttpClient();
				defaultHttpClient.getParams().setParameter(
						"http.protocol.handle-redirects", false);
				HttpResponse response = defaultHttpClient.execute(httpGet);
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
					// Header lookup by name is case-insensitive in HttpClient; a 302 with no
					// location header makes index 0 throw, and the catch turns that into null.
					Header hd1 = response.getHeaders("location")[0];
					String location = hd1.getValue();
					for (String banUrl : banUrls) {
						if (location.contains(banUrl)) {
							return null;
						}
					}
					return location;
				} else {
					return httpGet.getURI().toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Gives the lowercase hex MD5 of the UTF-8 bytes, 32 characters on success; bytes below 0x10
	 * get a leading zero, so 0x0a becomes "0a" rather than "a". Null input or a digest failure
	 * gives the empty string.
	 */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = str.getBytes("UTF-8");
			byte[] digest = md.digest(bytes);
			StringBuilder builder = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				if ((b & 0xFF) < 0x10) {
					builder.append("0");
				}
				builder.append(Integer.toHexString(b & 0xFF));
			}
			md5 = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	public static String[] reFind(String toMatch, String from) {
		if (toMatch == null || from == null) {
			return null;
		}
		// Compiles the regex on every call; an invalid pattern throws PatternSyntaxException to
		// the caller.
		return reFind(Pattern.compile(toMatch), from);
	}

	public static String[] reFind(Pattern pattern, String from) {
		if (pattern == null || from == null) {
			return null;
		}
		return reFind(pattern.matcher(from));
	}

	/**
	 * Uses only the first match and returns null when there is none. Index 0 is the whole match
	 * and 1 to groupCount are the groups, with null for groups that did not take part; for
	 * example, "(a)(b)?" on "xa" gives ["a", "a", null].
	 */
	public static String[] reFind(Matcher m) {
		if (m == null) {
			return null;
		}

		String[] result = null;
		int groupCount = m.groupCount();
		if (m.find()) {
			result = new String[groupCount + 1];
			for (int i = 0; i < groupCount + 1; i++) {
				result[i] = m.group(i);
			}
		}

		return result;
	}

	public static String[] reOptFind(String toMatch, String from) {
		if (toMatch == null || from == null) {
			return null;
		}
		return reOptFind(Pattern.compile(toMatch), from);
	}

	public static String[] reOptFind(Pattern pattern, String from) {
		if (pattern == null || from == null) {
			return null;
		}
		return reOptFind(pattern.matcher(from));
	}

	/**
	 * Unlike reFind, never returns null for a non-null matcher: with no match every slot, group 0
	 * included, is the empty string. On a match, groups that did not take part are still null.
	 */
	public static String[] reOptFind(Matcher m) {
		if (m == null) {
			return null;
		}

		int groupCount = m.groupCount();
		String[] result = new String[groupCount + 1];
		if (!m.find()) {
			for (int i = 0; i < groupCount + 1; i++) {
				result[i] = "";
			}
		} else {
			for (int i = 0; i < groupCount + 1; i++) {
				result[i] = m.group(i);
			}
		}

		return result;
	}

	public static List<String[]> reFindAll(String toMatch, String from) {
		if (toMatch == null || from == null) {
			return null;
		}
		return reFindAll(Pattern.compile(toMatch), from);
	}

	private static List<String[]> reFindAll(Pattern pattern, String from) {
		if (pattern == null || from == null) {
			return null;
		}
		return reFindAll(pattern.matcher(from));
	}

	/**
	 * Collects each successive non-overlapping match in order and returns an empty list, not null,
	 * when nothing matches.
	 */
	private static List<String[]> reFindAll(Matcher m) {
		if (m == null) {
			return null;
		}

		List<String[]> result = new ArrayList<String[]>();
		int groupCount = m.groupCount();
		while (m.find()) {
			String[] sub = new String[groupCount + 1];
			for (int i = 0; i < groupCount + 1; i++) {
				sub[i] = m.group(i);
			}
			result.add(sub);
		}
		return result;
	}

}
