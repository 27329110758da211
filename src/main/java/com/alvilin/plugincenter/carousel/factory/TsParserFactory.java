/*
 * Returns a parser for a site id, creating it on the first request and caching each non-null
 * result in a static map for reuse.
 */
package com.alvilin.plugincenter.carousel.factory;

import android.content.Context;

import com.alvilin.plugincenter.carousel.parsers.ITsParser;
import com.alvilin.plugincenter.carousel.parsers.QQTsParser;

import java.util.HashMap;

public class TsParserFactory {
	private static final String SITE_QQ = "open.qq.com";
	private static HashMap<String, ITsParser> sTsParsers = new HashMap<String, ITsParser>();

	public static ITsParser getTsParser(Context context, String siteId) {
		ITsParser result = null;
		// The lookup matches the exact string, so "OPEN.QQ.COM" and "open.qq.com" get separate
		// cache entries even though creation ignores case.
		if (sTsParsers.containsKey(siteId)) {
			result = sTsParsers.get(siteId);
		} else {
			result = createTsParser(context, siteId);
			if (result != null) {
				sTsParsers.put(siteId, result);
			}
		}

		return result;
	}

	private static ITsParser createTsParser(Context context, String siteId) {
		ITsParser result = null;
		// Both branches call QQTsParser.getInstance(context), so every id, null included, gets
		// that parser.
		if (SITE_QQ.equalsIgnoreCase(siteId)) {
			result = QQTsParser.getInstance(context);
		} else {
			result = QQTsParser.getInstance(context);
		}
		return result;
	}

}
