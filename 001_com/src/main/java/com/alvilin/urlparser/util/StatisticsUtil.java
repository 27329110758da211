/*
 * Wraps a URL parser so that a parse whose config carries a context implementing
 * OnStateChangeCallback is bracketed by a start event and an end event sent to that callback,
 * while any other parse passes straight through. The end event carries a result code and is sent
 * from a finally block, so it follows the start event even when the parser throws.
 */
package com.alvilin.urlparser.util;

import android.content.Context;

import com.alvilin.common.util.TimeUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.urlparser.IParser;

import java.util.HashMap;

import org.json.JSONObject;

public class StatisticsUtil {
	private static OnStateChangeCallback stateCallback;
	public static IParser wrapParser(final IParser parser) {
		return new IParser() {
			@Override
			public JSONObject parse(JSONObject config) {
				JSONObject result = null;
				// If config is an AsyncJSONObject, this opt can wait up to 15 seconds for
				// "context". A null context fails the instanceof test.
				Context context = (Context) config.opt("context");
				if (!(context instanceof OnStateChangeCallback)) {
					result = parser.parse(config);
					return result;
				}
				stateCallback = (OnStateChangeCallback) context;
				String parserName = parser.getClass().getName();
				HashMap<String, Object> result_map = new HashMap<>();
				result_map.put("session_type", "video_url_parse");
				result_map.put("event_type", "parser_start_parse");
				result_map.put("parser_name", parserName);
				result_map.put("parser_mode", "plugin");
				stateCallback.onStateChange(result_map);
				long start = TimeUtil.now();
				// 500 is also reported when the parser throws
				int code = 500;
				try {
					result = parser.parse(config);
					// A result with a "playlist" key keeps code 500, while a null result or one
					// without that key reports 501.
					if (result == null || !result.has("playlist")) {
						code = 501;
					}
				} finally {
					result_map = new HashMap<>();
					result_map.put("session_type", "video_url_parse");
					result_map.put("event_type", "parser_end_parse");
					result_map.put("parser_name", parserName);
					result_map.put("parser_mode", "plugin");
					result_map.put("parse_result", code);
					stateCallback.onStateChange(result_map);
					System.out.println(parserName + " Elapsed time: "
							+ (System.currentTimeMillis() - start) + " ms");
				}
				return result;
			}
		};
	}
}
