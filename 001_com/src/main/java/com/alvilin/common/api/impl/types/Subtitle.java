/*
 * Holds one subtitle entry parsed from JSON. parseList walks an array, and parseItem reads each
 * object's title, action and non-empty value strings. Array slots that are not JSON objects are
 * dropped.
 */
package com.alvilin.common.api.impl.types;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字幕类.
 */
public final class Subtitle implements Model {
    /**
     * 字幕标题.
     */
    public String title;

    /**
     * 动作.
     */
    public String action;

    /**
     * 字幕值.
     */
    public ArrayList<String> values;

    public Subtitle() {
        // values starts as an empty list, so parseItem can append without a null check.
        values = new ArrayList<String>();
    }

    /**
     * 将JSONArray对象解析为字幕对象列表.
     */
    public static ArrayList<Subtitle> parseList(final JSONArray arraySubtitles) {
        // if null.
        if (arraySubtitles == null || arraySubtitles.length() == 0) {
            // Null or empty input gives null rather than an empty list.
            return null;
        }
        ArrayList<Subtitle> subtitles = new ArrayList<Subtitle>();
        for (int i = 0; i < arraySubtitles.length(); i++) {
            Subtitle subtitle = parseItem(arraySubtitles.optJSONObject(i));
            if (subtitle != null) {
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }

    /**
     * 将JSONObject对象解析成字幕对象.
     */
    private static Subtitle parseItem(final JSONObject object) {
        // if null.
        if (object == null) {
            return null;
        }

        final Subtitle subtitle = new Subtitle();
        subtitle.title = object.optString("title");
        subtitle.action = object.optString("action");
        final JSONArray values = object.optJSONArray("value");
        if (values != null) {
            final int length = values.length();
            for (int i = 0; i < length; i++) {
                String value = values.optString(i);
                // Empty strings are not kept, so ["a",""] yields values ["a"].
                if (!TextUtils.isEmpty(value)) {
                    subtitle.values.add(value);
                }
            }
        }

        return subtitle;
    }
}
