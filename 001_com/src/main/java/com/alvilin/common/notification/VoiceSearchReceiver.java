/*
 * Turns a voice search result broadcast into a screen. A single match opens playback or the
 * program page directly, and anything else opens the result-choice screen. The payload is JSON
 * whose requestResultText field is itself JSON text holding count, episode and a data array. Empty
 * input or any parsing error falls back to the result screen with empty data.
 */
package com.alvilin.common.notification;

import app.account.parser.ItemListParser;
import app.account.parser.VideoInfoParser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceSearchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.alvilin.livevideo.VOICE_SEARCH_RESULT".equals(action)) {
            String data = SystemUtil.getStringExtra(intent, "intent.extra.data");
            //为空直接启动结果展示界面
            if (StringUtil.isEmpty(data)) {
                LogUtil.e(TAG, "get empty input string");
                Intent showIntent = new Intent("alvilin.intent.action.VOICE_SEARCH_RESULT");
                showIntent.putExtra("intent.extra.data", "");
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // Activity.
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(showIntent);
                return;
            }
            try {
                JSONObject responseObj = new JSONObject(data);
                String requestResultText = responseObj.getString("requestResultText");

                // requestResultText is parsed a second time because it holds JSON as a string. If
                // the key is missing, getString throws and control goes to the catch below.
                JSONObject json = new JSONObject(requestResultText);
                String count = json.optString("count");
                // optInt returns 0 when episode is missing.
                int episode = json.optInt("episode");
                JSONArray array = json.getJSONArray("data");
                // Only the string "1" counts as a single match. A missing count or any other value
                // sends the original raw data to the choice screen.
                if (!StringUtil.isEmpty(count) && count.equals("1")) {
                    LogUtil.d(TAG, "start program activity");
                    // The first parsed item is cast to Video.
                    Video info = (Video) new ItemListParser(new VideoInfoParser()).parse(array).get(0);
                    // A categoryId of 0 opens no screen at all, not even the fallback.
                    if (info.categoryId != 0) {
                        // The bundle carries statistics context (channel id, page path, expand
                        // map). Only the program page uses it; direct playback ignores it.
                        Bundle bundle = new Bundle();
                        bundle.putString("intent.extra.pre_info", StatisticUtils.getChannelId(info.categoryId)); //pre_info
                        StatisticEvent<String, Object> pageEvent = StatisticEventBuilder.buildPage("语音搜索", "搜索结果");
                        if (pageEvent != null) {
                            ArrayList<HashMap<String, Object>> parentPaths = pageEvent.buildEventPath();
                            if (parentPaths != null) {
                                bundle.putSerializable("parent_events", parentPaths);
                            }
                        }
                        if (info.expand != null) {
                            HashMap<String, Object> expandMap = JsonUtil.jsonObject2Map(info.expand);
                            bundle.putSerializable("expand", expandMap); //expand
                        }
                        // A playable URL skips the program page and starts playback at once.
                        if (info.playInfo != null && StringUtil.isNotEmpty(info.playInfo.getUrl())) {
                            Intent videoIntent = ProgramUtil.obtainZonePlayActivityIntent(context, info.playInfo.getUrl(), info.id);
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(videoIntent);
                        } else {
                            Intent returnIntent = ProgramUtil.getIntentForOpenProgramInfoActivity(context, info, bundle);
                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Passes the episode minus one: 3 becomes 2, and a missing episode
                            // becomes -1.
                            returnIntent.putExtra("intent.extra.episode", episode - 1);
                            context.startActivity(returnIntent);
                        }
                    }

                } else {
                    LogUtil.d(TAG, "start result choose activity");
                    Intent showIntent = new Intent("alvilin.intent.action.VOICE_SEARCH_RESULT");
                    showIntent.putExtra("intent.extra.data", data);
                    showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent showIntent = new Intent("alvilin.intent.action.VOICE_SEARCH_RESULT");
                showIntent.putExtra("intent.extra.data", "");
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(showIntent);
            }
        } else {
            LogUtil.d(TAG, "Not yet implemented");
        }
    }

    private final static String TAG = "VoiceSearchReceiver";
}
