/*
 * Turns a JSON string into a count and a list of video details parsed by EntityListParser with
 * ProgramParser, then attaches any "list_extra" object to every item; empty input, a null list or
 * any exception gives null.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.alvilin.common.video.model.ItemList;
import com.alvilin.common.video.model.Model;
import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.common.json.parser.EntityListParser;
import com.alvilin.common.json.parser.ProgramParser;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramList implements Model{
    
    public int count;
    
    public ItemList<VideoDetail> items;

    @SuppressWarnings("unchecked")
    public static ProgramList parse(String s) {
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        
        try {
            JSONObject object = new JSONObject(s);
            ProgramList pl = new ProgramList();
            // optInt gives 0 when "count" is absent, so a missing count does not fail the parse.
            pl.count = object.optInt("count");

			JSONArray itemsJson = object.optJSONArray("items");
			ItemList<VideoDetail> items = (ItemList<VideoDetail>) new EntityListParser(
					new ProgramParser() ).parseList(itemsJson);
			// A null list makes the whole result null rather than a ProgramList with null items.
			if(items == null) {
			    return null;
			}
			pl.items = items;
			
			JSONObject listExtra = object.optJSONObject("list_extra");
			if(listExtra != null) {
			    for(VideoDetail item: pl.items) {
			        // Every item shares this one listExtra object.
			        item.jsonInfo = listExtra;
			    }
			}
			return pl;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
