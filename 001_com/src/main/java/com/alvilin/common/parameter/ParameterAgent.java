/*
 * Keeps three lookup tables parsed from a JSON document: site info keyed by site name, definition
 * titles keyed by definition code, and a list of video history labels. Static getters go through
 * getCachedInstance, which on first use submits one conditional GET for the server copy and then
 * loads the local cache file or, failing that, the bundled asset. The request listener replaces
 * the shared instance when the server returns a valid document and saves it with its Last-Modified
 * stamp, which the next request sends back as If-Modified-Since. A document counts only when all
 * three tables are non-empty.
 */
package com.alvilin.common.parameter;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ParameterAgent {

    private static final String PARAMETERS_FILE_NAME = "common_parameters.json";

    private static ParameterAgent instance;
    /**
     * Set only after doGet reports the request was submitted, so a failed attempt lets a later
     * initParameters call try again; once true, it stays true for the life of the process.
     */
    private static boolean requested = false;

    private ArrayList<VideoHistoryLabel> videoHistoryLabels = new ArrayList<VideoHistoryLabel>();
    private SparseArray<DefinitionInfo> definitions = new SparseArray<DefinitionInfo>();
    private HashMap<String, SiteInfo> sites = new HashMap<String, SiteInfo>();

    /**
     * Shared by every request. Action 257 matches the request type set in requestServerParameters,
     * and the request tag carries the Context used to load or cache the local copy.
     */
    private static OnRequestListener responseListener = new OnRequestListener() {
        @Override
        public void onResponse(Request request, int action, Response response) {
            if (action == 257 && request != null && response != null) {
                switch (response.getState()) {
                    case Response.STATE_NOT_MODIFIED:
                        // not modified on the server: fall back to the local copy
                        LogUtil.i("ParameterAgent", "content not modified ......  get local parameters >>>>>>>");
                        // An instance already in memory is kept; local data is read only when
                        // nothing is loaded yet.
                        if (instance == null) {
                            Object obj = request.getTag();
                            if (obj instanceof Context) {
                                instance = loadLocalParameters((Context) obj);
                            }
                        }
                        break;
                    case Response.STATE_SUCCESS:
                        Object resultData = response.getResultData();
                        if (resultData instanceof String) {
                            ParameterAgent parameterAgent = parseParameters((String) resultData);
                            // An unparsable or incomplete payload leaves both the instance and the
                            // cache file as they were.
                            if (parameterAgent != null && parameterAgent.isValid()) {
                                instance = parameterAgent;
                                Object obj = request.getTag();
                                if (obj instanceof Context) {
                                    String lastModify = request.getLastModified();
                                    // Without a Last-Modified header, a stamp built from 0 is
                                    // stored instead, so the next request still sends a
                                    // conditional header.
                                    if (TextUtils.isEmpty(lastModify)) {
                                        lastModify = DateTimeUtil.formatFileModifyDate(0);
                                    }
                                    LogUtil.t("ParameterAgent", "save parameters to local file data : " + resultData + "   modify:   " + lastModify);
                                    FileUtil.writeCache((Context) obj, PARAMETERS_FILE_NAME, (String)resultData, lastModify);
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    private ParameterAgent() {

    }

    /**
     * Returns the instance's own list object, not a copy. Returns null when no instance exists and
     * neither the cache file nor the asset yields a valid document.
     */
    public static ArrayList<VideoHistoryLabel> getVideoHistoryLabels(Context context) {
        ParameterAgent parameterAgent = getCachedInstance(context);
        return parameterAgent != null ? parameterAgent.videoHistoryLabels : null;
    }

    /**
     * Synchronized together with the static flag, so concurrent callers produce at most one
     * successfully submitted request per process.
     */
    public static synchronized void initParameters(Context context) {
        if (!requested) {
            if (requestServerParameters(context)) {
                requested = true;
            }
        }
    }

    /**
     * definition is unboxed for the SparseArray lookup, so it must not be null; an unknown code or
     * a missing instance yields null.
     */
    public static String getDefinitionTitle(Context context, Integer definition) {
        ParameterAgent parameterAgent = getCachedInstance(context);
        if (parameterAgent != null) {
            DefinitionInfo defInfo = parameterAgent.definitions.get(definition);
            return defInfo != null ? defInfo.title : null;
        }
        return null;
    }

    /**
     * Returns -1 when there is no instance or the site is unknown. A known site whose entry lacked
     * prefer_definition returns 0, the optInt default.
     */
    public static int getPreferDefinition(Context context, String site) {
        ParameterAgent parameterAgent = getCachedInstance(context);
        if (parameterAgent != null) {
            SiteInfo siteInfo = parameterAgent.sites.get(site);
            return siteInfo != null ? siteInfo.preferDefinition : -1;
        }
        return -1;
    }

    /**
     * On first use this starts the server request, then fills instance from local data so lookups
     * work before any response arrives; the listener may replace it later.
     */
    private static synchronized ParameterAgent getCachedInstance(Context context) {
        if (instance == null) {
            initParameters(context);
            instance = loadLocalParameters(context);
        }
        return instance;
    }

    /**
     * Tries the internal cache file first. If that file is missing or empty, or its content fails
     * parsing or validation, the bundled asset of the same name is read instead. Any exception,
     * such as a missing asset, ends in null.
     */
    private static synchronized ParameterAgent loadLocalParameters(Context context) {
        try {
            String content;
            File localCacheFile = FileUtil.getInternalFileName(PARAMETERS_FILE_NAME);
            if (localCacheFile != null && localCacheFile.exists()) {
                content = StringUtil.getStringFromFile(localCacheFile);
                LogUtil.t("ParameterAgent", "content from file : " + content);
                if (!TextUtils.isEmpty(content)) {
                    ParameterAgent parameterAgent = parseParameters(content);
                    if (parameterAgent != null) {
                        return parameterAgent;
                    }
                }
            }
            InputStream is = context.getAssets().open(PARAMETERS_FILE_NAME, AssetManager.ACCESS_STREAMING);
            content = StringUtil.getStringFromInputStream(is);
            LogUtil.t("ParameterAgent", "content from asset : " + content);
            if (!TextUtils.isEmpty(content)) {
                ParameterAgent parameterAgent = parseParameters(content);
                if (parameterAgent != null) {
                    return parameterAgent;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a fresh instance and returns it only if all three tables end up non-empty; malformed
     * JSON or an incomplete document gives null. Through the opt getters, missing ints become 0
     * and missing strings become empty.
     */
    private static synchronized ParameterAgent parseParameters(String content) {
        try {
            JSONObject object = new JSONObject(content);

            ParameterAgent parameterAgent = new ParameterAgent();

            SiteInfo siteInfo;
            JSONArray array = object.optJSONArray("sites");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    siteInfo = null;
                    if (item != null) {
                        siteInfo = new SiteInfo();
                        siteInfo.logo = item.optString("logo");
                        siteInfo.preferDefinition = item.optInt("prefer_definition");
                        siteInfo.priority = item.optInt("priority");
                        siteInfo.site = item.optString("site");
                        siteInfo.title = item.optString("title");
                        // Entries without a site name or title are dropped, and a later entry with
                        // the same site replaces the earlier one. For example,
                        // {"site":"x","title":""} is skipped.
                        if (TextUtils.isEmpty(siteInfo.site) || TextUtils.isEmpty(siteInfo.title)) {
                            siteInfo = null;
                        }
                    }
                    if (siteInfo != null) {
                        parameterAgent.sites.put(siteInfo.site, siteInfo);
                    }
                }
            }

            DefinitionInfo definitionInfo;
            array = object.optJSONArray("definitions");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    definitionInfo = null;
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        definitionInfo = new DefinitionInfo();
                        definitionInfo.definition = item.optInt("definition");
                        definitionInfo.title = item.optString("title");
                        // Only a title is required, so an item with no definition field is stored
                        // under code 0; with duplicate codes, the last entry wins.
                        if (TextUtils.isEmpty(definitionInfo.title)) {
                            definitionInfo = null;
                        }
                    }
                    if (definitionInfo != null) {
                        parameterAgent.definitions.put(definitionInfo.definition, definitionInfo);
                    }
                }
            }

            VideoHistoryLabel videoHistoryLabel;
            array = object.optJSONArray("video_history_labels");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    videoHistoryLabel = null;
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        videoHistoryLabel = new VideoHistoryLabel();
                        videoHistoryLabel.index = item.optInt("index");
                        videoHistoryLabel.title = item.optString("title");
                        videoHistoryLabel.action = item.optString("action");
                        videoHistoryLabel.description = item.optString("description");
                        // Labels need both a title and an action and are kept in array order;
                        // nothing here sorts them by index.
                        if (TextUtils.isEmpty(videoHistoryLabel.title) || TextUtils.isEmpty(videoHistoryLabel.action)) {
                            videoHistoryLabel = null;
                        }
                    }
                    if (videoHistoryLabel != null) {
                        parameterAgent.videoHistoryLabels.add(videoHistoryLabel);
                    }
                }
            }

            if (parameterAgent.isValid()) {
                return parameterAgent;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns whatever doGet reports; any throwable while building or sending the request yields
     * false, which leaves the requested flag unset.
     */
    private static synchronized boolean requestServerParameters(Context context) {
        boolean result = false;
        try {
            Request request = new Request();
            // Type 257 is the value the listener filters on, and the Context tag lets it load or
            // save the local copy; up to three retries are configured.
            request.setRequestType(257);
            request.setTag(context);
            request.setRetryCount(3);
            request.setOnRequestListener(responseListener);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            String url = UrlParamsModel.getHttpUrl("common_parameters");
            LogUtil.t("ParameterAgent", "commond parameters url : " + url);
            request.setUrl(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("common_parameters"));
            
            // conditional request against the cached copy
            String lastModify = FileUtil.getCacheFileLastModified(context, PARAMETERS_FILE_NAME);
            // With no stored stamp the GET is unconditional; with one, the server may answer
            // not-modified, which the listener handles by falling back to local data.
            if (!StringUtil.isEmpty(lastModify)) {
                request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
            }
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * All three tables must be non-empty; for example, a document with sites and definitions but
     * no usable labels is rejected.
     */
    private boolean isValid() {
        return definitions.size() > 0 && !videoHistoryLabels.isEmpty() && !sites.isEmpty();
    }

    private static final class DefinitionInfo {
        int definition;
        String title;
    }

    private static final class SiteInfo {
        String site;
        String title;
        String logo;
        int preferDefinition;
        int priority;
    }
}
