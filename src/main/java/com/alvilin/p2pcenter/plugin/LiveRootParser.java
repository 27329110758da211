/*
 * Top-level live-TV parser that picks a route from a remotely fetched config and falls back to a
 * proxy parser. parse stores the Android Context in Parserman. rootParser then reads the
 * "/live-config" JSON through the file cache in cachelizeCurl and stores it in the params as
 * "$config". It builds a parser from the config's "root-parser" array and passes Parserman.routing
 * that parser followed by defaultParser.
 */
package com.alvilin.p2pcenter.plugin;

import android.content.Context;

import com.alvilin.p2pcenter.LiveTvUrlParser;
import com.alvilin.urlparser.IParser;
import com.alvilin.urlparser.Parser;
import com.alvilin.urlparser.Parserman;
import com.alvilin.p2pcenter.plugin.LiveTvProxyUrlParser.IO;

import java.io.File;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRootParser extends LiveTvUrlParser {
  
	/**
	 * Fallback route: puts LiveTvProxyUrlParser's proxy result under "playUrl", the same key the
	 * other routes use.
	 */
	public final IParser defaultParser = new IParser(){
		private LiveTvUrlParser lp = new LiveTvProxyUrlParser();

		@Override
		public JSONObject parse(JSONObject parserParams) {
		    JSONObject jo = null;
            try {
                jo = new JSONObject().put("playUrl", lp.parseProxyUrl(parserParams));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
		}
		
	};

    private final IParser rootParser = new Parser() {

        @Override
        public JSONObject parse(JSONObject parserParams) {
            JSONObject jo = null;
            try {
                JSONArray ja = getParsers(parserParams);
                // A missing or unreadable config gives an empty route list instead of null.
                IParser p = routes(ja == null ? new JSONArray() : ja);
                jo = Parserman.routing(parserParams, new IParser[] { p, LiveRootParser.this.defaultParser });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jo;
        }

        private JSONArray getParsers(JSONObject plugInfo) {
            JSONArray ja = null;
            try {
                JSONObject config = new JSONObject(LiveRootParser.cachelizeCurl(Parserman.genParseUrl("/live-config")));
                // Changes the caller's params, so later parsers in the route can read the config.
                plugInfo.put("$config", config);
                ja = config.optJSONArray("root-parser");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ja;
        }

    }.setBaseClassLoader(LiveRootParser.class.getClassLoader());
    
    public JSONObject parse(JSONObject parserParams){
        JSONObject jo = null;
        try {
            // This must run before rootParser.parse, because cachelizeCurl gets its cache
            // directory from Parserman.getContext(). A missing "context" key raises JSONException,
            // and the method then returns null.
            Parserman.setContext((Context)parserParams.get("context"));
            jo = rootParser.parse(parserParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
    
	@Override
	public String parseProxyUrl(JSONObject parserParams) {
		JSONObject jo = this.rootParser.parse(parserParams);
		// Returns "" rather than null when parsing failed or no playUrl is present.
		return jo == null ? "" : jo.optString("playUrl");
	}

    public static String cachelizeCurl(String url) throws Exception {
        File cacheDir = Parserman.getContext().getDir("curlcache", Context.MODE_PRIVATE);

        // cache file is keyed by the url without its query string
        String[] urlArr = url.split("\\?");
        File cache = new File(cacheDir, IO.urlencode(urlArr[0]));
        String filepath = cache.getAbsolutePath();
        String str = cache.exists() ? IO.slurp(filepath) : null;

        Future fu = IO.cpAsync(url, filepath);
        if (str == null) {
            fu.get();
            str = IO.slurp(filepath);
        }
        return str;
    }
}
