/*
 * Builds a SmallSubjectInfo from a JSON object. It reads the id, creation time, title, intro, item
 * count and, when "items" exists, the programmes parsed with ListParser and ProgramParser.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.SmallSubjectInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubjectParser extends JsonParser2<SmallSubjectInfo> {

	@Override
	public final SmallSubjectInfo parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseSubject(jObject);
	}
	
	public static SmallSubjectInfo parseSubject(Object jObject) throws EmptyApiException, ApiParseException {
		SmallSubjectInfo subject = new SmallSubjectInfo();
		// Only JSONException is caught. A non-object input throws ClassCastException to the
		// caller. A non-array "items" makes optJSONArray return null, which parseList rejects with
		// an ApiParseException that reaches the caller.
		try {
			JSONObject json = (JSONObject) jObject;
			// A missing "_id" throws a JSONException that the catch prints, leaving every later
			// field at its default.
			subject.id = json.getString("_id");
			subject.createdAt = json.optLong("created_at");
			subject.title = json.optString("title");
			subject.intro = json.optString("intro");
			subject.itemsCount = json.optInt("items_count");
			if(json.has("items")) {
				ListParser parser = new ListParser(new ProgramParser());
				subject.items = (EpisodeList<ProgramInfo>) parser.parseList(json.optJSONArray("items"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subject;
	}
}
