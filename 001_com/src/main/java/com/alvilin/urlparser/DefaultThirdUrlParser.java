/*
 * Turns a video page URL into a list of playable stream URLs, choosing a method by substring of
 * the URL. Some sites get a playlist URL built from an id scraped from a page, and one is scanned
 * line by line. All other URLs are sent to an outside parsing page whose HTML is mined for links.
 * parse wraps a non-empty list under the playlist key and returns null otherwise.
 */
package com.alvilin.urlparser;

import android.util.Log;

import com.alvilin.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 外部解析URL的类
 */
public class DefaultThirdUrlParser extends AbstractParser {

    public DefaultThirdUrlParser(int level) {
        super(level);
    }

    @Override
    public JSONObject parse(JSONObject json) {
        // Null is returned for a null argument, an empty url or an empty list, and the caller
        // cannot tell these cases apart.
        JSONObject ret = new JSONObject();
        if (json == null) {
            return null;
        }
        String url = json.optString("url");
        json.optInt("definition");
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        List<String> list = parseUrls(url);
        if (!list.isEmpty()) {
            try {
                ret.put("playlist", list);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 通过外部方式解析URL
    private static final List<String> parseUrls(String url) {
        Log.i("UrlParser", "use use third-party way: " + url);
        // Every branch adds to this list, and any exception below returns whatever was collected
        // so far, possibly nothing.
        List<String> list = new ArrayList<String>();
        try {
            if (url.contains("letv.com")) {
                fetchFromFlvcd(list, url);
            } else if (url.contains("v.youku.com/")) {
                Document document;
                try {
                    document = fetchDocument(url);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    return list;
                }
                String vid = extractYoukuVid(document);
                if (UrlParseUtils.checkString(vid)) {
                    // The scraped id is placed into a fixed m3u8 address; a page without the id
                    // adds nothing.
                    list.add(String.format("http://v.youku.com/player/getM3U8/vid/%s/type//video.m3u8", vid));
                }
            } else if (url.contains("sohu.com/")) {
                Document document;
                try {
                    document = fetchDocument(String.format("http://share.vrs.sohu.com/Video_Share.action?url=%s", url));
                } catch (Throwable e) {
                    e.printStackTrace();
                    return list;
                }
                // Only the first vid element of the share reply is read, and URLs under
                // my.tv.sohu.com get a different m3u8 path from the rest.
                Element vidElem = document.getElementsByTag("vid").first();
                String vid = vidElem.text();
                if (UrlParseUtils.checkString(vid)) {
                    if (url.indexOf("my.tv.sohu.com/") != -1) {
                        list.add(String.format("http://my.tv.sohu.com/ipad/%s.m3u8", vid));
                    } else {
                        list.add(String.format("http://hot.vrs.sohu.com/ipad%s.m3u8", vid));
                    }
                }
            } else if (url.contains("wasu.cn")) {
                parseWasu(list, url);
            } else if (url.contains("v.qq.com")) {
                fetchFromFlvcd(list, url);
            } else {
                fetchFromFlvcd(list, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Document fetchDocument(String url) throws Throwable {
        // Sends a GET with a 6000 ms timeout and a fixed user agent header. Network or parse
        // errors are thrown to the caller, which then returns the list unchanged.
        return Jsoup.connect(url).timeout(6000).userAgent("AppleCoreMedia/1.0.0.7B367 (iPad; U; CPU OS 4_3_3 like Mac OS X)").get();
    }

    private static void fetchFromFlvcd(List<String> list, String path) {
        try {
            // The source URL is URL-encoded as UTF-8 before going into the kw query parameter.
            String url = String.format("http://www.flvcd.com/parse.php?flag=one&format=super&kw=%s", URLEncoder.encode(path, "UTF-8"));
            InputStream in = UrlParseUtils.url2InputStream(url);
            // The reply is decoded as gb2312 so that the labels in the next pattern can match its
            // text.
            String ret = UrlParseUtils.getStringFromInputStream(in, "gb2312");
            // Captures the text between the download-address label and the time-spent label; since
            // . does not cross line breaks, both labels must sit on one line.
            Pattern pattern = Pattern.compile("下载地址：\\s*(.*)花费时间");
            Matcher matcher = pattern.matcher(ret);
            if (matcher.find()) {
                ret = matcher.group(1);
                Log.v("UrlParser", "find: " + ret);
                // Each href in that text is appended in page order; when the labels are not found,
                // the list is left as it was.
                pattern = Pattern.compile("<a href=\"(.*?)\"");
                matcher = pattern.matcher(ret);
                while (matcher.find()) {
                    list.add(matcher.group(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String extractYoukuVid(Document document) {
        Elements elements = document.getElementsByTag("script");
        // Scripts are scanned in order and the first match wins; the match runs to the end of that
        // line.
        Pattern pattern = Pattern.compile("videoId2= .*");
        if (elements != null && !elements.isEmpty()) {
            Iterator<Element> elementIterator = elements.iterator();
            while (elementIterator.hasNext()) {
                Element element = elementIterator.next();
                String text = element.html();
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    // Removes the videoId2= prefix and every single quote, then trims surrounding
                    // spaces.
                    return matcher.group(0).replaceAll("videoId2=|'", "").trim();
                }
            }
        }
        return null;
    }

    private static void parseWasu(List<String> list, String url) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = UrlParseUtils.url2InputStream(url);
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("_playUrl")) {
                        // The second piece after splitting on single quotes is the first quoted
                        // value on the line, such as the address in _playUrl = 'x'.
                        String[] str = line.split("'");
                        String target = str[1];
                        // An unusable value keeps the scan going, and the first usable one ends
                        // it.
                        if (UrlParseUtils.checkString(target)) {
                            list.add(target);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed whatever happened above.
            UrlParseUtils.closeIo(in);
            UrlParseUtils.closeIo(reader);
        }
    }

}
