/*
 * Stands in for the video root parser plug-in ("video_root_parser") that the parse manager loads:
 * it turns a video's page address into the addresses to play. It reads the page over HTTP: a page
 * that is itself an HLS playlist is played as it is, else each playlist address (.m3u8) that the
 * page names, in its order. A page that it cannot read gives no answer.
 */
package stub.parser;

import android.content.Context;

import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInVideoParser extends AbstractParser {
    private static final Pattern PLAYLIST = Pattern.compile("https?://[^\"'\\s<>]+\\.m3u8[^\"'\\s<>]*");

    public StandInVideoParser(Context context) {
        super(context);
    }

    @Override
    public JSONObject executeTask(JSONObject task) {
        if (task == null || !COMMAND_PARSE_VIDEO.equals(task.optString(KEY_COMMAND))) {
            return null;
        }
        String url = task.optString(KEY_URL);
        try {
            String page = StringUtil.readStream(new URL(url).openStream());
            JSONArray playlist = new JSONArray();
            if (page.startsWith("#EXTM3U")) {
                playlist.put(url);
            }
            for (Matcher m = PLAYLIST.matcher(page); m.find(); ) {
                playlist.put(m.group());
            }
            return new JSONObject().put(KEY_PLAY_LIST, playlist);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
