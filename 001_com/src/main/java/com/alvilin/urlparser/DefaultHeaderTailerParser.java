/*
 * Looks up opening and closing times on a background thread by fetching a video page or a site's
 * JSON service, then reports them through the registered callback. Each parserHeaderAndTailer call
 * cancels the previous lookup and starts a new ParseThread. That thread picks a site routine by
 * URL substring and hands the times to notifyCallback for scaling. A cancelled thread, or one no
 * longer held in parseThread, does not report, and the callback runs on the worker thread.
 */
package com.alvilin.urlparser;

import android.util.Log;

import com.alvilin.base.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHeaderTailerParser extends AbstracHeaderTailerParser {

    private static final String TAG = "DefaultHeaderTailerParser";

    private OnGetVideoHeaderAndTailerCallback callback;

    private ParseThread parseThread;

    @Override
    public void setOnGetVideoHeaderAndTailerCallback(OnGetVideoHeaderAndTailerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void parserHeaderAndTailer(JSONObject jsonObj) {
        // Cancelling first means an earlier lookup can no longer report, even when this call then
        // returns early on a missing URL.
        cancelParse();
        if (jsonObj == null) {
            return;
        }
        final String url = jsonObj.optString(KEY_URL);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        parseThread = new ParseThread(url);
        parseThread.start();
    }

    @Override
    public void cancelParse() {
        // This only sets a flag; a network read already in progress continues, and the flag is
        // checked after it returns.
        if (parseThread != null && parseThread.getState() != Thread.State.TERMINATED) {
            parseThread.cancel();
        }
    }

    class ParseThread extends Thread {

        String url;

        /**
         * Set from the caller's thread and read by the worker between steps; a true value stops
         * the routines before they report.
         */
        boolean cancelled;

        public ParseThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String url = this.url;
            if (StringUtils.isEmpty(url)) {
                return;
            }
            // Substring checks run in order, so the first matching site wins, and a URL matching
            // none ends the thread with no callback.
            try {
                if (url.contains(SITE_IQIYI)) {
                    parseIqiyi(url);
                } else if (url.contains(SITE_LETV)) {
                    parseLetv(url);
                } else if (url.contains(SITE_QQ)) {
                    parseQQ(url);
                } else if (url.contains(SITE_YOUKU)) {
                    parseYouku(url);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        final void cancel() {
            cancelled = true;
        }

        /*
         * <div data-element-name="iqiyi.player"
         * class="iqiyi_player dm_player_container"
         * data-player-albumid="215269902" data-player-channelid="1"
         * data-player-categoryid="1" data-player-isvip="1"
         * data-player-tvid="514580100" data-player-videoid="2bfe9606de2e8c86"
         * data-player-plistid="203009103" data-player-recommend="3"></div>
         */
        private void parseIqiyi(String videoUrl) throws JSONException {
            String page = UrlParseUtils.getStringFromUrl(videoUrl);
            if (page == null || cancelled) {
                return;
            }
            // The first data-player-tvid attribute in the page gives the numeric id and the first
            // data-player-videoid gives the hex id; both are needed for the service request.
            String tvid = findMatch(page, "\\bdata-player-tvid=\"\\d+\"");
            String vid = findMatch(page, "\\bdata-player-videoid=\"[[a-f][0-9]]+\"");
            if (tvid == null || vid == null) {
                Log.w(TAG, "parseIqiyi tvid or videoid is null");
                return;
            }
            // Strips the attribute name and quotes, so data-player-tvid="514580100" becomes
            // 514580100.
            tvid = tvid.replace("data-player-tvid=\"", "").replace("\"", "");
            vid = vid.replace("data-player-videoid=\"", "").replace("\"", "");
            // http://cache.video.qiyi.com/vd/514580100/2bfe9606de2e8c86/
            JSONObject ret = UrlParseUtils.getJsonFromUrl(String.format("http://cache.video.qiyi.com/vd/%s/%s/", tvid, vid));
            if (!cancelled) {
                notifyFromJson(ret, "bt", "et", IQIYI);
            }
        }

        private void parseLetv(String videoUrl) throws JSONException {
            // The first run of five or more digits anywhere in the URL is taken as the video id.
            String vid = findMatch(videoUrl, "\\d{5,}");
            if (vid == null || cancelled) {
                return;
            }
            // http://hot.vrs.letv.com/json?vid=20841295

            JSONObject ret = UrlParseUtils.getJsonFromUrl(String.format("http://hot.vrs.letv.com/json?vid=%s", vid));
            if (ret != null && !cancelled) {
                // Only the first entry of the hot array is used; its t field becomes the opening
                // time and f the closing time.
                ret = ret.getJSONArray("hot").getJSONObject(0);
                notifyFromJson(ret, "t", "f", LETV);
            }
        }

        // 页面中 pt 为片头，pw 为片尾
        // eg: http://sports.qq.com/live/6328.htm;nba08568
        private void parseQQ(String videoUrl) {
            String url = "";
            String vid = "";
            // The input packs a page URL and a video id separated by a semicolon, and without the
            // id part nothing is fetched.
            String[] urls = videoUrl.split(";");
            if (urls.length > 1) {
                url = urls[0];
                vid = urls[1];
            }
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(vid)) {
                return;
            }
            String page = UrlParseUtils.getStringFromUrl(url);
            if (page == null || cancelled) {
                return;
            }
            int start = page.indexOf("id=\"" + vid + "\"");
            // Cutting the page at the element whose id equals the video id makes the pt and pw
            // searches find that video's attributes rather than an earlier one's.
            page = page.substring(start);
            String piantou = findMatch(page, "pt=\"\\d+\"");
            String pianwei = findMatch(page, "pw=\"\\d+\"");
            Log.v(TAG, "start: " + piantou + ", end: " + pianwei);
            if (piantou != null || pianwei != null) {
                int start1 = StringUtils.toInt(piantou);
                int end1 = StringUtils.toInt(pianwei);
                Log.v(TAG, "piantou position: " + start1 + ", pianwei position: " + end1);
                // Example: converted values 100 and 50 become 97 and 48 here, and notifyCallback
                // then reports 97000 and 48000 with the relative model. A zero value stays zero.
                if (start1 > 0) {
                    start1 = start1 - 3;
                }
                if (end1 > 0) {
                    end1 = end1 - 2;
                }
                if (!cancelled) {
                    notifyCallback(start1, end1, QQ);
                }
            }
        }
        
        private void parseYouku(String videoUrl) throws JSONException {
            String page = UrlParseUtils.getStringFromUrl(videoUrl);
            if (page == null || cancelled) {
                return;
            }
            String vid = findMatch(page, "\\bvideoId = '\\d+");
            if(vid != null){
                vid = vid.replace("videoId = '", "");
                JSONObject ret = UrlParseUtils.getJsonFromUrl(String.format("http://v.youku.com/player/getPlaylist/VideoIDS/%s/Pf/", vid));
                if(ret != null && !cancelled){
                    // Times come from the dvd object of the first data entry, and the YOUKU code
                    // means they are reported unscaled with model 1.
                    ret = ret.getJSONArray("data").getJSONObject(0);
                    ret = ret.getJSONObject("dvd");
                    notifyFromJson(ret, "head", "tail", YOUKU);
                }
            }
        }
        
        /**
         * Returns the whole first match, not a group, or null when either argument is null or
         * nothing matches.
         */
        private String findMatch(String src, String regex){
            if(src != null && regex != null){
                Pattern pattern = Pattern.compile(regex);
                Matcher match = pattern.matcher(src);
                if(match.find()){
                    src = match.group();
                }else{
                    src = null;
                }
            }else{
                src = null;
            }
            return src;
        }
        
        private void notifyFromJson(JSONObject json, String keyHeader, String keyTailer, int site) throws JSONException{
            if(json != null){
                // A missing key stays -1, and a report is made if at least one time was found. For
                // example, bt 60 with no et from IQIYI reports header 60000 and tailer -1000.
                int header = -1;
                int tailer = -1;
                if (json.has(keyHeader)) {
                    header = json.getInt(keyHeader);
                }
                if (json.has(keyTailer)) {
                    tailer = json.getInt(keyTailer);
                }
                if (header >= 0 || tailer >= 0) {
                    notifyCallback(header, tailer, site);
                }
            }
        }
        
        /**
         * 对部分网站将时间乘以1000后通过回调返回
         * @param header
         * @param tailer
         * @param site
         */
        private void notifyCallback(long header, long tailer, int site){
            // Uses the same scaling as AbstracHeaderTailerParser.parseHeaderAndTailer: QQ, LETV
            // and IQIYI values are multiplied by 1000, and only QQ uses the relative model.
            int tailModel = 1;
            switch (site) {
                case QQ:
                    tailModel = 2;
                    header *= 1000;
                    tailer *= 1000;
                    break;
                case LETV:
                case IQIYI:
                    header *= 1000;
                    tailer *= 1000;
                    break;
                default:
                    break;
            }
            
            // Reports only if this thread is still the one most recently started, so results from
            // a superseded lookup are logged and dropped.
            if (equals(parseThread) && callback != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(KEY_HEADER, header);
                    json.put(KEY_TAILER, tailer);
                    json.put(KEY_TAILER_MODEL, tailModel);
                    // The thread's own url field is reported, so for QQ the caller gets back the
                    // full page-and-id string it passed in.
                    json.put(KEY_URL, url);
                    callback.onGetVideoHeaderAndTrailer(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "thread = " + this + " current thread = " + parseThread + " callbacl = " + callback);
            }
        }
    }
}
