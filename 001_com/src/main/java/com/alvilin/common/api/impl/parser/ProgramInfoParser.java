/*
 * Passes a decoded JSON value, as text, to ActorSearchResponse.parse and returns null for null
 * input.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.livevideo.program.data.ActorSearchResponse;

public final class ProgramInfoParser extends JsonParser2<ActorSearchResponse> {

	@Override
	public final ActorSearchResponse parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseProgramInfo(jObject);
	}
	
	public static ActorSearchResponse parseProgramInfo(Object jObject) throws EmptyApiException, ApiParseException {
		
		ActorSearchResponse programInfo = null;
		
		if (jObject == null) {
			return programInfo;
		}
        // The value is turned back into a string because ActorSearchResponse.parse takes a string.
        return ActorSearchResponse.parse(jObject.toString());
	}
}
