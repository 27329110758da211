/*
 * Reads the server time from the "time" key of a JSON object into a ServerTime.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.ServerTime;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeParser extends JsonParser2<ServerTime> {

	@Override
	public final ServerTime parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseTime(jObject);
	}

	public static ServerTime parseTime(Object jObject) throws EmptyApiException, ApiParseException {
		ServerTime time = new ServerTime();
		// The cast is outside the try, and only JSONException is caught. A non-object input
		// therefore throws ClassCastException to the caller, and null input fails with
		// NullPointerException at getLong.
		JSONObject json = (JSONObject) jObject;
		try {
			// A missing or non-numeric "time" is printed and leaves time at ServerTime's default.
			time.time = json.getLong("time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}
}
