/*
 * Turns the address of an online video page into one or more direct media URLs.
 * parseWithDefinition picks a route by substring of the address: query a remote catalog servlet
 * with a quality level, scrape a third-party parse page, fetch the page with Jsoup and build an
 * m3u8 address from an id found in it, or read a _playUrl line from the page. Every route appends
 * to one shared list and swallows its own errors. If the list is still empty afterwards, the
 * catalog servlet is tried at level 4 as a last resort. Opening streams, checking strings and
 * closing go through UrlParseUtils.
 */
package com.alvilin.urlparser;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThirdUrlParser {

    private ThirdUrlParser() {

    }

    /**
     * The else-if checks run in order, so an address matching several substrings takes the first
     * branch. When no route yields anything, an empty list is returned rather than null.
     */
    public static final List<String> parseWithDefinition(String realUrl, int definition) {
        Log.i("UrlParser", "use use third-party way: " + realUrl);
        List<String> urls = new ArrayList<String>();
        
        try {
            // The third argument is the quality level sent as hd. Here it is 5, which parse51tv
            // lowers to 2 when the first query yields nothing.
            if (realUrl.contains("tudou.com")) {
                parse51tv(urls, realUrl, 5);
            } else if (realUrl.contains("letv.com")) {
                parseFlvcd(urls, realUrl);
            } else if (realUrl.contains("v.youku.com/")) {
                try {
                    Document doc = fetchDocument(realUrl);
                    String vid = extractYoukuVid(doc);
                    if (UrlParseUtils.checkString(vid)) {
                        String url = String.format(
                                "http://v.youku.com/player/getM3U8/vid/%s/type//video.m3u8", vid);
                        urls.add(url);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                
            } else if (realUrl.contains("v.pptv.com/")) {
                parse51tv(urls, realUrl,2);
            } else if (realUrl.contains("sohu.com/")) {
                try {
                    Document doc = fetchDocument(String.format(
                            "http://share.vrs.sohu.com/Video_Share.action?url=%s", realUrl));
                    // first() returns null when no vid tag exists; the resulting exception is
                    // caught below and the list stays empty.
                    String vid = doc.getElementsByTag("vid").first().text();
                    if (UrlParseUtils.checkString(vid)) {
                        // Which of two m3u8 address shapes is used depends on whether the address
                        // contains the my.tv host.
                        if (realUrl.indexOf("my.tv.sohu.com/") != -1) {
                            urls.add(String.format("http://my.tv.sohu.com/ipad/%s.m3u8", vid));
                        } else {
                            urls.add(String.format("http://hot.vrs.sohu.com/ipad%s.m3u8", vid));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (realUrl.contains("iqiyi.com/")) {
                parse51tv(urls, realUrl, 4);
            } else if (realUrl.contains("wasu.cn")) {
                parseWasu(urls, realUrl);
            } else if (realUrl.contains("sina.com")) {
                parse51tv(urls, realUrl, 4);
            } else if (realUrl.contains("v.qq.com")) {
                // This is the only branch that tries a second route itself when the first gives
                // nothing.
                parse51tv(urls, realUrl, 4);
                if (urls.isEmpty()) {
                    parseFlvcd(urls, realUrl);
                }
            } else {
                parseFlvcd(urls, realUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        // On an empty list, parse51tv runs again even if it was the route just tried. An address
        // already queried at level 4 is queried at 4 and then 1 once more.
        if (!urls.isEmpty()) {
            return urls;
        }
        
        // fall back to 51tv
        parse51tv(urls, realUrl, 4);
        return urls;
    }
    
    private static  Document fetchDocument (String urlString) throws Throwable {
        // Fixed 6000 ms timeout and a fixed user-agent string. get() throws on network failure or
        // timeout, and callers catch that as Throwable.
        org.jsoup.Connection conn = Jsoup.connect(urlString).timeout(6000)
                .userAgent("AppleCoreMedia/1.0.0.7B367 (iPad; U; CPU OS 4_3_3 like Mac OS X)");
        return conn.get();
    }
    
    private static void parseFlvcd(List<String> realUrls, String realUrl) {
        InputStream in = null;
        try {
            // The response is read as gb2312. The regex captures the text between the two fixed
            // labels, and each <a href> inside that span is appended in order, duplicates
            // included.
            String encode = "gb2312";
            String urlPattern = "<a href=\"(.*?)\"";
            in = UrlParseUtils.url2InputStream(String.format("http://www.flvcd.com/parse.php?flag=one&format=super&kw=%s", URLEncoder.encode(realUrl)));
            String html = UrlParseUtils.getStringFromInputStream(in, encode);
            Pattern p = Pattern.compile("下载地址：\\s*(.*)花费时间");
            Matcher m = p.matcher(html);
            if (m.find()) {
                String content = m.group(1);
                Log.v("UrlParser", "find: " + content);
                p = Pattern.compile(urlPattern);
                m = p.matcher(content);
                while (m.find()) {
                    String fileUrl = m.group(1);
                    realUrls.add(fileUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void parse51tv(List<String> realUrls, String realUrl, int definition) {
        // One parser serves every attempt; setInput resets it for each new stream.
        XmlPullParser parser = Xml.newPullParser();
        while (true) {
            // A new random UUID token is sent with every request, including the retry.
            String url = String.format(
                    "http://service.51tv.com/flvcatServlet?maxd=1&sourceUrl=%s&hd=%s&token=%s",
                    URLEncoder.encode(realUrl), String.valueOf(definition), UUID.randomUUID());
            InputStream in = null;
            try {
                in = UrlParseUtils.url2InputStream(url);
                // When the stream cannot be opened (null), the method returns without a retry.
                if (in == null)
                    return;
  
                parser.setInput(in, "GBK");
                // Each flvurl element (tag name matched case-insensitively) whose text passes
                // checkString is added. A parse or IO error stops reading but keeps the URLs
                // gathered so far.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                        .next()) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("flvurl")) {
                                String flvUrl = parser.nextText();
                                if (UrlParseUtils.checkString(flvUrl)) {
                                    realUrls.add(flvUrl);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                UrlParseUtils.closeIo(in);
            }
            if (!realUrls.isEmpty()) {
                return;
            }
            // retry once with a lower definition
            switch (definition) {
                // Trace: level 4 fails, retries at 1, and a second failure hits default and
                // returns; 5 goes to 2 the same way. A start at 2 or any other level gets no
                // retry.
                case 4:
                    definition = 1;
                    break;
                case 5:
                    definition = 2;
                    break;
                default:
                    return;
            }
        }

    }
    
    private static String extractYoukuVid(Document doc) {
        // Matches "videoId2= " with exactly one space and the rest of that line. The label and
        // single quotes are stripped and the result trimmed, so videoId2= 'XYZ' yields XYZ. The
        // first matching script wins; with no match the result is null.
        String regularExpression = "videoId2= .*";
        String id = null;
        Elements codejs = doc.getElementsByTag("script");
        Pattern pt = Pattern.compile(regularExpression);
        if (codejs != null && !codejs.isEmpty()) {
            for (Element element : codejs) {
                Matcher mh = pt.matcher(element.html());
                if (mh.find()) {
                    String webVideoID = mh.group(0).replaceAll("videoId2=|'", "");
                    id = webVideoID.trim();
                    break;
                }
            }
        }
        return id;
    }

    private static void parseWasu(List<String> realUrls, String realUrl) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = UrlParseUtils.url2InputStream(realUrl);
            if (in == null)
                return;
            reader = new BufferedReader(new InputStreamReader(in));
            String pError = "_playUrl";
            String line = null;

            while ((line = reader.readLine()) != null) {
                if (line.contains(pError)) {
                    String[] s = line.split("'");
                    String top = s[1];
                    if (UrlParseUtils.checkString(top)) {
                        realUrls.add(top);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            UrlParseUtils.closeIo(in);
            UrlParseUtils.closeIo(reader);
        }
    }
}
