/*
 * Regex helpers that return the whole match plus each capture group as a string array: the first
 * match or null, the first match or a row of empty strings, or every match collected in a list.
 */
package com.alvilin.urlparser.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {
	public static String[] reFind(String re, String input) {
		return reFind(Pattern.compile(re), input);
	}

	public static String[] reFind(Pattern re, String input) {
		return reFind(re.matcher(input));
	}

	/**
	 * Continues from the matcher's current state, so calling again on the same matcher returns the
	 * next match. For "(\\d+)-(\\d+)" on "a 12-34" the result is ["12-34", "12", "34"].
	 */
	public static String[] reFind(Matcher m) {
		int groupCount = m.groupCount();
		String[] result = null;
		if (m.find()) {
			result = new String[groupCount + 1];
			for (int i = 0; i < groupCount + 1; ++i)
				result[i] = m.group(i);
		}
		return result;
	}

	public static String[] reOptFind(String re, String input) {
		return reOptFind(Pattern.compile(re), input);
	}

	public static String[] reOptFind(Pattern re, String input) {
		return reOptFind(re.matcher(input));
	}

	public static String[] reOptFind(Matcher m) {
		int groupCount = m.groupCount();
		String[] result = new String[groupCount + 1];
		if (m.find()) {
			// Groups that took no part in the match stay null here, unlike the all-empty row used
			// when nothing matches.
			for (int i = 0; i < groupCount + 1; ++i)
				result[i] = m.group(i);
		} else {
			for (int i = 0; i < groupCount + 1; ++i)
				result[i] = "";
		}
		return result;
	}

	public static List<String[]> reFindAll(String re, String input) {
		Matcher m = Pattern.compile(re).matcher(input);
		List<String[]> result = new ArrayList<String[]>();
		int groupCount = m.groupCount();
		while (m.find()) {
			String[] tmp = new String[groupCount + 1];
			for (int i = 0; i < groupCount + 1; ++i)
				tmp[i] = m.group(i);
			result.add(tmp);
		}
		return result;
	}
}
