/*
 * Serves zone data (program info, sub-zones, episodes and labels) as RxJava Observables from one
 * shared instance. Public methods wrap the package-level request methods, which build a Request
 * and pass it to HttpConnectManager, in OnSubscribe and Func1 helpers that turn listener callbacks
 * into emissions. Program info is looked up in the "sub_zone_info_" entries of the serialized
 * cache, then in a map built from the bundled zone_list.json asset. Labels fall back from a saved
 * zoneLabelLists.json to the bundled asset of that name. The labelList object is shared by
 * loadLabelList, getZoneLabels and saveZoneLabels.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.ServerListManager;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

public class DrameVoApi {
    /**
     * Taken from the application singleton when INSTANCE is built, and used for asset and file
     * access.
     */
    Context context = AlvilinApplication.getInstance();

    /**
     * Map from category id to ProgramInfo, filled from the zone_list.json asset the first time
     * findZoneInfo needs it. It stays null until a non-empty list has been read.
     */
    private Map<String, ProgramInfo> zoneInfoCache;

    /**
     * Serialized store: ZoneInfoCacher writes its "sub_zone_info_" + categoryId entries, and
     * findZoneInfo reads them first.
     */
    SerializeUtils cache = new SerializeUtils("zone");

    /**
     * Eager singleton: built at class load, when context is taken from
     * AlvilinApplication.getInstance().
     */
    private static final DrameVoApi INSTANCE = new DrameVoApi();

    private DrameVoApi() {
    }

    public Observable<Video> loadZoneChannels(String zoneId) {
        return Observable.create(new EpisodeRequestTask(this, zoneId));
    }

    /**
     * Order matters. ZoneInfoCacher runs before the fallback, so lists from ZoneInfoLoader are
     * never written to the cache. onErrorResumeNext comes after the cacher, so a failure in
     * loading, parsing or caching switches to ZoneInfoLoader. Its output must also be a List of
     * ProgramInfo, because ZoneInfoMapper casts it and keys it by category id before ZoneLookup
     * gets the map.
     */
    public Observable<ProgramInfo> loadZoneInfo(String categoryId) {
        // The loaders take a list of ids; here it holds only categoryId.
        List<String> idList = new ArrayList<>();
        idList.add(categoryId);

        return Observable.create(new ZoneListLoader(this, idList))
                .map(new ZoneInfoJsonParser(this))
                .map(new ZoneInfoCacher(this))
                .onErrorResumeNext(Observable.create(new ZoneInfoLoader(this, idList)))
                .map(new ZoneInfoMapper(this))
                .map(new ZoneLookup(this, categoryId));
    }

    /**
     * ZoneInfosCall sends requestZoneInfos with categoryId as the zone path and emits the raw
     * response string, which ZoneListDecoder maps to the list.
     */
    public Observable<List<ProgramInfo>> loadSubZones(String categoryId) {
        return Observable.create(new ZoneInfosCall(this, categoryId)).map(new ZoneListDecoder(this));
    }

    /**
     * Sends a GET to the programs_label URL with request type 1 and category_id as a query
     * parameter. Returns doGet's result, or false if building or sending throws. The response
     * arrives through onRequestListener.
     */
    final boolean requestProgramsLabel(String categoryId, OnRequestListener onRequestListener) {
        try {
            String urlName = UrlParamsModel.getHttpUrl("programs_label");
            Request request = new Request();
            request.setUrl(urlName);
            request.setRequestType(1);
            request.setOnRequestListener(onRequestListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_label"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.addUriParam(new BasicNameValuePair("category_id", categoryId));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static DrameVoApi getInstance() {
        return INSTANCE;
    }

    /**
     * Emits the given list as the only item and completes. A null list produces onError, not an
     * empty stream.
     */
    void emitLocalLabels(ItemList itemList, Subscriber<? super ItemList> resultObserver) {
        if (itemList != null) {
            resultObserver.onNext(itemList);
            resultObserver.onCompleted();
        } else {
            RuntimeException exception = new RuntimeException("Can't get local labels.");
            resultObserver.onError(exception);
        }
    }


    /**
     * Never returns null. The serialized cache is tried first, then the asset map. If both miss,
     * an empty ProgramInfo is returned, so a null check cannot detect a miss.
     */
    public ProgramInfo findZoneInfo(String categoryId) {
        ProgramInfo info = this.cache.read("sub_zone_info_" + categoryId, ProgramInfo.class);
        if (info == null) {

            try {
                // The asset is parsed only once and then kept. If it yields no entries, the map
                // stays null, the get below throws into the catch, and the asset is read again on
                // the next miss.
                if (this.zoneInfoCache == null) {
                    String input = StringUtil.getStringFromInputStream(this.context.getAssets().open("zone_list.json", 2));
                    List list = (List) new Gson().fromJson(input, new ZoneCacheTypeToken(this).getType());
                    if (CollectionUtil.isNotEmpty(list)) {
                        this.zoneInfoCache = new HashMap();
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            ProgramInfo zoneInfo = (ProgramInfo) it.next();
                            this.zoneInfoCache.put(zoneInfo.getCategoryId(), zoneInfo);
                        }
                    }
                }
                info = this.zoneInfoCache.get(categoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (info == null) {
            info = new ProgramInfo();
        }
        return info;
    }

    /**
     * Synchronized, and memoized in labelList once a parse succeeds. The saved zoneLabelLists.json
     * copy is preferred. The bundled asset of the same name is used when that copy is empty or not
     * valid JSON. Returns null only when both fail, and a failed load is retried on the next call.
     */
    final synchronized JSONObject loadLabelList() {
        if (this.labelList != null) {
            return this.labelList;
        }
        String input = StringUtil.getStringFromFile(this.context, "zoneLabelLists.json");
        if (StringUtil.isNotEmpty(input)) {
            try {
                this.labelList = new JSONObject(input);
                return this.labelList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Log.d("DrameVoApi", "local data is invalid. Get lable list in asset");
            this.labelList = new JSONObject(StringUtil.getStringFromInputStream(this.context.getAssets().open("zoneLabelLists.json", 2)));
            return this.labelList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DrameVoApi", "Error: Get label list from local file failed!");
            return null;
        }
    }

    /**
     * Label object keyed by zone id. loadLabelList sets it and saveZoneLabels changes it in place.
     */
    JSONObject labelList;

    /**
     * Each id is flat-mapped through its own ZoneFetcher stream, so results for different ids are
     * merged in whatever order the inner streams emit them.
     */
    public Observable<String> getZoneInfos(Collection<String> idList) {
        // An empty id collection returns Observable.empty() without creating a ZoneFetcher.
        if (CollectionUtil.isEmpty(idList)) {
            return Observable.empty();
        }

        return Observable.from(idList).flatMap(new ZoneFetcher(this));
    }

    public Observable<List<Video>> getZoneInfosFromList(List<String> list) {
        return Observable.create(new ZoneExportTask(this, list));
    }

    /**
     * Builds the URL by appending the zone id, passed through stripLeadingSlash, directly to the
     * "vod" server URL with no separator added. Sends a cache-controlled GET with request type 3.
     * Returns false for an empty id or when anything throws, otherwise doGet's result.
     * ZoneInfosCall turns false into onError.
     */
    final boolean requestZoneInfos(String zoneId, OnRequestListener onRequestListener) {
        if (StringUtil.isEmpty(zoneId)) {
            return false;
        }
        boolean isQuest = false;
        try {
            Request request = new Request();
            String url = ServerListManager.getServerUrl("vod");
            String zonePath = ServerListManager.stripLeadingSlash(zoneId);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append(zonePath);
            url = urlBuilder.toString();
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("requestZoneInfos, url = ");
            msgBuilder.append(url);
            LogUtil.d("DrameVoApi", msgBuilder.toString());
            request.setUrl(url);
            request.setRequestType(3);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            isQuest = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isQuest;
    }

    /**
     * The local fallback comes from the stored label object's entry for zoneId. For example, with
     * milliseconds 3000 and a parsed entry, the request gets 3000 ms. When ItemList.parse yields
     * null, the wait is 10000 ms whatever milliseconds is.
     */
    public Observable<ItemList> getZoneLabels(String zoneId, int milliseconds) {
        JSONObject jSonOb = loadLabelList();
        ItemList itemList = ItemList.parse(jSonOb == null ? null : jSonOb.optJSONObject(zoneId));
        int overTime = itemList == null ? 10000 : milliseconds;

        // The label request gets overTime milliseconds before the local labels are used instead.
        Observable localLabels = Observable.create(new ZoneSaveTask(this, itemList));
        return Observable.create(new LabelRequestTask(this, zoneId, itemList))
                .timeout(overTime, TimeUnit.MILLISECONDS, localLabels, Schedulers.computation());
    }

    /**
     * Loads the label object if needed, stores labels under zoneId, and rewrites the whole object
     * to zoneLabelLists.json, the name loadLabelList reads first. Null labels, or a label object
     * that could not be loaded, skip the write and only log. If put throws, the unchanged object
     * is still written.
     */
    void saveZoneLabels(String zoneId, JSONObject labels) {
        if (this.labelList == null) {
            loadLabelList();
        }
        if (labels != null && this.labelList != null) {
            try {
                this.labelList.put(zoneId, labels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String content = this.labelList.toString();
            if (StringUtil.isNotEmpty(content)) {
                FileUtil.writeCache(this.context, "zoneLabelLists.json", content, 0);
            }
            return;
        }
        Log.e("DrameVoApi", "no label list recorded");
    }

    /**
     * Differs from requestZoneInfos only in request type 2 and the log text.
     */
    boolean requestZoneEpisodes(String zoneId, OnRequestListener onRequestListener) {
        if (StringUtil.isEmpty(zoneId)) {
            return false;
        }
        boolean isQuest = false;
        try {
            Request request = new Request();
            String url = ServerListManager.getServerUrl("vod");
            String zonePath = ServerListManager.stripLeadingSlash(zoneId);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append(zonePath);
            url = urlBuilder.toString();
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("requestZoneEpisodes, url = ");
            msgBuilder.append(url);
            LogUtil.d("DrameVoApi", msgBuilder.toString());
            request.setUrl(url);
            request.setRequestType(2);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            isQuest = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isQuest;
    }

    /**
     * POSTs the ids as JSON to check_sub_zone without cache control. For example, ids "a" and "b"
     * give the body {"zone_ids":["a","b"]}. Returns false for an empty collection or on any
     * exception, otherwise doPost's result.
     */
    boolean requestSubZoneCheck(Collection<String> ids, OnRequestListener onRequestListener) {
        if (CollectionUtil.isEmpty(ids)) {
            return false;
        }

        JSONObject resJsonOb;
        boolean isQuest = false;
        try {
            JSONArray jsonArray = new JSONArray(ids);
            resJsonOb = new JSONObject();
            resJsonOb.put("zone_ids", jsonArray);
            StringBuilder bodyMsgBuilder = new StringBuilder();
            bodyMsgBuilder.append("requestZoneInfos, body-->");
            bodyMsgBuilder.append(resJsonOb.toString());
            LogUtil.d("DrameVoApi", bodyMsgBuilder.toString());

            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("check_sub_zone");
            StringBuilder urlMsgBuilder = new StringBuilder();
            urlMsgBuilder.append("url = ");
            urlMsgBuilder.append(url);
            LogUtil.d("DrameVoApi", urlMsgBuilder.toString());

            request.setUrl(url);
            request.setRequestType(3);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("check_sub_zone"));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            request.setPostEntity(new StringEntity(resJsonOb.toString()));
            // A fresh base header list with Content-Type set to JSON is passed to addHttpHead,
            // after the base headers were already set above.
            List<NameValuePair> headers = HttpUtil.getBaseHttpHeader();
            headers.add(new BasicNameValuePair("Content-Type", "application/json"));

            request.addHttpHead(headers);

            isQuest = HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isQuest;
    }
}
