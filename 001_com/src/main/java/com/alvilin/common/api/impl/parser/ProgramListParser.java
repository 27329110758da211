/*
 * Builds one ProgramInfo list from a JSON object by parsing its "items" array and then its
 * "cluster_items" array with ProgramParser, keeping that order. Any exception is printed and makes
 * the result null rather than a partial list. This includes a non-object input, or an array whose
 * elements ProgramParser rejects.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramListParser extends JsonParser2<EpisodeList<ProgramInfo>> {

	@Override
	public final EpisodeList<ProgramInfo> parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseProgramList(jObject);
	}
	
	public static EpisodeList<ProgramInfo> parseProgramList(Object jObject) throws EmptyApiException, ApiParseException {
		
		EpisodeList<ProgramInfo> list = null;
		try {
			JSONObject json = (JSONObject) jObject;
			
			JSONArray jArray = json.optJSONArray("items");
			 // The list is created before either array is read, so an object with neither key
			 // gives an empty list, not null.
			 list = new EpisodeList<ProgramInfo>();
			if (jArray != null) {
				ListParser parser = new ListParser(new ProgramParser());
				// This unchecked cast holds because the element parser is ProgramParser, which
				// only produces ProgramInfo.
				EpisodeList<ProgramInfo> itemList = (EpisodeList<ProgramInfo>) parser.parseList(jArray);
				if (!itemList.isEmpty()) {
					list.addAll(itemList);
				}
			}
			
			jArray = json.optJSONArray("cluster_items");
			if (jArray != null) {
				ListParser parser = new ListParser(new ProgramParser());
				EpisodeList<ProgramInfo> itemList = (EpisodeList<ProgramInfo>) parser.parseList(jArray);
				if (!itemList.isEmpty()) {
					list.addAll(itemList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
