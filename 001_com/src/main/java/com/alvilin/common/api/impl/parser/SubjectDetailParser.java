/*
 * Builds a SubjectDetail from a JSON object. It reads the id, title, "subject_background",
 * "subject_foreground" and an optional "programs" array, which is parsed with ListParser and
 * ProgramParser. Errors are printed and the partly filled detail is returned.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.SubjectDetail;

import org.json.JSONObject;

public final class SubjectDetailParser extends JsonParser2<SubjectDetail> {

	@Override
	public final SubjectDetail parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseSubjectDetail(jObject);
	}
	
	public static SubjectDetail parseSubjectDetail(Object jObject) throws EmptyApiException, ApiParseException {
		SubjectDetail detail = new SubjectDetail();
		try {
			JSONObject json = (JSONObject) jObject;
			// getString throws when "_id" is missing. The exception is caught below, and every
			// later field keeps its default.
			detail.id = json.getString("_id");
			detail.title = json.optString("title");
			detail.background = json.optString("subject_background");
			detail.foreground = json.optString("subject_foreground");
			// has() is true even when "programs" is not an array. In that case getJSONArray
			// throws, the exception is caught, and programs stays unset.
			if(json.has("programs")) {
				ListParser parser = new ListParser(new ProgramParser());
				detail.programs = (EpisodeList<ProgramInfo>) parser.parseList(json.getJSONArray("programs"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}
}
