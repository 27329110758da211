package com.alvilin.p2pcenter.plugin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.alvilin.p2pcenter.LiveTvUrlParser;
import com.alvilin.urlparser.util.StrUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.myvst.v2.deximpl.UrlParse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class LiveTvProxyUrlParser extends LiveTvUrlParser {

    private static final String UA = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";
    private static final String IPAD_UA = "Mozilla/5.0 (iPad; CPU OS 7_0_4 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) CriOS/32.0.1700.20 Mobile/11B554a Safari/9537.53";

    private static final String FENGYUN = "fengyun";
    private static final String PPTV_IPAD = "pptv_ipad";
    private static final String FEIYANG = "feiyang";
    private static final String IMGO_TV = "imgo_tv";
    private static final String PPTV_WEB = "pptv_web";
    private static final String CNTV_ANDROID = "cntv_android";
    private static final String CNTV_ANDROID2 = "cntv_android2";
    private static final String IQILU_IPAD = "iqilu_ipad";
    private static final String IQILU_ANDROID = "iqilu_android";
    private static final String LETV_IPAD = "letv_ipad";
    private static final String LETV_IPAD2 = "letv_ipad2";
    private static final String LETV_IPAD3 = "letv_ipad3";
    private static final String LETV_IPAD4 = "letv_ipad4";

    private static final String VST = "52itv";

    public LiveTvProxyUrlParser() {
        initFeiyangMap();
    }

    private Map<String, String> feiyangMap;

    private synchronized void initFeiyangMap() {
        if (feiyangMap == null) {
            feiyangMap = new HashMap<String, String>();
            feiyangMap.put("hnws", "6F4131445447664B6F32374D6279656A627DB6");
            feiyangMap.put("jsws", "6E4E444D5379445270435332848F4D");
            feiyangMap.put("fhzw", "6F4131445447664B6F32374D6279426A06903D");
            feiyangMap.put("fhzx", "6F4131445447664B6F32374D6279426B7710AA");
            feiyangMap.put("zjqj", "6E4E444D5379445270436649EE69DC");
            feiyangMap.put("zjjs", "6E4E444D5379445270414432301318");
            feiyangMap.put("zjkj", "6E4E444D5379445270414A490B4520");
            feiyangMap.put("zjys", "6E4E444D53794452704330321BFA2F");
            feiyangMap.put("zj6", "6E4E444D5379445270414273BFC757");
            feiyangMap.put("zjgg", "6E4E444D53794452704153434D8C5B");
            feiyangMap.put("zjse", "6E4E444D5379445270437630F54F6A");
            feiyangMap.put("zjgj", "6E4E444D5379445270415349221E83");
            feiyangMap.put("smsd", "6E4E444D537944527043764A72737251399ACD");
            feiyangMap.put("lxsj", "6E4E444D5379445270416A4F727337517A24BA");
            feiyangMap.put("zgjy1", "6F4131445447664B6F32374D624556734A5F75 ");
            feiyangMap.put("kkse", "6F4131445447664B6F32374D62457A73C36230");
            feiyangMap.put("gxds", "6F4E594D53793732C2B6C6");
            feiyangMap.put("gxgg", "6F4E594D537937380C467D");
            feiyangMap.put("gxgj", "6F4E594D5379374ED16D3C");
            feiyangMap.put("lsg", "6F4E594D5379374F389E56");
            feiyangMap.put("BBC", "6F4131445447664B6F32374D627942384C5335");
            feiyangMap.put("tjxw", "6F4131445447664B6F32374D6279516A67DB54");
            feiyangMap.put("tjwy", "6F4131445447664B6F32374D62797273A71B2F");
            feiyangMap.put("tjys", "6F4131445447664B6F32374D627951691A4C23");
            feiyangMap.put("tjds", "6F4131445447664B6F32374D6279624EF9C530");
            feiyangMap.put("tjty", "6F4131445447664B6F32374D62457A508C736B");
            feiyangMap.put("tjse", "6F4131445447664B6F32374D62457A4F418D68");
            feiyangMap.put("tvb8", "6F4131445447664B6F32374D6279424D6EE7C8");
            feiyangMap.put("mtv_music", "6F4131445447664B6F32374D62794C7307E759");
            feiyangMap.put("hyws", "6F4131445447664B6F32374D62794232BD5AFB");
            feiyangMap.put("csws", "6F4131445447664B6F3237386232567308B00C");
            feiyangMap.put("discover", "6F4131445447664B6F323738763372329F18FC");
            feiyangMap.put("tooniverse_kids", "6F4131445447664B6F32373876336E7374C22D");
            feiyangMap.put("channel_one", "6F4131445447664B6F32373876336E4F2FA6A4");
            feiyangMap.put("storyon_hd", "6F4131445447664B6F32373876336E4D0AA7FC");
            feiyangMap.put("kbsw_hd", "6F4131445447664B6F32373876336E6A93EBEA");
            feiyangMap.put("comedy_hd", "6F4131445447664B6F3237387633726B137FC2");
            feiyangMap.put("arirang_tv", "6F4131445447664B6F32374D62794C6ADECF24");
            feiyangMap.put("sbs_plus", "6F4131445447664B6F32373876336E4E1B2805");
            feiyangMap.put("kbs_drama", "6F4131445447664B6F32373876336E69418819");
            feiyangMap.put("sbs", "6F4131445447664B6F323738763356381BA107");
            feiyangMap.put("kbs1", "6F4131445447664B6F32373876335669457168");
            feiyangMap.put("kbs2", "6F4131445447664B6F3237387633566A8D4644");
            feiyangMap.put("jtbc", "6F4131445447664B6F32373876336E329F0678");
            feiyangMap.put("ytn_science", "6F4131445447664B6F3237387633724E753989");
            feiyangMap.put("ytn_world", "6F4131445447664B6F32374D62794C6B18B307");
            feiyangMap.put("nhk_world", "6F4131445447664B6F32374D62794C4D4EB59A");
            feiyangMap.put("abc", "6F4131445447664B6F32374D62794C383FE245");
        }
    }

    private List<String> banUrls = Arrays.asList("youku.com", "sohu.com", "tudou.com", "qq.com", "56.com", "error");

    @Override
    public String parseProxyUrl(JSONObject config) {
        String play_url = null;
        if(config == null) return null;
        try {
            String url = config.optString("url");
            Object context = config.opt("context"); // type Context
            if (url == null || url.length() == 0) return null;

            if (url.contains("TOGICP2P://") || url.startsWith("letv") ||
                    url.startsWith("pplive") || url.startsWith("p2p")) {
                return null;
            }

            String token = config.optString("access_token");
            String token_url = url.contains("?") ? (url + "&access_token=" + token) : (url + "?access_token=" + token);

            URI uri = new URI(url);
            String path = uri.getPath();
            String[] parts = path.split("/");

            if ("live.vendor.example".equalsIgnoreCase(uri.getHost()) && "live".equalsIgnoreCase(parts[1])) {
                String params[] = url.split("/|\\?");
                String provider = params[4];
                String id = params[5];
                String channelName = parts[2];
                String channel = parts[3];
                if (IMGO_TV.equalsIgnoreCase(channelName)) {
                    play_url = null;
                } else if (FEIYANG.equalsIgnoreCase(channelName)) {
                    play_url = parseFeiyang((Context)context, channel);
                } else if (PPTV_IPAD.equalsIgnoreCase(channelName)) {
                    play_url = parsePptvIpad((Context) context, channel);

                } else if (CNTV_ANDROID.equalsIgnoreCase(channelName)) {
                    play_url = parseCntvAndroid((Context) context, channel);
                } else if (CNTV_ANDROID2.equalsIgnoreCase(channelName)) {
                    play_url = parseCntvIpad((Context) context, channel);
                } else if (IQILU_IPAD.equalsIgnoreCase(channelName)) {
                    play_url = parseIqiluIpad((Context) context, channel);
                } else if (IQILU_ANDROID.equalsIgnoreCase(channelName)) {
                    play_url = parseIqiluAndroid2(channel);
                } else if (FENGYUN.equalsIgnoreCase(channelName)) {
                    play_url = parseFengyun((Context) context, channel);
                } else if (LETV_IPAD.equalsIgnoreCase(channelName)) {
                    play_url = parseLetvIpad((Context) context, channel);
                } else if (LETV_IPAD2.equalsIgnoreCase(channelName)) {
                    play_url = parseLetvIpad2(token_url, channel);
                } else if (LETV_IPAD3.equalsIgnoreCase(channelName)) {
                    play_url = parseLetvIpad3(token_url, channel, token);
                } else if (LETV_IPAD4.equalsIgnoreCase(channelName)) {
                    play_url = parseLetvIpad4(token_url, channel, token);
                } else if ("cditv".equalsIgnoreCase(channelName)) {
                    play_url = parseCditv(channel);
                } else {
                    if ("cbg".equalsIgnoreCase(provider)) {
                        play_url = parseChongqinCbg(id);
                    } else if ("yunnan".equalsIgnoreCase(provider)) {
                        play_url = parseYunnan(id);
                    } else if ("changzhou".equalsIgnoreCase(provider)) {
                        play_url = parseChangzhou(id);
                    } else if ("hangzhou".equalsIgnoreCase(provider)) {
                        play_url = parseHangzhou(id);
                    } else if ("ijinan".equalsIgnoreCase(provider)) {
                        play_url = parseIjinan(id);
                    } else if ("sohu".equalsIgnoreCase(provider)) {
                        play_url = parseSohu(id);
                    } else
                        play_url = null;
                }
            } else if (url.contains(VST)) {
                play_url = parseVST((Context) context, url);
            } else {
                play_url = null;
            }
            // fall back to the original url carrying the access token
            if (play_url == null || play_url.length() <= 0) {
                play_url = token_url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            play_url = "error";
        }
        return play_url;
    }

    private String parseSohu(String id) {
        try {
            String pageUrl = "http://live.tv.sohu.com/live/player_json.jhtml?lid=" + id + "&type=1&callback=liveCall141803";
            String page = IO.curl(pageUrl);
            String[] res = StrUtil.reFind("\"hls\":\"([^\"]+)", page);
            return res[1];
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private String parseIjinan(String id) {
        try{
            String pageUrl = "http://www.ijntv.cn/m2o/player/drm.php?url=http%3A%2F%2Fm3u8%2Eijntv%2Ecn%2F" +
                    id + "%2Fsd%2Flive%2Em3u8";
            String page = IO.curl(pageUrl);
            return page;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private String parseHangzhou(String id) {
        try{
            String pageUrl = "http://www.hoolo.tv/m2o/player/drm.php?cid=&refererurl=http%3A%2F%2Ftv%2Ehoolo%2Etv%2Fhzzh%2F&url=" +
                    "http%3A%2F%2Fstream%2Ehoolo%2Etv%2F" + id + "%2Fsd%2Flive%2Em3u8";
            String page = IO.curl(pageUrl);
            return page;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private String parseChangzhou(String id) {
        try{
            String pageUrl = "http://www.cztv.tv/m2o/player/drm.php?refererurl=http%3A%2F%2Fwww%2Ecztv%2Etv%2F" +
                    "itv%2Ffolder35%2F&url=http%3A%2F%2Flive11%2Ecztv%2Etv%2F" + id + "%2Fsd%2Flive%2Em3u8&cid=";
            String page = IO.curl(pageUrl);
            return page;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private String parseYunnan(String id) {
        try{
            String pageUrl = "http://14.204.84.51:88/ynapp/api?reqNo=9905";
            String page = IO.curl(pageUrl, "--data", "", "-A", "a4.2.2_v305#3.0.5_w672_h1280_d1.0_mc7574263b82faf5bcbf3dacc00bc8a35_pwe20mg_u140008");
            // the "live" field holds the stream base url
            JSONObject json = new JSONObject(page);

            String play_url = String.format("%s/live/%s/playlist.m3u8",
                    json.getString("live"),
                    id
            );
            return play_url;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private String parseChongqinCbg(String id) throws IOException, JSONException {
        String play_url = null;
        for (int index = 0; index < 3; index++) {
            try{
                long timestamp = System.currentTimeMillis();
                String apiUrl = String.format("http://app.cbg.cn/?app=activity&controller=wwsp&action=wap_m3u8_md5&jsoncallback=jsonp%d&m3u8=%s", timestamp, id);
                System.out.println("Got apiUrl: " + apiUrl);
                String page = urlToString(apiUrl);
                int start = page.indexOf( '(' );
                page = page.substring(start + 1);
                JSONObject json = new JSONObject(page);
                play_url = json.getString("url");
                break;

            }catch(Exception e){
                e.printStackTrace();
                play_url = null;
            }
        }
        return play_url;
    }

    private String parseCditv(String channel) throws IOException {
        String encodeChannel = URLEncoder.encode(channel, "utf-8");
        String url = !encodeChannel.startsWith("http://") ? String.format("http://www.cditv.cn/%s.html", encodeChannel) : encodeChannel;
        String html = urlToString(url);
        String targetHtml = html.substring(html.indexOf("<video"));
        return getRegularStr(targetHtml, "src=\"([^\"]+)\"");
    }

    private String parseFengyun(Context context, String channel) throws Exception {
        String url = String.format("http://m.fengyunzhibo.com/tv/%s.htm", channel);
        String html = urlToString(url);

        return getPartString(html, "src='", "' id=\"html5-player");
    }

    private String parseImgo(Context context, String videoId) throws Exception {

        String str = urlToString("http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&UserId=mgtvmac0066BA00E52E&BussId=4000004&VideoId=" + videoId + "&VideoType=1&MediaAssetsId=TimeShift&CategoryId=1000009&VideoIndex=0&Token=IMGO_TOKEN_PLACEHOLDER&UserAgent=nn_player%2Fstd%2F1.0.0&Version=3.2.92.10.2.HMD.17.0_Release&ExData=terminal%3D%E6%B7%B1%E5%9C%B3%E5%B8%82%E5%BC%80%E5%8D%9A%E5%B0%94%E7%A7%91%E6%8A%80%E6%9C%89%E9%99%90%E5%85%AC%E5%8F%B8&UserId=mgt00-66-B8-00-5F-18&Mac=00-66-B8-00-5F-18&NetId=051201501219994");
        XmlPullParser pparse = Xml.newPullParser();
        pparse.setInput(new StringReader(str));
        int eventType = pparse.getEventType();
        String url = null;
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_TAG:
                    String tagName = pparse.getName();
                    if("media".equals(tagName)){
                        url = pparse.getAttributeValue(null, "url");
                    }
                    break;
            }
            eventType = pparse.next();
            if(url != null)
                break;
        }
        String sp[] = url.split("/");
        byte[] h = Base64.decode(sp[5].replace(",", ""), Base64.DEFAULT);
        String ip = new String(h);
        Date d = new Date(System.currentTimeMillis() - 120000);
        ip = ip.replaceAll("nn_day=\\d+", "nn_day=" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(d));
        ip = ip.replaceAll("nn_begin=\\d+", "nn_begin=" + new SimpleDateFormat("HHmmss", Locale.CHINA).format(d));
        String m = Base64.encodeToString(ip.getBytes(), Base64.NO_WRAP).replace("=", "");
        sp[5] = sp[5].replaceAll("\\w+", m);
        return array2String(sp, "/");
    }

    private String parseFeiyang(Context context, String channel) throws Exception {
        HttpClient httpClient = createHttpClient();
        String keyurl = new String(Base64.decode("aHR0cDovL3VybC41Mml0di5jbi9saXZlLyVzLmZsdj8=", Base64.DEFAULT)) + urlToString("http://live.vendor.example/key/feiyang");
        keyurl = String.format(keyurl, feiyangMap.get(channel));
        HttpGet httpGet = new HttpGet(keyurl);
        httpGet.addHeader("User-Agent", "GGwlPlayer/QQ000000000");
        httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
        HttpResponse response = httpClient.execute(httpGet);

        System.out.println(httpGet.getURI());
        if (response.getStatusLine().getStatusCode() == 302) {
            String url = null;
            Header[] headers = response.getHeaders("location");
            url = headers[0].getValue();
            for (String host : banUrls) {
                if (url.indexOf(host) != -1) throw new RuntimeException("redirect to " + host);
            }
            return url;
        }

        throw new RuntimeException("response.getStatusLine().getStatusCode() != 302");
    }

    private String parseCntvAndroid(Context context, String channel) throws Exception {
        String url = String.format("http://vdn.apps.cntv.cn/api/getLiveUrlCommonApi.do?channel=pa://%s&type=iphone", channel);
        JSONObject json = new JSONObject(urlToString(url));
        String res = null;
        if (json.has("ipad")) {
            res = json.getString("ipad");
        } else if (json.has("iphone")) {
            res = json.getString("iphone");
        }
        return res;
    }

    private String parseCntvIpad(Context context, String channel) throws Exception {
        String id = channel.split("-")[0];
        String type = channel.split("-")[1];
        String url = String.format("http://vdn.apps.cntv.cn/api2/live.do?channel=pa://%s&type=ipad", id);
        JSONObject result = new JSONObject(urlToString(url));
        Iterator<String> it = result.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                JSONObject o = result.getJSONObject(k);
                if (o.has(type)) {
                    return o.getString(type);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return "error";
    }

    private String parseIqiluIpad(Context context, String channel) throws Exception {
        String host = "http://huodong.iqilu.com/active/video/clientnew/public_s/?c=" + channel;
        HttpGet get = new HttpGet(host);
        String referer = String.format("http://v.iqilu.com/live/%s/", channel);
        get.setHeader("Referer", referer);
        get.setHeader("User-Agent", "Mozilla/5.0 (iPad; CPU OS 7_0_4 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) CriOS/32.0.1700.20 Mobile/11B554a Safari/9537.53");
        String res = execHttpClient(get);
        String[] a = res.split("\\|");
        return String.format("http://m3u8.iqilu.com/live/%s.m3u8?st=%s&e=%s", iqiluMap.get(channel), a[15], a[17]);
    }

    private String execHttpClient(HttpUriRequest httpRequest) throws IOException {
        HttpClient client = createHttpClient();
        HttpResponse response = client.execute(httpRequest);
        if (response.getStatusLine().getStatusCode() == 200) {
            return EntityUtils.toString(response.getEntity());
        }
        throw new IOException("httpResponse.getStatusLine().getStatusCode() != 200");
    }

    private String qiluCurl(String query) throws IOException {
        URI uri = URI.create("http://mbp.allook.cn/ajax/MbpRequest.do?" + query);
        HttpGet get = new HttpGet(uri);
        get.addHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.2.2; Build/JDQ39)");
        return execHttpClient(get);
    }

    private String parseIqiluAndroid2(String channel) throws IOException {
        return parseIqiluAndroid2(channel, 3);
    }

    private String parseIqiluAndroid2(String channel, int retryNum) throws IOException {
        String query = null;
        query = String.format("product=1&visitValue=%s&customerId=-1&cls=CustomerVisit_add02&terminal=1&definition=hd&channelId=%s&viewLength=0&virtualId=%s&version=android-v4.2&os_type=android&visitType=liveVideo",
                channel,
                channel,
                virtualId);
        String res = null;
        try {
            res = qiluCurl(query);
            System.out.println(res);
            String playUrl = getIqiluPlayUrlByXml(res);
            if (playUrl != null) {
                return playUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("old virtualId: " + virtualId);
        try {
            String newVirtualId = IO.slurp("http://u.vendor.example/proxy/cache/get?key=qilu-virtualId");
            if (newVirtualId.length() != 0) virtualId = newVirtualId;
        } catch(Exception e) {
            e.printStackTrace();
        }
        System.out.println("new virtualId: " + virtualId);

        System.out.println("Oh, need registe again");
        query = String.format("product=1&customerId=-1&cls=LiveVideo_view&terminal=1&liveVideoId=%s&from=List&programType=liveVideo&virtualId=%s&version=android-v4.2&os_type=android", channel, virtualId);
        qiluCurl(query);
        query = String.format("product=1&customerId=-1&cls=Broadcast_list&terminal=1&liveVideoId=%s&programType=liveVideo&virtualId=%s&version=android-v4.2&os_type=android&dayTime=2014-10-31", channel, virtualId);
        qiluCurl(query);

        try {
            Thread.sleep(500);
        }catch(InterruptedException e){
            e.printStackTrace();
        }

        return retryNum > 1? parseIqiluAndroid2(channel, retryNum-1) : "error";
    }

    private String parseIqiluAndroid(Context context, String channel) throws Exception {
        HttpClient client = createHttpClient();
        if (!iqiluFlag) {
            registerIqiluVirtualId(client, virtualId);
            Thread.sleep(1000);
        }
        String query = String.format("product=1&visitValue=%s&customerId=-1&cls=CustomerVisit_add02&terminal=1&channelId=%s&viewLength=0&virtualId=%s&version=android-v4.2&os_type=android&visitType=liveVideo",
                                channel,
                                channel,
                                virtualId);
        System.out.println("queryStr: " + query);
        HttpPost httpPost = buildIqiluPost(query);
        HttpResponse response = null;
        String xml = null;
        try {
            response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                xml = EntityUtils.toString(response.getEntity());
            } else {
                throw new RuntimeException("httpResponse.getStatusLine().getStatusCode() != 200");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return getIqiluPlayUrlByXml(xml);
    }

    private HttpPost buildIqiluPost(String queryStr) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost("http://mbp.allook.cn/ajax/MbpRequest.do");
        httpPost.addHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; MI PAD MIUI/KXFCNBH9.0)");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String[] kvs = queryStr.split("&");
        for (int i = 0; i < kvs.length; i++) {
            String[] kv = kvs[i].split("=");
            nameValuePairs.add(new BasicNameValuePair(kv[0], kv[1]));
        }

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        httpPost.setEntity(entity);

        return httpPost;
    }

    private void registerIqiluVirtualId(HttpClient client, String virtualId) throws UnsupportedEncodingException {
        String query = String.format("product=1&customerId=-1&cls=Broadcast_list&terminal=1&liveVideoId=71&programType=liveVideo&virtualId=%s&version=android-v4.2&os_type=android", virtualId);
        this.iqiluPost(client, query);
        try {
            Thread.sleep(300);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        query = String.format("product=1&customerId=-1&cls=Broadcast_list&terminal=1&liveVideoId=71&programType=liveVideo&virtualId=%s&version=android-v4.2&os_type=android&dayTime=%s", virtualId, sdf.format(new Date()));
        this.iqiluPost(client, query);

    }

    private void iqiluPost(HttpClient client, String query) throws UnsupportedEncodingException {
        HttpPost httpPost = buildIqiluPost(query);
        try {
            httpPost.addHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.2.2; U30GT 2 Build/JDQ39)");
            HttpResponse response = client.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                String res = EntityUtils.toString(response.getEntity());
                System.out.println("registerIqiluVirtualId" + res);
                iqiluFlag = true;

            } else {
                throw new RuntimeException("httpResponse.getStatusLine().getStatusCode() != 200");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean iqiluFlag = false;

    Map<String, String> iqiluMap = new HashMap<String, String>() {{
        put("sdtv", "98/0");
        put("qlpd", "98/1");
        put("ggpd", "98/2");
        put("typd", "98/3");
        put("shpd", "99/2");
        put("zypd", "100/0");
        put("nkpd", "99/0");
        put("yspd", "99/3");
        put("sepd", "99/1");
        put("gjpd", "100/1");
        put("dspd", "107/6");
    }};

    private String virtualId = "8008adc4d71b2b417d864224fa73cc9c6adc";

    private String hdToken;

    private long timestamp = 0;
    private String letvIp = null;
    private String area = null;

    private String parseLetvIpad(Context context, String channel) throws Exception {
        String url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", channel);
        JSONObject json = new JSONObject(urlToString(url));
        JSONArray jl = json.getJSONArray("nodelist");
        String loc = jl.optJSONObject(new Random().nextInt(jl.length())).getString("location").replace(":443", "");
        return checkLetvUrl(channel, loc);
    }

    private String parseLetvIpad2(String url, String channel) throws Exception {
        String letv_url_temp = new String(Base64.decode("aHR0cDovL3VybC41Mml0di5jbi92bGl2ZS9sZXR2LyVzLm0zdTg=", Base64.DEFAULT));
        url = String.format(letv_url_temp, channel) + "?" + getRedirectUrl(url);
        String UA = new String(Base64.decode("R0d3bFBsYXllci9RUTI0Mzk0NDQ5Mw==", Base64.DEFAULT));
        Header header = new BasicHeader("User-Agent", UA);
        url = UrlParse.getUrl(url);
        return checkLetvUrl(channel, url);
    }

    private String convertString(String s) {
        StringBuilder os = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            os.append(charMappings(s.charAt(i)));
        }

        return os.toString();
    }

    private char charMappings(final char c) {
        char index = c;
        String from = "0AH1IJKLM9NOPQRS2TYZBabcd3eCfghUVWXi4jklmnDo5pqr6stuE7vwFx8Gyz";
        String dest = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for(int i=0; i<from.length(); i++) {
            if(from.charAt(i) == c) {
                index = dest.charAt(i);
                break;
            }
        }

        return index;
    }

    private String checkLetvUrl(String channel, String url) {
        for (String host : banUrls) {
            if (url.indexOf(host) != -1) throw new RuntimeException("redirect to " + host);
        }
        if(!url.contains(channel)){
            throw new RuntimeException("letv url is error!");
        }
        return url;
    }

    private String getRegularStr(String str, String regExp){
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(str);
        String rs = null;
        while(matcher.find()){
            rs = matcher.group(1);
        }
        return rs;
    }

    private String getLetvIp(String url, String stream_id) throws Exception {
        if(url!=null&&url.startsWith("http://live.gslb.letv.com/gslb")){
            Header header = new BasicHeader("User-Agent", "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");
            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader(header);
            String rs = execHttpClient(httpGet);
            if(rs!=null&&rs.contains("http://")){
                url = "http://"+getRegularStr(rs, "http://(.*?)\\]");
            }
        }else if(url!=null&&url.startsWith("http://127.0.0.1")&&url.contains("stream_id=")){
            String g3url = "http://g3.letv.cn/recommend?format=2&mode=1&size=1&tag=live&ext=m3u8&stream_id=" + stream_id;
            String rs = execHttpClient(new HttpGet(g3url));
            List<String[]> ips = new ArrayList<String[]>();
            Pattern pattern = Pattern.compile("http://(.*?)/.*?path=(.*?)]");
            Matcher matcher = pattern.matcher(rs);
            while(matcher.find()){
                ips.add(new String[] {matcher.group(1), matcher.group(2)});
            }
            String[] ip = ips.get((int)(ips.size()*Math.random()));
            url = url.replace("127.0.0.1", ip[0]).replace("0.0.0.0", ip[1]);
        }
        return url;
    }
    private String parseLetvIpad3Alter(String url, String channel, String token) throws Exception {
        String hdp_token = "http://live.vendor.example/proxy/cache/get?key=hdp&access_token="+token;
        hdp_token = IO.slurp(hdp_token);
        String hdp_url = String.format("http://live.hdpfans.com/mlive1/%s?key=%s&r=605", channel, hdp_token);
        String hdpfans = IO.slurp(hdp_url);
        String ltm = StrUtil.reOptFind("\"(ltm[^\"]+)\"", hdpfans)[1];
        String point = StrUtil.reOptFind("\"point\"=\"([^\"]+)\"", hdpfans)[1];
        System.out.println(hdpfans);

        String recommand = IO.slurp("http://g3.letv.cn/recommend?format=2");
        String baseUrl = StrUtil.reOptFind("\\[CDATA\\[([^\\]]+)\\]", recommand)[1];
        String ip = baseUrl.split("/")[2];

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse("http://g3.letv.cn/recommend?format=2");
        NodeList list = doc.getElementsByTagName("node");

        String desc = String.format("http://%s/m3u8/%s/desc.m3u8?stream_id=%s&%s&platid=10&tag=live&video_type=m3u8&path=%s&cips=127.0.0.1&ext=m3u8&sign=live_tv", ip, channel, channel, ltm, point);
        return desc;
    }

    private long ip2long(String ip){
        String[] rs = ip.split("[.]");
        long v = 0L;
        v += 16777216 * Long.parseLong(rs[0]);
        v += 65536 * Long.parseLong(rs[1]);
        v += 256 * Long.parseLong(rs[2]);
        v += Long.parseLong(rs[3]);
        return v;
    }

    private String parseLetvIpad3(String url, String channel, String token) throws Exception {
        String hdp_token = "http://live.vendor.example/proxy/cache/get?key=hdp&access_token="+token;
        hdp_token = IO.slurp(hdp_token);
        HttpGet httpGet = new HttpGet(String.format("http://g3com.cp21.ott.cibntv.net/r?format=1&stream_id=%s", channel));
        String rs = execHttpClient(httpGet);
        JSONObject json = new JSONObject(rs);
        JSONArray jl = json.getJSONArray("nodelist");
        JSONObject jo = (JSONObject)jl.get(0);
		String gone = String.valueOf(jo.get("gone"));
		String from = jo.getString("location");
		from = from.split("/")[2];
		long ip = ip2long(from);
		url = String.format("http://live.hdpfans.com/mlive2/%s?key=%s&qt=%s&ml=%s", channel, hdp_token, gone, ip);
        httpGet = new HttpGet(url);
        rs = execHttpClient(httpGet);
        url = getRegularStr(rs, "(http://.*?/m3u8/.*?sign=live_tv)");
        return checkLetvUrl(channel, url);
    }

    private String parseLetvIpad4(String url, String channel, String token) throws Exception {
        String n_url = "http://live.vendor.example/proxy/cache/get?key=letv_ipad4_" + channel + "&access_token=" + token;
        // the cache entry holds the url of the node list
        JSONObject json = new JSONObject(urlToString(urlToString(n_url)));
        JSONArray jl = json.getJSONArray("nodelist");
        String loc = jl.optJSONObject(new Random().nextInt(jl.length())).getString("location");
        return checkLetvUrl(channel, loc);
    }

    private boolean isIp(String ip) {
        if(ip == null)
            return false;
        return ip.matches(ipRegular);
    }
    private String ipRegular = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b(:443){0,1}";

    private String getRedirectUrl(String url) throws IOException, ClientProtocolException {
        HttpClient httpClient = createHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String result = null;
        httpClient.getParams().setParameter("http.protocol.handle-redirects",false);
        org.apache.http.HttpResponse response = httpClient.execute(httpGet);
        if(response.getStatusLine().getStatusCode() == 302) {
            Header[] headers = response.getHeaders("location");
            result = headers[0].getValue();
            for (String host : banUrls) {
                if (result.indexOf(host) != -1) throw new RuntimeException("redirect to " + host);
            }
        }  else {
            result = url;
        }
        return result;
    }

    private String getPartString(String input, String begin, String end) {
        return input.substring(input.indexOf(begin)+begin.length(), input.indexOf(end));
    }

    private String getIqiluPlayUrlByXml(String xml) {
        String HD = null;
        try {
            HD = getPartString(xml, "<HDUrl>", "</HDUrl>");
            if (HD == null || HD.length() == 0) {
                HD = getPartString(xml, "<SDUrl>", "</SDUrl>");

            }
        } catch (Exception e) {
            System.out.println(xml);
            e.printStackTrace();
            HD = null;
        }
        return HD;
    }

    private String parsePptvIpad(Context context, String channel) throws Exception {
        return null;
    }

    private String parseVST(Context context, String url) throws Exception {
        return getRedirectUrl(url);
    }

    private static String md5(String mi) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        String result = null;
        try{
            byte[] btInput = mi.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        }catch(Exception e){
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private String array2String(String[] strArr, String seperator) {
        if (strArr == null || strArr.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strArr.length; i++) {
            if (i < strArr.length - 1) {
                sb.append(strArr[i]).append(seperator);
            } else {
                sb.append(strArr[i]);
            }
        }
        return sb.toString();
    }

    private String urlToString(String url) {
        String result = "";
        URL Url;
        try {
            Url = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) Url.openConnection();
            try {
                urlConn.setConnectTimeout(4000);
                urlConn.setReadTimeout(4000);

                result = getStringFromInputStream(new BufferedInputStream(urlConn.getInputStream()));
            } finally {
                urlConn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;

    }



    //数组转换String
    private static String join(Object[] strArray, String seperator) {
        StringBuffer sb = new StringBuffer();

        for (int i= 0,len = strArray.length; i<len; i++) {
            sb.append(String.valueOf(strArray[i]));

            if (i < len-1) {
                sb.append(seperator);
            }
        }

        return sb.toString();
    }

    //设置httpclient的SO_TIMEOUT和CONNECTION_TIMEOUT
    private final static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 4000);
        HttpConnectionParams.setSoTimeout(params, 4000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    private final static DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", socketFactory, 80));
        HttpParams params = createHttpParams();
        HttpClientParams.setRedirecting(params, false);
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }


    private final static String getStringFromInputStream(InputStream buffer){
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder(buffer.available());
            bufferedReader = new BufferedReader(new InputStreamReader(buffer));
            String line = null;

            while( (line=bufferedReader.readLine()) != null ){
                sb.append(line);
            }
            return sb.toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                buffer.close();
                bufferedReader.close();
            }catch(Exception e){
            }
        }
        return "";
    }

    public static class IO {
        public static final String TAG = "IO";
        public static int TIMEOUT = 7000;

        public static void cp(String src , String dest) throws MalformedURLException, IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getInputStream(src);
                out = getOutputStream(dest);

                final int count = 4096;
                byte[] buf = new byte[count];
                int size = -1;
                while ((size = in.read(buf)) > 0) {
                    out.write(buf , 0 , size);
                }
            }
            finally {
                if (in != null) in.close();
                if (out != null) out.close();
            }
        }

        public static OutputStream getOutputStream(String srcpath) throws FileNotFoundException {
            if (srcpath.charAt(0) == '~') {
                srcpath = System.getProperty("user.home") + srcpath.substring(1);
            }
            return new FileOutputStream(srcpath);
        }

        public static class Request {
            String url;
            String encoding = "UTF-8";
            boolean verbose = false;
            int follows = 0;
            List<String[]> headers = new ArrayList<String[]>();
            byte[] data = null;
        }

        public static Request buildRequest(String url , String[] argv) throws UnsupportedEncodingException {
            Request req = new Request();
            req.url = url;

            for (int i=0; i<argv.length;) {
                String arg = argv[i];

                if ("-v".equals(arg) || "--verbose".equals(arg)) {
                    req.verbose = true;
                    i++;
                }
                else if ("-H".equals(arg) || "--header".equals(arg)) {
                    argv[i+1].split(": ");
                    req.headers.add(argv[i+1].split(": "));
                    i+=2;
                }
                else if ("-A".equals(arg) || "--user-agent".equals(arg)) {
                    req.headers.add(new String[]{"User-Agent", argv[i + 1]});
                    i+=2;
                }
                else if ("-d".equals(arg) || "--data".equals(arg)) {
                    req.data = argv[i+1].getBytes("UTF-8");
                    i+=2;
                }
                else if ("-L".equals(arg)) {
                    req.follows = Integer.parseInt(argv[i+1]);
                    i+=2;
                }
                else if ("--encoding".equals(arg)) {
                    req.encoding = argv[i+1];
                    i+=2;
                }
                else {
                    i++;
                }
            }

            return req;
        }

        public static String curl(Request req) throws IOException {
            URL u = new URL(req.url);
            HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();

            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            if (req.follows > 0) urlConn.setInstanceFollowRedirects(false);

            for ( String[] x : req.headers ) {
                urlConn.setRequestProperty(x[0] , x[1]);
            }

            if (req.verbose) {
                System.out.println("\n*** Request Headers ***");
                System.out.println(urlConn.getRequestProperties());
            }

            if (req.data != null) {
                urlConn.setRequestMethod("POST");
                urlConn.getOutputStream().write(req.data);
            }

            InputStream in0 = null;

            in0 = urlConn.getInputStream();
            if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
                in0 = new GZIPInputStream(in0);
            }

            if (req.verbose) {
                System.out.println("\n*** Response Headers ***");
                System.out.println(urlConn.getHeaderFields());
            }

            if (urlConn.getResponseCode() >= 400 || urlConn.getResponseCode() < 300 ) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
                byte[] buf = new byte[4096];
                int len = 0;
                while ((len = in0.read(buf)) != -1) {
                    bos.write(buf , 0 , len);
                }

                return bos.toString(req.encoding);
            }
            else {
                req.url = urlConn.getHeaderField("Location");
                String content;
                if (req.follows == 1) {
                    System.out.println("status: " + urlConn.getResponseCode());
                    System.out.println("Location: " + req.url);
                    System.out.println("Message: " + urlConn.getRequestMethod());
                    content = "";
                } else {
                    req.follows--;
                    content = curl(req);
                }
                return content;
            }
        }

        /*
         * exp args : --user-agent someUA -L 3
         */
        public static String curl(String url , String... args) throws IOException {
            return curl(buildRequest(url , args));
        }

        /*
         * exp args : --user-agent someUA -L 3
         */
        public static InputStream getInputStream(String url , String[] argv) throws IOException {

            URL u = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
            urlConn.setUseCaches(true);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            int follows = 0;


            for (int i=0; i<argv.length;) {
                String arg = argv[i];

                if ("-v".equals(arg) || "--verbose".equals(arg)) {
                    i++;
                }
                else if ("-H".equals(arg) || "--header".equals(arg)) {
                    String[] x = argv[i+1].split(": ");
                    urlConn.setRequestProperty(x[0] , x[1]);
                    i+=2;
                }
                else if ("-A".equals(arg) || "--user-agent".equals(arg)) {
                    urlConn.setRequestProperty("User-Agent" , argv[i+1]);
                    i+=2;
                }
                else if ("--d".equals(arg) || "-data".equals(arg)) {
                    urlConn.getOutputStream().write(argv[i+1].getBytes("UTF-8"));
                    i+=2;
                }
                else if ("-L".equals(arg)) {
                    follows = Integer.parseInt(argv[i+1]);
                    i+=2;
                }
                else {
                    i++;
                }
            }

            if (follows > 0) {
                urlConn.setInstanceFollowRedirects(false);
            }

            InputStream in = null;
            in = urlConn.getInputStream();
            if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }

            return in;
        }

        public static InputStream getInputStream(String src) throws MalformedURLException, IOException {
            InputStream in = null;
            if (src.startsWith("http://") || src.startsWith("https://")) {
                URL url = new URL(src);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestProperty("Accept-Encoding" , "gzip");
                urlConn.setConnectTimeout(TIMEOUT - 500);
                urlConn.setReadTimeout(TIMEOUT);

                in = urlConn.getInputStream();
                if ("gzip".equals(urlConn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
            }
            else {
                if (src.charAt(0) == '~') {
                    src = System.getProperty("user.home") + src.substring(1);
                }
                in = new FileInputStream(src);
            }
            return in;
        }

        public static String slurp(final String url) throws IOException {
            return slurp(url , "utf-8");
        }

        public static Future<String> slurpAsync(final String url , final String encoding) {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            try {
                Future<String> future = pool.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return slurp(url , encoding);
                    }
                });
                return future;
            }
            finally {
                pool.shutdown();
            }
        }

        public static Future<String> slurpAsync(final String url) {
            return slurpAsync(url , "utf-8");
        }

        public static String slurp(String url , String encoding) throws IOException {
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(getInputStream(url) , encoding);
                StringBuilder sb = new StringBuilder(256);
                char[] buf = new char[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    sb.append(buf , 0 , len);
                }
                return sb.toString();
            }
            catch (SocketTimeoutException e) {
                if (in != null) in.close();
                throw new SocketTimeoutException(url + " retry failed!");
            }
            catch (FileNotFoundException e) {
                Log.d(TAG , url + " ---> fetch failed!");
                throw e;
            }
            finally {
                if (in != null) in.close();
            }
        }

        public static Future<Void> cpAsync(final String src , final String dest) {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            try {
                Future<Void> future = pool.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        cp(src , dest);
                        return null;
                    }
                });
                return future;
            }
            finally {
                pool.shutdown();
            }
        }

        public static void spit(String dest , String data) throws IOException {
            spit(dest , data , "utf-8");
        }

        public static void spit(String dest , String data , String encoding) throws IOException {
            OutputStreamWriter out = null;
            try {
                out = new OutputStreamWriter(getOutputStream(dest) , encoding);
                out.write(data);
            }
            finally {
                if (out != null) out.close();
            }
        }

        public static String urlencode(String s) throws UnsupportedEncodingException {
            return URLEncoder.encode(s , "UTF-8");
        }

        public static String urldecode(String s) throws UnsupportedEncodingException {
            return URLDecoder.decode(s , "UTF-8");
        }
    }
}
