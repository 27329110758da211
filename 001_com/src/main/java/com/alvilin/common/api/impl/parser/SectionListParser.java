/*
 * Parses a JSON object's "items" array into ListEntry sections. Each section has a title and its
 * own "items" array of programmes, parsed with ListParser and ProgramParser. Non-object elements
 * are skipped. Each section catches its own errors, so the outer catch only handles a bad
 * top-level input, which gives an empty list.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ListEntry;
import com.alvilin.common.api.impl.types.ProgramInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionListParser extends JsonParser2<EpisodeList<ListEntry>> {
	@Override
	public final EpisodeList<ListEntry> parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseSections(jObject);
	}
	
	public static EpisodeList<ListEntry> parseSections(Object jObject) throws EmptyApiException, ApiParseException {
	    EpisodeList<ListEntry> list = new EpisodeList<ListEntry>();
		try {
			JSONObject json = (JSONObject) jObject;
			JSONArray jArray = json.optJSONArray("items");
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject item = jArray.optJSONObject(i);
					ListEntry section = parseSection(item);
					if(section != null) {
						list.add(section);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private static ListEntry parseSection(JSONObject json) {
		ListEntry section = null;
		if(json == null) return section;
		
	    section = new ListEntry();
		try {
			// getString throws when "title" is missing or null. That also skips the programmes,
			// but the section is still returned with neither field set.
			section.title = json.getString("title");
			JSONArray pjArray = json.optJSONArray("items");
			if (pjArray != null) {
				ListParser parser = new ListParser(new ProgramParser());
				// This unchecked cast holds because the element parser is ProgramParser. Any
				// ApiParseException from parseList is caught by this method's catch.
				section.programs = (EpisodeList<ProgramInfo>) parser.parseList(pjArray);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return section;
	}
}
