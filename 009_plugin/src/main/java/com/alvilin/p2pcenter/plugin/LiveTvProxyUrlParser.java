package com.alvilin.p2pcenter.plugin;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import com.alvilin.p2pcenter.LiveTvUrlParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class LiveTvProxyUrlParser extends LiveTvUrlParser {

	private static final String LETV_IPAD2 = "letv_ipad2";
	private static final String FENGYUN = "fengyun";
	private static final String LETV_IPAD = "letv_ipad";
	private static final String PPTV_IPAD = "pptv_ipad";
	private static final String CNTV_ANDROID2 = "cntv_android2";
	private static final String CNTV_ANDROID = "cntv_android";
	private static final String IQILU_ANDROID = "iqilu_android";
	private static final String FEIYANG = "feiyang";
	private static final String IMGO_TV = "imgo_tv";
	private static final String VST = "52itv";

	/**
	 * Built once per class load and shared by every instance. The result is the fixed prefix plus
	 * the first 8 hex chars of an MD5 of a random double, so 32 chars in total.
	 */
	static String virtualId = "000000007c809a8c00000146"+md5(String.valueOf(Math.random())).substring(0, 8);
	private static final String UA = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";
	private Map<String, String> feiyangMap;
	private String hdToken;
	boolean iqiluFlag = false;

	public LiveTvProxyUrlParser() {
		initFeiyangMap();
	}

	/**
	 * Joins with the separator between elements, so {"a","b"} with "/" gives "a/b". A null or
	 * empty array gives "".
	 */
	private String array2String(String[] array,String str) {
		if (array == null || array.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if(i < array.length-1){
				sb.append(array[i]).append(str);
			}else{
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Each &-separated pair must contain '=' or index[1] throws. In "a=b=c" only "b" is sent.
	 * Values are form-encoded as UTF-8 here, so content must not be pre-encoded.
	 */
	private HttpPost buildIqiluPost(String content) throws UnsupportedEncodingException{
		HttpPost httpPost = new HttpPost("http://mbp.allook.cn/ajax/DealRequest.do");
		httpPost.addHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.2.2; U30GT 2 Build/JDQ39)");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] arr = content.split("&");
		for (int i = 0; i < arr.length; i++) {
			String[] index = arr[i].split("=");
			params.add(new BasicNameValuePair(index[0],index[1]));
		}
		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params,"UTF-8");
		httpPost.setEntity(urlEncodedFormEntity);
		return httpPost;
	}
	/**
	 * A new client is built on each call. Only plain http on port 80 is registered, so https URLs
	 * cannot be executed. Redirects are off so a 302 Location header can be read.
	 */
	private static final DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		Scheme scheme = new Scheme("http", sf, 80);
		schemeRegistry.register(scheme);
		final HttpParams params = createHttpParams();
		HttpClientParams.setRedirecting(params, false);
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}

	private static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 10*1000 ms, 10 seconds, for both the connect and the read timeout.
		HttpConnectionParams.setConnectionTimeout(params, 10*1000);
		HttpConnectionParams.setSoTimeout(params, 10*1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	/**
	 * HD is preferred, with SD as the fallback. A missing tag is caught and yields null.
	 */
	private String getIqiluPlayUrlByXml(String xml){
		String playUrl = null;		
		try{
			playUrl = getPartString(xml, "<HDUrl>", "</HDUrl>");
			if(playUrl==null || playUrl.length()==0){
				playUrl = getPartString(xml, "<SDUrl>", "</SDUrl>");
			}
		}catch(Exception e){
			System.out.println(xml);
			e.printStackTrace();
		}
		return playUrl;
	}

	/**
	 * Returns the text between the first start and the first end. For "<a>x</a>" with "<a>" and
	 * "</a>" it returns "x". A missing end gives -1 and substring throws.
	 */
	private String getPartString(String str, String start, String end) {
		return str.substring(
				str.indexOf(start) + start.length(), str.indexOf(end));
	}

	/**
	 * Follows at most one hop and only on 302. Any other status returns the input URL unchanged. A
	 * Location containing "youku" throws instead of being returned.
	 */
	private String getRedirectUrl(String url) throws IOException,
	ClientProtocolException {
		HttpClient httpclient = createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpclient.getParams().setParameter("http.protocol.handle-redirects",
				false);
		HttpResponse response = httpclient.execute(httpGet);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY){
			String location = response.getHeaders("location")[0]
					.getValue();
			url = location;
			if(location.indexOf("youku") != -1){
				throw new RuntimeException("redirect to youku!");
			}
		}
		return url;
	}

	/**
	 * Lines are joined without their terminators. Any read error yields "". available() only sizes
	 * the buffer.
	 */
	private static final String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = null;
		String line = null;
		String body;
		try {
			sb = new StringBuilder(is.available());
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			body = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			body = "";
		} finally {
			try {
				is.close();
				br.close();
			} catch (Exception e) {
			}
		}

		return body;
	}

	private synchronized void initFeiyangMap() {
		if (feiyangMap == null) {
			feiyangMap = new HashMap<String,String>();
		}
	}

	private void iqiluPost(HttpClient httpClient,String content) throws UnsupportedEncodingException{
		HttpPost httpPost = buildIqiluPost(content);
		try{
			httpPost.addHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.2.2; U30GT 2 Build/JDQ39)");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RuntimeException(
						"httpResponse.getStatusLine().getStatusCode() != 200");
			}
			String result = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("registerIqiluVirtualId"+result);
			iqiluFlag = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * null elements print as "null". A null array throws.
	 */
	public static String join(Object[] args, String delimiter) {
		StringBuffer sBuffer = new StringBuffer();
		int len = args.length;
		for (int i = 0; i < len; i++) {
			sBuffer.append(String.valueOf(args[i]));
			if (i < len - 1) {
				sBuffer.append(delimiter);
			}
		}
		return sBuffer.toString();
	}

	public static void main(String[] args) throws Exception {
		long bf = System.currentTimeMillis();
		LiveTvProxyUrlParser parser = new LiveTvProxyUrlParser();
		JSONObject jsonObject = new JSONObject("{\"url\":\"http://live.tvhost.example/live/iqilu_android/69\"}");
		System.out.println(parser.parseProxyUrl(jsonObject));
		System.out.println((System.currentTimeMillis()-bf)+"ms");
	}

	/**
	 * Lowercase hex, 32 chars, using the platform default charset. The & 0xf masks drop sign
	 * extension, so byte 0xA5 becomes "a5".
	 */
	public static String md5(String s){
		char hexDigits[] = {
				'0','1','2','3','4','5','6','7','8','9',
				'a','b','c','d','e','f'};
		try {
			byte[] strTemp = s.getBytes();
			java.security.MessageDigest mdTemp = java.security.MessageDigest
					.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String parseCntvAndroid(Context context,String id) throws Exception{
		String jsonStr = urlToString(String.format("http://vdn.apps.cntv.cn/api/getLiveUrlCommonApi.do?channel=pa://%s&type=iphone",id));
		JSONObject jsonObject = new JSONObject(jsonStr);
		String playUrl = null;
		// "ipad" wins over "iphone". The method returns null if neither key is present.
		if(jsonObject.has("ipad")){
			playUrl = jsonObject.getString("ipad");
		}else if(jsonObject.has("iphone")){
			playUrl = jsonObject.getString("iphone");
		}
		return playUrl;
	}

	/**
	 * id must look like "playId-key", or [1] throws. Each top-level value is searched for key.
	 * Values that are not objects throw inside the loop and are skipped.
	 */
	private String parseCntvIpad(Context context,String id) throws Exception{
		String playId = id.split("-")[0];
		String id2 = id.split("-")[1];
		String jsonStr = urlToString(String.format("http://vdn.apps.cntv.cn/api2/live.do?channel=pa://%s&type=ipad",playId));
		JSONObject jsonObject = new JSONObject(jsonStr);
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try{
				JSONObject temp = jsonObject.getJSONObject(key);
				if(temp.has(id2)){
					return temp.getString(id2);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	private String parseFeiyang(Context context,String id) throws Exception{
		HttpClient httpClient = createHttpClient();
		// The id is looked up in feiyangMap. Only a 302 reply is accepted. The play URL is read
		// from the VstLiveURL header, and a missing header throws.
		HttpGet httpGet = new HttpGet(String.format("http://url.52itv.cn/live/%s.flv?k=YOUR_FEIYANG_KEY",feiyangMap.get(id)));
		httpGet.addHeader("User-Agent", "GGwlPlayer/QQ123456789");
		httpClient.getParams().setParameter("http.protocol.handle-redirects",false);
		HttpResponse response = httpClient.execute(httpGet);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY) {
			throw new RuntimeException(
					"response.getStatusLine().getStatusCode() != 302");
		}
		String playUrl = response.getHeaders("VstLiveURL")[0].getValue();
		return playUrl;
	}

	private String parseFengyun(Context context,String id) throws Exception{
		String htmlStr = urlToString(String.format("http://m.fengyunzhibo.com/tv/%s.htm",id));
		String playUrl = getPartString(htmlStr, "src='", "' id=\"html5-player");
		return playUrl;
	}

	/**
	 * Asks the imgo interface for a play URL, then rewrites the time-shift start inside its
	 * encoded path segment. If no <media> tag with a url attribute is found, playUrl stays null
	 * and the split throws, so the caller returns "error".
	 */
	private String parseImgo(Context context,String id) throws Exception{
		String xml = urlToString("http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&UserId=mgtvmac0066BA00E52E&BussId=4000004&VideoId="+id+"&VideoType=1&MediaAssetsId=TimeShift&CategoryId=1000009&VideoIndex=0&Token=YOUR_IMGO_TOKEN&UserAgent=nn_player%2Fstd%2F1.0.0&Version=3.2.92.10.2.HMD.17.0_Release&ExData=terminal%3D%E6%B7%B1%E5%9C%B3%E5%B8%82%E5%BC%80%E5%8D%9A%E5%B0%94%E7%A7%91%E6%8A%80%E6%9C%89%E9%99%90%E5%85%AC%E5%8F%B8&UserId=mgt00-66-B8-00-5F-18&Mac=00-66-B8-00-5F-18&NetId=051201501219994");
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		String playUrl = null;
		// Stops at the first <media> start tag that has a url attribute. Later tags are never
		// read.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("media".equals(pullParser.getName())) {
					playUrl = pullParser.getAttributeValue(null, "url");
				}
				break;
			}
			event = pullParser.next();
			if(playUrl != null){
				break;
			}
		}
		String[] tmp = playUrl.split("/");
		// Commas are removed before decoding the Base64 segment.
		String keep = new String(Base64.decode(tmp[5].replace(",", ""),Base64.DEFAULT));
		SimpleDateFormat dayF = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
		SimpleDateFormat hmsF = new SimpleDateFormat("HHmmss",Locale.CHINA);
		Date date = new Date(System.currentTimeMillis()-2*60*1000);//提前2分钟
		// Only digits after nn_day= and nn_begin= are replaced. If a key is absent, the decoded
		// text passes through unchanged.
		keep = keep.replaceAll("nn_day=\\d+", "nn_day="+dayF.format(date));
		keep = keep.replaceAll("nn_begin=\\d+", "nn_begin="+hmsF.format(date));
		// NO_WRAP keeps the result on one line. Padding '=' is removed to match the shape of the
		// incoming segment.
		String str = Base64.encodeToString(keep.getBytes(), Base64.NO_WRAP).replace("=", "");
		// Every run of word characters in the segment becomes the new string. A segment without
		// separators is replaced whole.
		tmp[5] = tmp[5].replaceAll("\\w+", str);
		String token = array2String(tmp,"/");
		return token;
	}

	/**
	 * Registration runs only while iqiluFlag is false. iqiluPost sets it after any 200 reply, so
	 * later calls on this instance skip registration and the 1 s wait.
	 */
	private String parseIqiluAndroid(Context context,String id) throws Exception{
		HttpClient httpClient = createHttpClient();
		if(!iqiluFlag){
			registerIqiluVirtualId(httpClient,virtualId);
			Thread.sleep(1000);
		}
		HttpPost httpPost = buildIqiluPost(
				String.format("product=1&visitValue=%s&customerId=-1&cls=CustomerVisit_add02&terminal=1&channelId=%s" +
						"&is_plus_pv=false&platformRecordId=1&virtualId=%s&version=android-v3.8&os_type=android&visitType=liveVideo",
						id,id,virtualId));
		String result;
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RuntimeException(
						"httpResponse.getStatusLine().getStatusCode() != 200");
			}
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return getIqiluPlayUrlByXml(result);
	}

	private String parseLetvIpad(Context context,String id) throws Exception{
		String htmlStr = urlToString(String.format("http://203.0.113.14/proxy/letv/%s.xml", id));
		String playUrl = getPartString(htmlStr, "<location><![CDATA[", "]]></location>");
		return playUrl;
	}

	private String parseLetvIpad2(Context context,String id) throws Exception{
		// Fetched once per instance. A failed fetch caches "" (not null), so the key is not
		// requested again.
		if(hdToken == null)	hdToken = urlToString("http://live.tvhost.example/key/letv_ipad2");
		String playUrl = getRedirectUrl(String.format("http://live.hdpfans.com/stream88/%s.m3u8/%s", id,hdToken));
		return playUrl;
	}

	/**
	 * Always null, so parseProxyUrl answers with tokenUrl for this type.
	 */
	private String parsePptvIpad(Context context,String id) throws Exception{
		return null;
	}

	private String parseVST(Context context,String url) throws Exception{
		return getRedirectUrl(url);
	}

	/**
	 * Two registration posts, 300 ms apart. dayTime is today's date in the default time zone, for
	 * example "2014-06-01".
	 */
	private void registerIqiluVirtualId(HttpClient httpclient,String vid) throws UnsupportedEncodingException{
		iqiluPost(httpclient, "product=1&customerId=-1&cls=LiveVideo_view&terminal=1&liveVideoId=113&platformRecordId=1&programType=liveVideo&virtualId="+vid+"&version=android-v3.8&os_type=android");
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iqiluPost(httpclient, "product=1&customerId=-1&cls=Broadcast_list&terminal=1&liveVideoId=113&platformRecordId=1&programType=liveVideo&virtualId="+vid+"&version=android-v3.8&os_type=android&dayTime="+new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/**
	 * Returns "" on any failure, never null. disconnect runs even when reading fails.
	 */
	private String urlToString(String urlString){
		try {
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			try {
				return getStringFromInputStream(new BufferedInputStream(httpURLConnection.getInputStream()));
			} finally {
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String parseProxyUrl(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		String playUrl = null;
		try {
			String url = jsonObject.optString("url");
			Object context = jsonObject.opt("context");
			if (url == null || url.length() == 0 || url.contains("TOGICP2P://")) {
				return null;
			}
			// fallback address returned when no play url could be resolved
			String tokenUrl;
			if (url.contains("?")) {
				tokenUrl = url + ("&access_token=" + jsonObject.optString("access_token"));
			} else {
				tokenUrl = url + ("?access_token=" + jsonObject.optString("access_token"));
			}
			URI uri = new URI(url);
			// "/live/type/id" splits to ["", "live", type, id]. A shorter path throws and yields
			// "error".
			String[] path = uri.getPath().split("/");
			if (!"live.tvhost.example".equalsIgnoreCase(uri.getHost())
					|| !"live".equalsIgnoreCase(path[1])) {
				// The VST resolver is tried only for URLs outside the live host's /live/ path.
				if(url.contains(VST)){
					playUrl = parseVST((Context)context,url);
				}
			} else {
				String type = path[2];
				String id = path[3];
				// type is matched ignoring case. An unknown type leaves playUrl null, so tokenUrl
				// is returned.
				if(IMGO_TV.equalsIgnoreCase(type)){
					playUrl = parseImgo((Context)context,id);
				}else if(FEIYANG.equalsIgnoreCase(type)){
					playUrl = parseFeiyang((Context)context,id);
				}else if(PPTV_IPAD.equalsIgnoreCase(type)){
					playUrl = parsePptvIpad((Context)context,id);
				}else if(CNTV_ANDROID.equalsIgnoreCase(type)){
					playUrl = parseCntvAndroid((Context)context,id);
				}else if(CNTV_ANDROID2.equalsIgnoreCase(type)){
					playUrl = parseCntvIpad((Context)context,id);
				}else if(IQILU_ANDROID.equalsIgnoreCase(type)){
					playUrl = parseIqiluAndroid((Context)context,id);
				}else if(FENGYUN.equalsIgnoreCase(type)){
					playUrl = parseFengyun((Context)context,id);
				}else if(LETV_IPAD.equalsIgnoreCase(type)){
					playUrl = parseLetvIpad((Context)context,id);
				}else if(LETV_IPAD2.equalsIgnoreCase(type)){
					playUrl = parseLetvIpad2((Context)context,id);
				}
			}
			if(playUrl != null && playUrl.length() > 0){
				return playUrl;
			}
			return tokenUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}
}
