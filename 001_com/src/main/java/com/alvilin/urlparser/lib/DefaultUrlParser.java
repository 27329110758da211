/*
 * Turns a web video page URL into playable stream URLs and looks up per-video opening and ending
 * skip times over HTTP. parse chooses a site step by substring of the URL, then falls back to
 * parseFlvcat at quality levels 1 and 2, for at most two rounds. parseDetail resets and then fills
 * the opTime, edTime and skipType fields that getOP and getED read, so it must run for a video
 * before those getters describe it. Network and format errors are printed and swallowed: parse
 * returns what it has collected, and the skip type stays NON.
 */
package com.alvilin.urlparser.lib;

import android.util.Log;
import android.util.Xml;

import com.alvilin.urlparser.UrlParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultUrlParser implements UrlParser {

    public static final int VERSION  = 2;

    /**
     * Source types for skip times. The type picks the unit in setSkipTimes and how getED reads
     * edTime, and NON makes both getters return -1 whatever times are stored.
     */
    public static final int NON     = 0;
    public static final int IQIYI   = 1;
    public static final int LETV    = 2;
    public static final int QQ      = 3;
    public static final int YOUKU   = 4;
    public static final int TUDOU   = 5;

    /**
     * Set only by cancel and never cleared, so once canceled, every later parse returns an empty
     * list and parseDetail stops at its next check.
     */
    private boolean canceled;
    /**
     * Milliseconds for the IQIYI, LETV and QQ types, whose source values are multiplied by 1000;
     * the raw source value for YOUKU and TUDOU.
     */
    private long opTime = -1;
    private long edTime = -1;
    private int skipType = NON;

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public List<String> parse(String videoUrl) {
        // A new list per call; a null or blank URL returns it empty without any network access.
        List<String> urlList = new ArrayList<String>();
        if (!isNotBlank(videoUrl)) {
            Log.w("DefaultUrlParser", "invalid video url.");
            return urlList;
        }

        // Each round runs the site step, then parseFlvcat at level 1 if the list is still empty,
        // then at level 2 if it is empty after that, checking cancel between steps. For a URL that
        // matches no site, round one calls parseFlvcd, then level 1, then level 2, and if all
        // three yield nothing the round repeats once.
        for (int i = 0; i < 2 && !isCanceled(); i++) {
            // The do-while(false) block runs once so that break can leave the site checks early
            // and reach the shared fallback steps below.
            do {
                if (videoUrl.contains("tudou.com")) {  // 土豆
                    parseFlvcd(urlList, videoUrl);
                    break;
                }
                else if (videoUrl.contains("v.youku.com/")) { // 优酷
                    parseYouku(urlList, videoUrl);
                }
                else if (videoUrl.contains("v.pptv.com/")) {  // pp点点通
                    parseFlvcat(urlList, videoUrl, 2);
                }
                else if (videoUrl.contains("sohu.com/")) {    // 搜狐
                    String url;
                    Document doc;
                    try {
                        url = String.format("http://share.vrs.sohu.com/Video_Share.action?url=%s", videoUrl);
                        doc = fetchDocument(url);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        break;
                    }
                    // The first vid element's text becomes the id in an m3u8 URL. Pages under
                    // my.tv use one URL form and all others use the other. A blank id adds
                    // nothing.
                    Element e = doc.getElementsByTag("vid").first();
                    String vid = e.text();
                    if (isNotBlank(vid)) {
                        if(videoUrl.indexOf("my.tv.sohu.com/") != -1) {
                            url = String.format("http://my.tv.sohu.com/ipad/%s.m3u8", vid);
                        }else {
                            url = String.format("http://hot.vrs.sohu.com/ipad%s.m3u8", vid);
                        }
                        urlList.add(url);
                    }
                }
                else if (videoUrl.contains("iqiyi.com/")) {   // 爱奇艺
                    parseFlvcat(urlList, videoUrl, 2);
                }
                else if(videoUrl.contains("wasu.cn")){
                    parseWasu(urlList, videoUrl);
                }
                else if (videoUrl.contains("v.qq.com")) {   // QQ
                    // Level 1 first; parseFlvcd is tried only when that gave nothing and cancel
                    // was not set.
                    parseFlvcat(urlList, videoUrl, 1);
                    if (isCanceled()) {
                        break;
                    }
                    if (urlList.isEmpty()) {
                        parseFlvcd(urlList, videoUrl); // flvcat 无结果时改用 flvcd 解析
                    }
                }
                else {
                    parseFlvcd(urlList, videoUrl);
                }
            } while (false);

            if (isCanceled()) {
                break;
            }
            if (urlList.isEmpty()) {
                parseFlvcat(urlList, videoUrl, 1);
            }
            if (isCanceled()) {
                break;
            }
            if (!urlList.isEmpty()) {
                break; // 如果已经解析到就退出解析
            }
            parseFlvcat(urlList, videoUrl, 2);
        }
        return urlList;
    }

    @Override
    public void parseDetail(String url) {
        // Cleared before any lookup, so a failure, a cancel, an unmatched host or a host whose
        // branch is empty leaves getOP and getED returning -1 rather than values from an earlier
        // video.
        setSkipTimes(-1, -1, NON);
        if (url == null)
            return;
        try {
            if (url.contains("iqiyi.com/")) {
                Document doc = fetchDocument(url);
                if ((doc == null) || isCanceled()) return;
                Elements es = doc.getElementsByClass("vdoPlayer"); // 爱奇艺类名称
                if ((es == null) || (es.size() != 1)) return;
                Element e = es.get(0);
                if (!e.hasAttr("data-player-tvid")) return;
                String tvid = e.attr("data-player-tvid");
                String vid = e.attr("data-player-videoid");
                if ((tvid == null) || (vid == null)) return;
                // The ids come from the single player element's attributes, and the JSON at the
                // cache URL gives bt and et, which setSkipTimes treats as seconds. A page with
                // zero or several such elements is skipped.
                url = String.format("http://cache.video.qiyi.com/vd/%s/%s/", tvid, vid);
                JSONObject json = fetchJson(url);
                if (!isCanceled()) {
                    applySkipJson(json, "bt", "et", IQIYI);
                }
            }
            else if (url.contains("letv.com")) {
                // The first run of five or more digits in the page URL is taken as the video id.
                String vid = findMatch(url, "\\d{5,}");
                if ((vid == null) || isCanceled()) return;
                url = String.format("http://hot.vrs.letv.com/json?vid=%s", vid);
                JSONObject json = fetchJson(url);
                if ((json == null) || isCanceled())  return;
                // Head and tail are the t and f fields of the first entry in the hot array.
                json = json.getJSONArray("hot").getJSONObject(0);
                applySkipJson(json, "t", "f", LETV);
            }
            else if (url.contains("v.qq.com")) {
                Document doc = fetchDocument(url);
                if ((doc == null) || isCanceled()) return;
                String html = doc.toString();
                // The word boundary stops the label from matching inside a longer word. The digits
                // after each label are the head and tail values, and an absent label becomes -1
                // through parseIntSafe.
                String piantou = findMatch(html, "\\bpiantou:\\d+");
                String pianwei = findMatch(html, "\\bpianwei:\\d+");
                if ((piantou == null) && (pianwei == null)) return;
                if (piantou != null) {
                    piantou = piantou.replace("piantou:", "");
                }
                if (pianwei != null) {
                    pianwei = pianwei.replace("pianwei:", "");
                }
                int head = parseIntSafe(piantou);
                int tail = parseIntSafe(pianwei);
                if (!isCanceled()) {
                    // The tail is kept as a length counted back from the end; getED subtracts it
                    // from the duration to get a position.
                    setSkipTimes(head, tail, QQ);
                }
            }
            else if (url.contains("v.youku.com/")) {
                Document doc = fetchDocument(url);
                if ((doc == null) || isCanceled()) return;
                String html = doc.toString();
                // The id is read from the page's videoId assignment. The playlist JSON's first
                // data entry holds a dvd object whose head and tail are stored without unit
                // conversion.
                String vid = findMatch(html, "\\bvideoId = '\\d+");
                if (vid == null) return;
                vid = vid.replace("videoId = '", "");
                url = String.format("http://v.youku.com/player/getPlaylist/VideoIDS/%s/Pf/", vid);
                JSONObject json = fetchJson(url);
                if ((json == null) || isCanceled()) return;
                json = json.getJSONArray("data").getJSONObject(0).getJSONObject("dvd");
                applySkipJson(json, "head", "tail", YOUKU);
            }
            else if (url.contains("tudou.com")) {
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getOP(long duration) {
        switch (skipType) {
            case NON:
                return -1;
            default:
                return opTime;
        }
    }

    @Override
    public long getED(long duration) {
        switch (skipType) {
            case NON:
                return -1;
            case QQ:
                // edTime holds the tail length, so for duration 1500000 and pianwei 90 (edTime
                // 90000) the ending starts at 1410000.
                return (duration - edTime);
            default:
                return edTime;
        }
    }

    private static Document fetchDocument(String url) throws Throwable {
        // Uses a 6000 ms timeout and a fixed user agent. Jsoup throws on a timeout or an error
        // status, and each caller catches that.
        Document doc = Jsoup.connect(url)
                .timeout(6000)
                .userAgent("AppleCoreMedia/1.0.0.7B367 (iPad; U; CPU OS 4_3_3 like Mac OS X)")
                .get();
        return doc;
    }

    @SuppressWarnings("resource")
    private static void parseFlvcd(List<String> urlList, String videoUrl) {
        try {
            // The single-argument URLEncoder.encode escapes the page URL with the platform default
            // charset.
            String url = String.format("http://www.flvcd.com/parse.php?flag=one&format=super&kw=%s", URLEncoder.encode(videoUrl));
            InputStream in = openHttpStream(url);
            String html = readStream(in, "gb2312");
            // The page is decoded as gb2312, and readStream joins its lines without separators, so
            // this pattern can capture text between the two labels that spanned several lines.
            // Each href inside that text is added in page order.
            Pattern p = Pattern.compile("下载地址：\\s*(.*)花费时间");
            Matcher m = p.matcher(html);
            if (m.find()) {
                String videos = m.group(1);
                Log.v("DefaultUrlParser", "find: " + videos);
                p = Pattern.compile("<a href=\"(.*?)\"");
                m = p.matcher(videos);
                while (m.find()) {
                    String videoUrl2 = m.group(1);
                    urlList.add(videoUrl2);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseFlvcat(List<String> urlList, String videoUrl, int ho) {
        // A random UUID token makes every request URL different; ho passes the quality level, 1 or
        // 2, as hd.
        String url = String.format("http://service.51tv.com/flvcatServlet?maxd=1&sourceUrl=%s&hd=%s&token=%s", URLEncoder.encode(videoUrl), String.valueOf(ho), UUID.randomUUID().toString());
        InputStream in = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            in = openHttpStream(url);
            if (in == null)
                return;
            // The XML is read as GBK. Each flvurl element, matched without regard to case, adds
            // its text when that text is not blank.
            parser.setInput(in, "GBK");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("flvurl")) {
                            String flvurl = parser.nextText();
                            if (isNotBlank(flvurl))
                                urlList.add(flvurl);
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(in);
        }
    }

    private static void parseYouku(List<String> urlList, String videoUrl) {
        Document doc;
        String url;
        try {
            doc = fetchDocument(videoUrl);
        }
        catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        Elements es = doc.getElementsByTag("script");
        // Takes the first script containing the videoId2 assignment. The match runs to the end of
        // that line, and removing the label and single quotes leaves the id. The m3u8 URL below is
        // built without checking that it plays.
        Pattern p = Pattern.compile("videoId2= .*");
        String vid = null;
        if ((es != null) && !es.isEmpty()) {
            for (Element e : es) {
                String js = e.html();
                Matcher m = p.matcher(js);
                if (m.find()) {
                    js = m.group(0);
                    vid = js.replaceAll("videoId2=|'", "").trim();
                    break;
                }
            }
        }
        if (isNotBlank(vid)) {
            url = String.format("http://v.youku.com/player/getM3U8/vid/%s/type//video.m3u8", vid);
            urlList.add(url);
        }
    }
    
    private static void parseWasu(List<String> urlList, String videoUrl){
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = openHttpStream(videoUrl);
            if (in == null)
                return;
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // On the first line mentioning _playUrl, the text between its first and second
                // single quotes is the stream URL. A line with no quote throws, and the catch
                // below ends the scan without adding anything.
                if (line.contains("_playUrl")) {
                    String[] tmp = line.split("'");
                    String url = tmp[1];
                    if (isNotBlank(url)) {
                        urlList.add(url);
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(in);
            closeQuietly(reader);
        }
    }

    private static final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Builds a new client on each call. It speaks plain HTTP on port 80, uses 10 s connect and
     * read timeouts and does not follow redirects, so a 3xx reply gives null like any other
     * non-200 status. On 200 the open body stream is returned and the caller must close it.
     */
    private static InputStream openHttpStream(String url) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        final PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", sf, 80));
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);//连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 10000);//读取超时
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, false); //不使用重定向
        ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        HttpClient client = new DefaultHttpClient(connManager, httpParams);
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                return response.getEntity().getContent();
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final boolean isNotBlank(String str) {
        return (str != null) && (str.trim().length() != 0);
    }

    /**
     * The switch both stores the type and picks the unit. IQIYI, LETV and QQ take seconds and
     * store milliseconds, so bt 75 becomes opTime 75000, while YOUKU and TUDOU keep the values as
     * given. NON leaves the old times in place, and the getters ignore them.
     */
    private void setSkipTimes(long opSecond, long edSecond, int type) {
        switch ((skipType = type)) {
            case QQ:
            case IQIYI:
            case LETV:
                opTime = (opSecond * 1000);
                edTime = (edSecond * 1000);
                break;
            case YOUKU:
            case TUDOU:
                opTime = opSecond;
                edTime = edSecond;
                break;
        }
    }

    private static JSONObject fetchJson(String url) {
        InputStream in = openHttpStream(url);
        JSONObject json;
        try {
            // When the request fails, readStream gets null and returns an empty string, JSONObject
            // rejects it, and the method returns null.
            String body = readStream(in, Charset.defaultCharset().name());
            json = new JSONObject(body);
        }
        catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Lines are appended without separators and the stream is closed in the finally block. A read
     * error partway through is printed, and the text read so far is returned.
     */
    private static String readStream(InputStream in, String charsetName) throws IOException {
        if (in == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (in != null)
                in.close();
            if (reader != null)
                reader.close();
        }
        return builder.toString();
    }

    /**
     * Returns the whole first match, label included, or null when nothing matches or either
     * argument is null.
     */
    private static String findMatch(String text, String regex) {
        String matches = null;
        if ((text != null) && (regex != null)) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            if (m.find()) {
                matches = m.group();
            }
        }
        return matches;
    }

    private static int parseIntSafe(String value) {
        int i;
        try {
            i = Integer.parseInt(value);
        }
        catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    /**
     * A missing key counts as -1, and nothing is stored unless one side is at least 0. For
     * example, bt 0 with et 120 stores opTime 0 and edTime 120000 for IQIYI. A non-numeric value
     * throws JSONException to parseDetail's catch.
     */
    private void applySkipJson(JSONObject json, String head, String tail, int flag) throws JSONException {
        if (json == null) return;
        int op, ed;
        op = json.has(head) ? json.getInt(head) : -1;
        ed = json.has(tail) ? json.getInt(tail) : -1;
        if ((op >= 0) || (ed >= 0)) {
            setSkipTimes(op, ed, flag);
        }
    }
}
