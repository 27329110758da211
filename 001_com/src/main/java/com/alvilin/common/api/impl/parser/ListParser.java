/*
 * Runs one element parser over each element of a JSON array and collects the non-null results into
 * an EpisodeList. The element parser is fixed when the ListParser is built and is reused for every
 * element.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Item;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListParser extends JsonParser2<EpisodeList<? extends Item>> {

	@Override
	public final EpisodeList<? extends Item> parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseList(jObject);
	}
	
	private JsonParser2<? extends Item> elementParser;
	
	public ListParser(JsonParser2<? extends Item> elementParser) {
		super();
		this.elementParser = elementParser;
	}

	public final EpisodeList<? extends Item> parseList(Object jObject) throws EmptyApiException, ApiParseException {
		
		// Any input other than a JSONArray, including null, is rejected with ApiParseException.
		if (!(jObject instanceof JSONArray)) {
			throw new ApiParseException("not JSONArray instance");
		}
		
		JSONArray jArray = (JSONArray)jObject;
		EpisodeList<Item> list = new EpisodeList<Item>();
		for (int i = 0; i < jArray.length(); i++) {
			// A non-object element arrives as null, so what happens to it depends on the element
			// parser; ProgramParser returns null for it, and the element is then skipped.
			// Exceptions thrown by the element parser propagate out of the loop.
			JSONObject json = jArray.optJSONObject(i);
			Item item = elementParser.parse(json);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
}
