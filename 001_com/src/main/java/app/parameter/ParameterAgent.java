/*
 * Holds the common parameters (video sites, definitions and history labels) as a lazily built
 * singleton, and each static getter reaches it through ensureInstance. On first use it starts an
 * HTTP GET for the parameters, then loads a local copy from the cached internal file, or from the
 * bundled asset when that fails. ParameterResponseListener can later replace the instance with
 * freshly downloaded data and write that data to the cache. A parsed set counts only when all
 * three collections are non-empty.
 */
package app.parameter;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParameterAgent {
	private static class DefinitionInfo {
		int definition;
		String title;
	}
	private static class SiteInfo {
		int preferDefinition;
		String site;
		String title;
	}
	
	/**
	 * Set only when requestParameters returns true, so after a false result a later initialize
	 * call sends the request again.
	 */
	private static boolean	initialized;
	/**
	 * Package-visible so ParameterResponseListener can set it. It stays null while no source gives
	 * a valid set, which makes each later getter call try again.
	 */
	static ParameterAgent instance;
	/**
	 * One shared listener handles the responses for every request built by requestParameters.
	 */
	private static OnRequestListener listener = new ParameterResponseListener();
	
	private ArrayList<HistoryLabel> historyLabels;
	private SparseArray<DefinitionInfo> definitions;
	private HashMap<String, SiteInfo> sites;
	
	private ParameterAgent() {
		historyLabels = new ArrayList<HistoryLabel>();
		definitions = new SparseArray<DefinitionInfo>();
		sites = new HashMap<String, SiteInfo>();
	}

	public static synchronized void initialize(Context context) {
		if(!initialized) {
			if(requestParameters(context)) {
				initialized = true;
			};
		}
	}
	
	/**
	 * Acts only while instance is null. It triggers the request first, then assigns the local
	 * result, so a null local result leaves instance null and the next getter call repeats both
	 * steps.
	 */
	private static synchronized ParameterAgent ensureInstance(Context context) {
		if(instance == null) {
			initialize(context); // 视后面的请求或许有更新数据
			instance = loadLocalParameters(context);
		}
		return instance;
	}

	/**
	 * Prefers the cached internal file and falls back to the asset when the file is missing, empty
	 * or yields no valid set. Any exception, such as an asset that cannot be opened, is printed
	 * and null is returned.
	 */
	static synchronized ParameterAgent loadLocalParameters(Context context) {
		try {
			File f = FileUtil.getInternalFileName("common_parameters.json");
			String data = null;
			if(f != null && f.exists()) {
				data = StringUtil.getStringFromFile(f);
				LogUtil.t("ParameterAgent", "content from file : " + data);
				if(!TextUtils.isEmpty(data)) {
					ParameterAgent p = parseParameters(data);
					if(p != null) {
						return p;
					}
				}
			}
			
			AssetManager assetManager = context.getAssets();
			InputStream in = assetManager.open("common_parameters.json", AssetManager.ACCESS_STREAMING);
			data = StringUtil.getStringFromInputStream(in);
			LogUtil.t("ParameterAgent", "content from asset : " + data);
			if(!TextUtils.isEmpty(data)) {
				return parseParameters(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Type 257 marks this request for ParameterResponseListener, and the Context tag lets it read
	 * or write the cache. If-Modified-Since is sent only when the cache file has a recorded
	 * modification time. Returns doGet's result, or false if building the request throws.
	 */
	private static synchronized boolean requestParameters(Context context) {
		try {
			Request request = new Request();
			request.setRequestType(257);
			request.setTag(context);
			request.setRetryCount(3);
			request.setOnRequestListener(listener);
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			String url = UrlParamsModel.getHttpUrl("common_parameters");
			LogUtil.t("ParameterAgent", "commond parameters url : " + url);
			request.setUrl(url);
			request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("common_parameters"));

			String lastModify = FileUtil.getCacheFileLastModified(context, "common_parameters.json");
			if(!StringUtil.isEmpty(lastModify)) {
				request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
			}
			return HttpConnectManager.getInstance().doGet(request);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the agent's own list, or null when no valid parameters could be loaded.
	 */
	public static ArrayList<HistoryLabel> getHistoryLabels(Context context) {
		ParameterAgent p = ensureInstance(context);
		if(p != null) {
			return p.historyLabels;
		}
		return null;
	}

	/**
	 * Builds a fresh agent from the JSON text and skips entries rejected by their parsers. A later
	 * site with the same site key, or a later definition with the same number, overwrites the
	 * earlier one.
	 */
	static synchronized ParameterAgent parseParameters(String data) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(data);
			LogUtil.t("ParameterAgent","Parameters: " + jsonObj.toString());
			JSONArray arr = null;
			ParameterAgent p = new ParameterAgent();
			
			arr = jsonObj.optJSONArray("sites");
			if(arr != null) {
				SiteInfo si;
				for(int i=0; i<arr.length(); i++) {
					si = parseSite(arr.optJSONObject(i));
					if(si != null) {
						p.sites.put(si.site, si);
					}
				}
			}
			
			arr = jsonObj.optJSONArray("definitions");
			if(arr != null) {
				DefinitionInfo de;
				for(int i=0; i<arr.length(); i++) {
					de = parseDefinition(arr.optJSONObject(i));
					if(de != null) {
						p.definitions.put(de.definition, de);
					}
				}
			}
			
			arr = jsonObj.optJSONArray("video_history_labels");
			if(arr != null) {
				HistoryLabel hl;
				for(int i=0; i<arr.length(); i++) {
					hl = parseHistoryLabel(arr.optJSONObject(i));
					if(hl != null) {
						p.historyLabels.add(hl);
					}
				}
			}
			
			// For example, a payload with sites and definitions but an empty video_history_labels
			// array fails isValid and yields null.
			if(p.isValid()) {
				return p;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static HistoryLabel parseHistoryLabel(JSONObject json)
	  {
	    if (null == json)
	      return null;
	    HistoryLabel label = new HistoryLabel();
	    label.index = json.optInt("index");
	    label.title = json.optString("title");
	    label.action = json.optString("action");
	    label.description = json.optString("description");
	    // A label needs both a title and an action; index defaults to 0 when missing.
	    if ((TextUtils.isEmpty(label.title)) || (TextUtils.isEmpty(label.action)))
	      return null;
	    return label;
	  }

	public static String getDefinitionName(Context context, Integer definition) {
		String defName = null;
		ParameterAgent p = ensureInstance(context);
		if(p != null) {
			// definition is unboxed for the SparseArray lookup, so a null argument throws
			// NullPointerException.
			DefinitionInfo d = p.definitions.get(definition);
			if(d != null) {
				defName = d.title;
			}
		}
		return defName;
	}
	
	public static int getPreferredDefinition(Context context, String site) {
		// -1 is returned when no parameters are loaded or the site is not listed.
		int preDef = -1;
		ParameterAgent p = ensureInstance(context);
		if(p != null) {
			SiteInfo si = p.sites.get(site);
			if(si != null) {
				preDef = si.preferDefinition;
			}
		}
		return preDef;
	}

	private static DefinitionInfo parseDefinition(JSONObject jsonObj) {
		if(jsonObj != null) {
			DefinitionInfo d = new DefinitionInfo();
			// definition defaults to 0 when missing; only entries with a non-empty title are kept.
			d.definition = jsonObj.optInt("definition");
			d.title = jsonObj.optString("title");
			if(!TextUtils.isEmpty(d.title)) {
				return d;
			}
		}
		return null;
	}

	private static SiteInfo parseSite(JSONObject jsonObj) {
		if(jsonObj == null) {
			return null;
		}
		SiteInfo s = new SiteInfo();
		jsonObj.optString("logo"); // not used
		s.preferDefinition = jsonObj.optInt("prefer_definition");
		jsonObj.optInt("priority"); // not used
		s.site = jsonObj.optString("site");
		s.title = jsonObj.optString("title");
		// Entries without a site or title are dropped; site serves as the map key.
		if(TextUtils.isEmpty(s.site) || TextUtils.isEmpty(s.title)) {
			return null;
		}
		return s;
	}

	final boolean isValid() {
		boolean validate = true;
		if(definitions.size() <= 0 || historyLabels.isEmpty() || sites.isEmpty()) {
			validate = false;
		}
		return validate;
	}
}
