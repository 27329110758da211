/*
 * Turns a video page URL into one playable HLS playlist URL. findVid extracts an id, parse fills
 * it into the master m3u8 address, downloads that list, and picks the variant line containing the
 * defns entry for the requested definition. If no line matches, it builds a path from the last
 * definition index seen. When the task has a category, an async feedback request reports the
 * indexes found.
 */
package com.alvilin.plugincenter.parsers.plugins.videoplugins;

import android.content.Context;
import android.util.Log;

import com.alvilin.plugincenter.parsers.AbstractParser;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CntvParser extends AbstractParser {
	private static final String TAG = "CntvParser";
	
	private static final String PLAY_URL_FORMATOR = "http://asp.cntv.lxdns.com/asp/hls/main/0303000a/3/default/%s/main.m3u8";

	private String[] defns = { "/450/", "/850/", "/2000/" };

	public CntvParser(Context context) {
		super(context);
	}

	/**
	 * Tries a videoId query parameter, then an .html file name with any leading "v-" removed, then
	 * the URL's trailing word. If none applies, it fetches the page as GBK and reads
	 * videoCenterId.
	 */
	private String findVid(String url) throws Exception {
		String vid;
		if (url.contains("videoId=")) {
			vid = reOptFind("videoId=(\\w+)", url)[1];
		} else if (url.endsWith(".html")) {
			vid = reOptFind("([-\\w]+)\\.html", url)[1].replaceAll("^v-", "");
		} else {
			String tailVid = reOptFind("\\w+$", url)[0];
			if (tailVid.length() == 32) {
				vid = tailVid;
			} else {
				String xmlstr = url2String(url, "gbk");
				vid = reFind("\"videoCenterId\",\"(\\w+)\"", xmlstr)[1];

				Log.i(TAG, "GOT vid!\n" + vid);
			}
		}
		return vid;
	}

	@Override
	public JSONObject executeTask(JSONObject jtask) {
		if ("parse_video".equals(jtask.optString("command"))) {
			return parse(jtask);
		} else {
			return null;
		}
	}

	public JSONObject parse(JSONObject jtask) {
		try {

			String vid = findVid(jtask.getString("url"));
			String m3u8_url = String.format(PLAY_URL_FORMATOR, vid);
			String content = requestHttpGet(m3u8_url,null);

			String[] lines = content.split("\n");

			String m3u8Url = null;
			String hds = "";
			// Defaults to 3 and is capped at 3, so it selects defns[definition-1].
			int definition = jtask.optInt("definition", 3);
			definition = (definition>3)?3:definition;
			
			for (String line : lines) {
				if (!line.startsWith("#")) {
					for (int i=0;i<defns.length;i++) {
						if(line.contains(defns[i])){
							// Collects 1-based indexes of every defns entry each non-comment line
							// contains, e.g. "/450/" then "/2000/" give ",1,3", trimmed below to
							// "1,3". An empty hds makes substring throw, so parse returns null.
							hds += "," + (i+1);
						}
					}
					if (line.contains(defns[definition-1])) {
						m3u8Url = line;
					}
				}
			}

			hds = hds.substring(1);
			String matchPart = m3u8Url;
			if(m3u8Url == null) {
				// hd - 0x31 maps the digit '1'..'3' to index 0..2.
				char hd = hds.charAt(hds.length() - 1);
				matchPart = String
						.format("/asp/hls%s0303000a/3/default/%s%s.m3u8",
								defns[hd-0x31], vid, defns[hd-0x31]).replaceFirst("/\\.","."); // "/450/.m3u8"->"/450.m3u8"
			}
			
			JSONArray playlist = new JSONArray().put("http://asp.cntv.lxdns.com"
					+ matchPart);
			JSONObject jresult = new JSONObject().put("playlist", playlist);

			if (jtask.has("category"))
				requestAsync(String
						.format("http://feedback.example/feedback/hd?cid=%d&pid=%s&site=%s&url=%s&hds=%s",
								jtask.getInt("category"),
								jtask.getString("id"),
								jtask.getString("site"),
								URLEncoder.encode(jtask.getString("url"),
										"UTF-8"), hds));
			return jresult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
