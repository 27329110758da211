/*
 * Resolves a proxy descriptor (a JSON object carrying "url", "context" and "access_token") into a
 * playable stream address. parseProxyUrl first builds a fallback URL by appending the access token
 * to the original URL. When the host and first path segment match, it passes the third path
 * segment to one of five per-source resolvers, chosen by the second segment. Each resolver fetches
 * data over HTTP, through urlToString or a fresh client from createHttpClient, and pulls the
 * address out of JSON, XML or a redirect header. A null or empty result, or any exception, yields
 * the fallback URL instead; the feiyang table is filled once in the constructor and only read
 * afterwards.
 */
package com.alvilin.p2pcenter.plugin;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import com.alvilin.p2pcenter.LiveTvUrlParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Within this class only parseProxyUrl uses the resolvers; md5 and join are public helpers that
 * nothing here calls.
 */
public class LiveTvProxyUrlParser extends LiveTvUrlParser {
	
	/**
	 * The five string constants of this kind are server names, compared ignoring case against the
	 * second path segment in parseProxyUrl.
	 */
	private static final String IQILU_ANDROID = "iqilu_android";

	/**
	 * Sent as the User-Agent header of the POST in parseIqiluAndroid.
	 */
	private static final String UA = "ozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";

	private static final String CNTV_ANDROID = "cntv_android";

	/**
	 * Maps a channel name (the third path segment) to the opaque code that parseFeiyang inserts
	 * verbatim into its request URL.
	 */
	private Map<String, String> feiyangMap;

	private static final String IMGO_TV = "imgo_tv";

	private static final String FEIYANG = "feiyang";
	
	private static final String PPTV_IPAD = "pptv_ipad";

	/**
	 * Filling the map here means parseFeiyang never finds feiyangMap null.
	 */
	public LiveTvProxyUrlParser() {
		initFeiyangMap();
	}
	
	private String array2String(String[] array, String delim) {
		if (array == null || array.length == 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; ++i) {
			if (i < array.length - 1) {
				sb.append(array[i]).append(delim);
			} else {
				sb.append(array[i]);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds a new client on each call and registers only plain http on port 80, so a URL with any
	 * other scheme has no socket factory to use.
	 */
	private static final  DefaultHttpClient createHttpClient() {
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		// Register the "http" protocol scheme, it is required
		// by the default operator to look up socket factories.
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));

		final HttpParams params = createHttpParams();
		// With redirects off, the 302 answer in parseFeiyang reaches the caller intact, and its
		// VstLiveURL header can be read.
		HttpClientParams.setRedirecting(params, false);

		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				params, supportedSchemes);
		return new DefaultHttpClient(ccm, params);
	}
	
	/**
	 * Sets 10 second connect and read timeouts and an 8192 byte socket buffer, with
	 * stale-connection checks disabled.
	 */
	private static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Set the timeout in milliseconds until a connection is established.
		final int timeoutConnection = 10 * 1000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		final int timeoutSocket = 10 * 1000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}
	
	/**
	 * Returns the text of the first m3u8 element, or null if there is none or parsing throws; the
	 * exception is printed and not passed on.
	 */
	private String getIqiluPlayUrlByXml(String xml) {
		String pFlag = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						// nextText consumes the whole code element, and for the value "100" one
						// more event is skipped, so the m3u8 check below tests the event the
						// parser has moved to, not the code tag.
						if ("code".equals(parser.getName())) {
							if ("100".equals(parser.nextText())) {
								parser.next();
							}
						}
						
						if ("m3u8".equals(parser.getName())) {
							pFlag = parser.nextText();
						}
						
					}
					break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				
				eventType = parser.next();
				// Tested after advancing, so the loop ends on the first event after an m3u8 text
				// has been captured.
				if (pFlag != null) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pFlag;
	}

	/**
	 * Joins the lines without their separators, so "a\nb" becomes "ab", using the platform default
	 * charset; if reading fails the result is "" and nothing partial is returned.
	 */
	private static final String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		String result = "";
		try {
			// available() only sizes the builder; the loop still reads to the end of the stream.
			StringBuilder sb = new StringBuilder(is.available());
			br = new BufferedReader(new InputStreamReader(is));
			String line = "";

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				br.close();
			} catch (Exception ignore) {

			}
		}

		return result;
	}

	/**
	 * The null check and synchronized make every call after the first do nothing.
	 */
	private synchronized void initFeiyangMap() {
		if (feiyangMap == null) {
			feiyangMap = new HashMap<String, String>();
			feiyangMap.put("cctv1", "53357A52616B5A4D6279514F42336E6A22B692");
			feiyangMap.put("cctv2", "53357A52616B5A4D6279366A42336E6A769B85");
			feiyangMap.put("cctv3", "53357A52616B5A4D6279654D42336E6A58DF10");
			feiyangMap.put("cctv4", "53357A52616B5A4D6279366942336E6A87EED0");
			feiyangMap.put("cctv5", "53357A52616B5A4D6279624D42336E6A4B13D6");
			feiyangMap.put("cctv6", "53357A52616B5A4D6279365042336E6A2DEB72");
			feiyangMap.put("cctv7", "53357A52616B5A4D6279655042336E6A75F2C7");
			feiyangMap.put("cctv8", "53357A52616B5A4D6279364F42336E6AB54668");
			feiyangMap.put("cctv10", "53357A52616B5A4D6279654F42336E6ADE42F3");
			feiyangMap.put("cctv11", "53357A52616B5A4D6279654E42336E6A6EBA29");
			feiyangMap.put("cctv12", "53357A52616B5A4D6279657342336E6A93E583");
			feiyangMap.put("cctv13", "53357A52616B5A4D6245623242336E6A2DFDD6");
			feiyangMap.put("cctv14", "53357A52616B5A4D6279624F42336E6A6F0C82");
			feiyangMap.put("cctv15", "53357A52616B5A4D6279653842336E6A8F1C17");
			feiyangMap.put("cctv9hwjl", "53357A52616B5A4D6279514E42336E6A72E693");
			feiyangMap.put("hnws", "53357A52616B5A4D6279656A42336E6ADCB538");
			feiyangMap.put("jsws", "53357A52616B5A4D62796E6A42336E6A3209A2");
			feiyangMap.put("hbws", "53357A52616B5A4D6279656942336E6AA9A70C");
			feiyangMap.put("dnws", "53357A52616B5A4D6279364D42336E6A1EDD0A");
			feiyangMap.put("sdws", "53357A52616B5A4D6245724E42336E6A1D097A");
			feiyangMap.put("gsws", "53357A52616B5A4D6245624D42336E6ADAF165");
			feiyangMap.put("qhws", "53357A52616B5A4D6279513842336E6ABB5FB1");
			feiyangMap.put("nxws", "53357A52616B5A4D6279513242336E6AF38F61");
			feiyangMap.put("sxws", "53357A52616B5A4D62457A3842336E6A8AC67F");
			feiyangMap.put("gdws", "53357A52616B5A4D6279516B42336E6A20E510");
			feiyangMap.put("gxws", "53357A52616B5A4D6245725042336E6A896261");
			feiyangMap.put("zjws", "53357A52616B5A4D6279656B42336E6A1D6062");
			feiyangMap.put("hbws1", "53357A52616B5A4D6245626B42336E6A42961A");
			feiyangMap.put("gzws", "53357A52616B5A4D6279514D42336E6A92A63A");
			feiyangMap.put("hnws1", "53357A52616B5A4D6279517342336E6A0501F5");
			feiyangMap.put("bjws", "53357A52616B5A4D6245724F42336E6A17A150");
			feiyangMap.put("ahws", "53357A52616B5A4D6245727342336E6A765153");
			feiyangMap.put("scws", "53357A52616B5A4D6279515042336E6AB9B4A1");
			feiyangMap.put("dfws", "53357A52616B5A4D6279363242336E6AEA55C2");
			feiyangMap.put("jxws", "53357A52616B5A4D6245563842336E6A80E860");
			feiyangMap.put("lnws", "53357A52616B5A4D6245564D42336E6A86AB97");
			feiyangMap.put("tjws", "53357A52616B5A4D6245424E42336E6A00B134");
			feiyangMap.put("nmgws", "53357A52616B5A4D6279653242336E6AF350C3");
			feiyangMap.put("szws", "53357A52616B5A4D6245563242336E6A9376EA");
			feiyangMap.put("qkse", "53357A52616B5A4D62457A7342336E6A59C0F6");
			feiyangMap.put("zgjy1", "53357A52616B5A4D6245567342336E6AC86751");
			feiyangMap.put("vylt", "53357A52616B5A4D6279625042336E6A170620");
			feiyangMap.put("tjkj", "53357A52616B5A4D6279627342336E6ACEEDDA");
			feiyangMap.put("njjkpd", "72733437534537686132625062515151E59113");
			feiyangMap.put("njshpd", "72733437534537686132625062695151C7C199");
			feiyangMap.put("hyws", "53357A52616B5A4D6279423242336E6A3A30E4");
			feiyangMap.put("xkws", "53357A52616B5A4D6279426942336E6A1763C7");
			feiyangMap.put("tjse", "53357A52616B5A4D62457A4F42336E6A46215C");
			feiyangMap.put("fhwszwt", "53357A52616B5A4D6279426A42336E6A18AA44");
			feiyangMap.put("fhwszxt", "53357A52616B5A4D6279426B42336E6AD652D2");
			feiyangMap.put("tjty", "53357A52616B5A4D62457A5042336E6AA36354");
			feiyangMap.put("tjxw", "53357A52616B5A4D6279516A42336E6A2DFCC5");
			feiyangMap.put("tjds", "53357A52616B5A4D6279624E42336E6A5878DB");
			feiyangMap.put("axnsnys", "53357A52616B5A387633726A42336E6A05783B");
			feiyangMap.put("tvb8", "53357A52616B5A4D6279424D42336E6A806E82");
			feiyangMap.put("mtvyy", "53357A52616B5A4D62794C7342336E6A62448F");
			feiyangMap.put("tjys", "53357A52616B5A4D6279516942336E6A6530E2");
			feiyangMap.put("cqws", "53357A52616B5A4D62457A4E42336E6ABE6D10");
			feiyangMap.put("inethd", "53357A52616B5A387633567342336E6A003BB4");
			feiyangMap.put("sbs", "53357A52616B5A387633563842336E6A486393");
			feiyangMap.put("kbs1", "53357A52616B5A387633566942336E6A4E9725");
			feiyangMap.put("kbs2", "53357A52616B5A387633566A42336E6A6EE3B0");
			feiyangMap.put("animaxktt", "53357A52616B5A387633724D42336E6AB61EB1");
			feiyangMap.put("comedyhd", "53357A52616B5A387633726B42336E6A535539");
			feiyangMap.put("sbsplus", "53357A52616B5A3876336E4E42336E6AF02E26");
			feiyangMap.put("tooniversekids", "53357A52616B5A3876336E7342336E6A5637DC");
			feiyangMap.put("storyonhd", "53357A52616B5A3876336E4D42336E6A81D1E7");
			feiyangMap.put("jtbc", "53357A52616B5A3876336E3242336E6A24BE47");
			feiyangMap.put("kbswhd", "53357A52616B5A3876336E6A42336E6A4D7C67");
			feiyangMap.put("kbsdrama", "53357A52616B5A3876336E6942336E6A8A179F");
			feiyangMap.put("bbc", "53357A52616B5A4D6279423842336E6A7F058E");
			feiyangMap.put("hbosd", "53357A52616B5A386232564D42336E6A2F19D8");
			feiyangMap.put("csws", "53357A52616B5A386232567342336E6A499C10");
			feiyangMap.put("bbc", "53357A52616B5A4D6279424F42336E6A28C2AB");
			feiyangMap.put("tjwy", "53357A52616B5A4D6279727342336E6AF91900");
			feiyangMap.put("channelone", "53357A52616B5A3876336E4F42336E6A35CA6F");
			feiyangMap.put("axnhg", "53357A52616B5A387633726A42336E6A05783B");
		}
	}

	/**
	 * Like array2String but accepts any objects through String.valueOf, so a null element is
	 * written as "null"; an empty array gives "".
	 */
	public static String join(Object[] array, String separator) {
		StringBuffer result = new StringBuffer();
		int size = array.length;
		for (int i = 0; i < size; i++) {
			result.append(String.valueOf(array[i]));
			if (i < (size - 1)) {
				result.append(separator);
			}
		}

		return result.toString();
	}

	/**
	 * Prefers the "ipad" field over "iphone" and returns null when neither exists. If urlToString
	 * gave "" after a network failure, new JSONObject throws, and parseProxyUrl falls back.
	 */
	private String parseCntvAndroid(Context context, String code)
			throws Exception {
		String url = String.format("http://vdn.apps.cntv.cn/api/getLiveUrlCommonApi.do?channel=pa://%s&type=iphone", code);
		JSONObject json = new JSONObject(urlToString(url));
		String result = null;
		if (json.has("ipad")) {
			result = json.getString("ipad");
		} else if (json.has("iphone")) {
			result = json.getString("iphone");
		}
		
		return result;
	}

	/**
	 * A resource missing from feiyangMap gives a null code, which String.format writes into the
	 * URL as "null".
	 */
	private String parseFeiyang(Context context, String resource)
			throws Exception {
		String code = feiyangMap.get(resource);
		String pUrl = "http://url.52itv.cn/live/%s.flv?k=YOUR_ACCESS_KEY";
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(String.format(pUrl, code));
		httpGet.addHeader("User-Agent", "GGwlPlayer/QQ100000000");
		// Sets the same no-redirect parameter that createHttpClient already set, this time by its
		// parameter name.
		httpClient.getParams().setParameter("http.protocol.handle-redirects",
				false);
		HttpResponse response = httpClient.execute(httpGet);
		// Only a 302 is accepted, and the first VstLiveURL header is returned. Any other status
		// throws, and a 302 without that header throws ArrayIndexOutOfBoundsException;
		// parseProxyUrl catches both.
		if (response.getStatusLine().getStatusCode() == 302) {
			return response.getHeaders("VstLiveURL")[0].getValue();
        } else {
        	throw new RuntimeException("response.getStatusLine().getStatusCode() != 302");
        }
	}

	/**
	 * Takes the url attribute of the first media element in the XML reply, then rewrites the path
	 * segment at index 5 of that address before returning it.
	 */
	private String parseImgo(Context context, String resource) throws Exception {
		String url = "http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&UserId=mgtvmac001122334455&BussId=4000004&VideoId="
				+ resource
				+ "&VideoType=1&MediaAssetsId=TimeShift&CategoryId=1000009&VideoIndex=0&Token=YOUR_TOKEN&UserAgent=nn_player%2Fstd%2F1.0.0&Version=3.2.92.10.2.HMD.17.0_Release&ExData=terminal%3Dexample_terminal&UserId=mgt00-11-22-33-44-55&Mac=00-11-22-33-44-55&NetId=051201501219994";
		String preUrl = urlToString(url);
		// Writes the raw reply to standard output.
		System.out.println(preUrl);

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(preUrl));
		int eventType = parser.getEventType();
		String playPage = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				if ("media".equals(parser.getName())) {
					playPage = parser.getAttributeValue(null, "url");
				}
			}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}

			eventType = parser.next();
			if (playPage != null) {
				break;
			}
		}
		
		// If no media element was found, playPage is still null and split throws a
		// NullPointerException, which parseProxyUrl turns into the fallback URL.
		String[] segs = playPage.split("/");

		// Rewrite the day and begin time encoded in the sixth path segment
		String oldSeg = segs[5];
		// Commas are removed so that only the encoded text goes to the Base64 decoder.
		oldSeg = oldSeg.replace(",", "");
		byte[] decodeByte = Base64.decode(oldSeg, Base64.DEFAULT);
		String oldStr = new String(decodeByte);
		// The time used is two minutes before now: at 10:05:00 the new nn_begin value is 100300,
		// and nn_day gets the same moment in yyyyMMdd form.
		Date date = new Date(System.currentTimeMillis() - 1000 * 60 * 2);
		// Only the digit runs after nn_day= and nn_begin= change; the rest of the decoded text
		// stays as it was.
		String newStr = oldStr.replaceAll("nn_day=\\d+",
				"nn_day="
						+ new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
								.format(date)).replaceAll(
				"nn_begin=\\d+",
				"nn_begin="
						+ new SimpleDateFormat("HHmmss", Locale.CHINA)
								.format(date));
		// NO_WRAP keeps line breaks out of the output, and the padding '=' signs are stripped on
		// the next line.
		byte[] encodeByte = Base64.encode(newStr.getBytes(), Base64.NO_WRAP);
		// Each run of word characters in the original segment is replaced by the new encoding, so
		// "abc,def" becomes "X,X" where X is that encoding, and the commas survive.
		String newSeg = segs[5].replaceAll("\\w+",
				new String(encodeByte).replace("=", ""));
		segs[5] = newSeg;
		return array2String(segs, "/");
	}
	
	/**
	 * Always returns null, so parseProxyUrl uses the access-token URL for this server.
	 */
	private String parsePptvIpad(Context context, String resource) throws Exception {
		return null;
	}
	
	/**
	 * The payload is cut into pairs on '&' and then on '='. A resource that contains either
	 * character changes that split, and a piece with no '=' throws ArrayIndexOutOfBoundsException.
	 */
	private String parseIqiluAndroid(Context context, String resource) throws Exception {
		String payload = "cls=LiveVideo_view&programType=liveVideo&liveVideoId=" + resource + "&virtualId=YOUR_VIRTUAL_ID&platformRecordId=25705913&customerId=YOUR_CUSTOMER_ID&version=android-v2.0&product=1&terminal=1&os_type=android";
		HttpClient httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost("http://mbp.allook.cn/ajax/DealRequest.do?Thu%20Apr%2017%202014%2016:38:41%20GMT+0800%20(CST)");
		try {
			httpPost.addHeader("User-Agent", UA);
			httpPost.addHeader("X-Requested-With", "com.sdwlt.sdmtv");
			httpPost.addHeader("Origin", "file://");
			// Gzip is requested here, so a compressed reply is possible, and the branch below
			// unwraps it itself.
			httpPost.addHeader("Accept-Encoding", "gzip,deflate");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String[] split = payload.split("&");
			for (int i = 0; i < split.length; i++) {
				String[] split2 = split[i].split("=");
				nvps.add(new BasicNameValuePair(split2[0], split2[1]));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				Header encoding = entity.getContentEncoding();
				if (encoding != null && encoding.getValue().toLowerCase(Locale.US).contains("gzip")) {
					// A length of -1 means unknown. The content type is copied so that
					// EntityUtils.toString can still read the charset from it.
					InputStreamEntity plain = new InputStreamEntity(new GZIPInputStream(entity.getContent()), -1);
					plain.setContentType(entity.getContentType());
					entity = plain;
				}
				return getIqiluPlayUrlByXml(EntityUtils
						.toString(entity));
			} else {
				 throw new RuntimeException("httpResponse.getStatusLine().getStatusCode() != 200");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Performs a GET with HttpURLConnection and returns the body as one line. Any failure is
	 * printed and "" is returned instead of an exception, and the connection is closed even when
	 * reading throws.
	 */
	private String urlToString(String url) {
		String result = "";
		try {
			URL tagUrl = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) tagUrl.openConnection();
			try {
				InputStream in = new BufferedInputStream(urlConn.getInputStream());
				result = getStringFromInputStream(in);
			} finally {
				urlConn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns the MD5 of the platform-default-charset bytes of s as 32 lowercase hex digits, or
	 * null if hashing fails.
	 */
	public String md5(String s) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();

			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is widened to int with sign extension, and & 0xf keeps just the high
				// nibble: 0xA3 gives 'a' here and '3' on the next line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String parseProxyUrl(JSONObject proxyInfo) {
		if (proxyInfo == null) {
			return null;
		}

		String result = null;
		String newUrl = null;
		try {
			// optString gives "" for a missing key, so the length check below covers an absent
			// url.
			String originUrl = proxyInfo.optString("url");
			Object objContext = proxyInfo.opt("context");
			if (originUrl == null || originUrl.length() == 0
					|| !(objContext instanceof Context)
					|| originUrl.contains("TOGICP2P://")) {
				return null;
			}

			if (originUrl.contains("?")) {
				newUrl = originUrl + "&access_token=";
			} else {
				newUrl = originUrl + "?access_token=";
			}

			newUrl += proxyInfo.optString("access_token");
			
			URI uri = new URI(originUrl);
			// A path such as "/live/feiyang/cctv1" splits into {"", "live", "feiyang", "cctv1"},
			// so the server is paths[2] and the code is paths[3].
			String[] paths = uri.getPath().split("/");
			String channel = null;
			Context context = (Context) objContext;
			
			// paths[1] is read only when the host matches. A shorter path on that host throws, and
			// the catch below returns the fallback.
			if ("live.example".equalsIgnoreCase(uri.getHost()) && "live".equalsIgnoreCase(paths[1])) {
				String server = paths[2];
				String code = paths[3];
				
				if (IMGO_TV.equalsIgnoreCase(server)) {
					channel = parseImgo(context, code);
				} else if (FEIYANG.equalsIgnoreCase(server)) {
					channel = parseFeiyang(context, code);
				} else if (PPTV_IPAD.equalsIgnoreCase(server)) {
					channel = parsePptvIpad(context, code);
				} else if (CNTV_ANDROID.equalsIgnoreCase(server)) {
					channel = parseCntvAndroid(context, code);
				} else if (IQILU_ANDROID.equalsIgnoreCase(server)) {
					channel = parseIqiluAndroid(context, code);
				}
			}
			// An unmatched host or server name leaves channel null, which leads to the fallback
			// below.
			result = channel;
			
			if (result == null || result.length() <= 0) {
				result = newUrl;
			}
		} catch (Exception e) {
			result = newUrl;
			e.printStackTrace();
		}
		
		return result;
	}
}
