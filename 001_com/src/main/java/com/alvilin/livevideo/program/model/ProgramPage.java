/*
 * Wraps one page of programs. parse reads the items array into Video objects through
 * ItemListParser and keeps the source JSON, and hasMinimumPrograms reports whether the page holds
 * at least three.
 */
package com.alvilin.livevideo.program.model;

import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;

import app.account.parser.ItemListParser;
import app.account.parser.VideoInfoParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramPage {

    public JSONObject json;
    public ArrayList<Video> programs = new ArrayList<Video>();

    /**
     * Private, so pages come only from parse.
     */
    private ProgramPage() {
    }

    public boolean hasMinimumPrograms() {
        return programs.size() >= 3;
    }

    /**
     * Returns null for null input, for a missing items array, or for any exception, including a
     * null list from the parser reaching isEmpty. An empty array gives a page with no programs.
     */
    public static ProgramPage parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                ArrayList<Video> videos = (ItemList<Video>) new ItemListParser(new VideoInfoParser()).parse(array);
                ProgramPage page = new ProgramPage();
                if (!videos.isEmpty()) {
                    page.programs.addAll(videos);
                }
                page.json = json;
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
