/*
 * Turns a "parse_tv" task into a stream address by taking a channel id from the task's url,
 * fetching the player endpoint built from that id, and writing the result or "error" into the same
 * task under "playUrl".
 */
package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.plugincenter.parsers.AbstractParser;

import org.json.JSONObject;

public class ChangZhouParser extends AbstractParser {

    private static final String CHANGZHOU = "changzhou";

    public ChangZhouParser(Context context) {
        super(context);
    }

    private String parseChangzhou(String id) {
        String playUrl = null;
        try {
            // The id is spliced raw into an already percent-encoded query value; whatever
            // requestHttpGet returns becomes the play url.
            playUrl = requestHttpGet("http://www.cztv.tv/m2o/player/drm.php?refererurl=http%3A%2F%2Fwww%2Ecztv%2Etv%2Fitv%2Ffolder35%2F&url=http%3A%2F%2Flive11%2Ecztv%2Etv%2F" + id + "%2Fsd%2Flive%2Em3u8&cid=" , null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playUrl;
    }

    public JSONObject executeTask(JSONObject task) {
        try {
            String command = task.optString("command");
            if ("parse_tv".equals(command)){
                // the channel id is the sixth path segment of the url
                String url = task.optString("url");
                String[] array = url.split("/");
                String id = array[5];

                String playUrl = parseChangzhou(id);
                if (!TextUtils.isEmpty(playUrl)){
                    task.put("playUrl", playUrl);
                } else {
                    task.put("playUrl", "error");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input task is mutated and returned, so other commands pass through unchanged.
        return task;
    }
}
