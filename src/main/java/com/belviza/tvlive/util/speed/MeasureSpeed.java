/*
 * Finds the fastest of a server-supplied list of test URLs by downloading from each one in turn.
 * measure posts to Constant.URL_TEST_SPEED, reads the "test_urls" array and starts a chain of
 * AsyncTasks that visits one list entry at a time through the shared index. MeasureTask fetches a
 * URL and follows playlist responses to their first entry; once a response is not a playlist, it
 * runs TestSpeedTask on that URL. MySpeedListener keeps the best rate in FastestServer and moves
 * on to the next entry. All of this state lives in one singleton, and the chain depends on each
 * step starting only after the previous one ends.
 */
package com.belviza.tvlive.util.speed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belviza.tvlive.util.Constant;
import com.belviza.tvlive.util.DataUtils;
import com.belviza.tvlive.util.HttpUtils;
import com.belviza.tvlive.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeasureSpeed {

    private static final String URL = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";
    private ArrayList<String> test_urls;
    private static MeasureSpeed ourInstance = new MeasureSpeed();

    public static MeasureSpeed getInstance() {
        return ourInstance;
    }

    private MeasureSpeed() {
    }

    /**
     * Position in test_urls of the server being tested. GetServerTask resets it to 0 and only
     * testNextServer advances it; following a playlist does not change it, so results are credited
     * to the list entry.
     */
    private int index = 0;

    // true when the response is not a playlist, i.e. the media data itself
    private boolean isM3U8(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        if (result.startsWith("#EXTM3U")) {
            return false;
        }
        return true;
    }

    /**
     * Advances first, then starts a task only if the new index is in range. Example: with 3 URLs
     * and index 2, index becomes 3, nothing starts, and the chain ends.
     */
    private void testNextServer() {
        index++;
        if(test_urls!=null&&test_urls.size()>index){
            new MeasureTask(test_urls.get(index)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private class MeasureTask extends AsyncTask<Void, Void, String> {
        private String url;

        @Override
        protected String doInBackground(Void... params) {
            String result = HttpUtils.doGET(url);
            return result;
        }

        public MeasureTask(String url) {
            this.url = url;
            // perfix is shared and overwritten by each new task. Because the tasks run one after
            // another, it belongs to the URL whose response getM3u8Url parses next and is used to
            // resolve relative playlist entries.
            perfix = DataUtils.getUrlPerfix(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty response moves on to the next server.
            if (!TextUtils.isEmpty(result)) {
                if (!isM3U8(result)) {
                    // The playlist's first entry is fetched in turn. A nested playlist is followed
                    // again, until a response that is not a playlist reaches the speed test.
                    String m3u8 = getM3u8Url(result);
                    new MeasureTask(m3u8).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TestSpeedTask(new MySpeedListener(), url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                testNextServer();
            }
        }
    }

    private String perfix;

    /**
     * Returns the first non-empty line not starting with '#', minus a trailing '\r' of CRLF
     * text. The line is prefixed with perfix unless it starts with "http". Returns null when
     * every line is a comment or empty.
     */
    public String getM3u8Url(String result) {
        String[] urls = result.split("\n");
        if (urls != null) {
            for (String url : urls) {
                // Example: "#EXTM3U\n#EXTINF:10,\nseg1.ts\r\n" skips two "#" lines and the
                // trailing "\r", then returns perfix + "seg1.ts".
                if (!url.startsWith("#") && url.trim().length() > 0) {
                    if (url.endsWith("\r")) {
                        url = url.substring(0, url.length() - 1);
                    }
                    if (url.startsWith("http")) {
                        return url;
                    } else {
                        return perfix + url;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Without a connection nothing starts, and FastestServer keeps its previous values.
     */
    public void measure(Context context) {
        //先测速
        if (NetworkUtils.hasConnect(context)) {
            new GetServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts the chain at one URL without fetching the server list, so test_urls and index keep
     * their previous values.
     */
    public void measureUrl(String url) {
        new MeasureTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static values that start at 0 and null and persist across runs, so a later run only replaces
     * them with a strictly faster result.
     */
    private static class FastestServer {
        public static int speed;
        public static String serverName;
    }

    private class GetServerTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = HttpUtils.doPostWithInfo(Constant.URL_TEST_SPEED, 3000);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("test_urls");
                    // getJSONArray throws when "test_urls" is missing or is not an array. The
                    // catch then leaves test_urls as it was, and the chain below restarts on that
                    // earlier list.
                    if (jsonArray != null) {
                        test_urls = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<String>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    Log.e("tvlive", e.toString());
                }
                if (test_urls != null && test_urls.size() > 0) {
                    index = 0;
                    new MeasureTask(test_urls.get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }
    }

    class MySpeedListener implements TestSpeedListener {

        @Override
        public void onTestSpeedStart() {
        }

        @Override
        public void onFinish(String result) {
            Log.e("tvlive result", result);
            // result is a decimal count of bytes per millisecond; for example, "850" beats a
            // stored 0 and records the domain of the current list entry. A null or non-numeric
            // result makes Integer.valueOf throw, so nothing is recorded.
            int maxSpeed = FastestServer.speed;
            try {
                int speed = Integer.valueOf(result);
                if (speed > maxSpeed) {
                    FastestServer.serverName = DataUtils.getUrlDomain(test_urls.get(index));
                    FastestServer.speed = speed;
                }
            } catch (Exception e) {
                Log.e("tvlive", e.toString());
            }
            // Moves on unless index is the last entry. On the last entry it only logs the winner.
            if (test_urls != null && test_urls.size() != index + 1) {
                testNextServer();
            } else {
                Log.e("tvlive fast server", String.valueOf(FastestServer.serverName));
            }
        }

        @Override
        public void onTestError(Throwable t) {
            Log.e("tvlive", t.toString());
            testNextServer();
        }
    }
}
