/*
 * Fetches video data over HTTP through HttpRequestUtil: a paged actor list returned as raw text,
 * program details looked up in batches by id, and a list of categories each holding parsed videos.
 * Each method builds a Request from a key resolved by UrlParamsModel and runs it synchronously.
 * Only response state 1 counts as success, and the JSON body is turned into ItemList values via
 * ItemListParser with VideoInfoParser.
 */
package app.account;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.error.ParseException3;
import app.account.parser.ItemListParser;
import app.account.parser.JsonParser2;
import app.account.parser.VideoInfoParser;

public final class VideoApi {

    /**
     * Adds page_size and page_no to the given map, so the caller's map is changed; a null map is
     * replaced. Returns the body as text, or null when the request fails.
     */
    public static String fetchActorList(int pageSize,int pageNo,Map<String,Object> maps){
        if(maps == null) maps = new HashMap<String,Object>();
        maps.put("page_size",String.valueOf(pageSize));
        maps.put("page_no",String.valueOf(pageNo));
        List<NameValuePair> paramsList = HttpUtil.transitionParamMaps(maps);
        String url = UrlParamsModel.getHttpUrl("actor_list");
        Request request = new Request(url);
        request.setRetryCount(4);
        request.setUriParam(paramsList);
        request.setHasCacheControl(true);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("actor_list"));
        Response response = HttpRequestUtil.requestConnection(request);
        if(response != null && response.getState() == 1) return response.getResultData().toString();
        return null;
    }

    /**
     * Splits the ids into pages, posts each page as {"ids":[...]} and merges the items and
     * cluster_items of every reply into one list. A page that fails or cannot be parsed is
     * skipped, and the other pages still run. An empty or null id list returns an empty list
     * without any request.
     */
    @SuppressWarnings("unchecked")
    public static ItemList<Video> fetchProgramsByIds(List<String> ids) throws IOException {
        if(ids == null || ids.isEmpty()){
            return new ItemList<Video>();
        }
        ItemList<Video> programs = new ItemList<Video>();
        int size = ids.size();
    	int pageSize = 100;
		// Page size comes from the program_batch_page_size field of the online request_page_size
		// JSON. A missing, zero or negative value, or unparsable JSON, keeps 100.
		String json = OnlineParamsLoader.getJson("request_page_size");
		if(StringUtil.isNotEmpty(json)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				int temp = jsonObject.optInt("program_batch_page_size");
				pageSize = temp > 0 ? temp : 100; 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	// Walks pages from last to first, so results for later ids come first. With 250 ids and
    	// page size 100, i=2 covers 200-249, i=1 covers 100-199 and i=0 covers 0-99. With exactly
    	// 200 ids, i=2 yields an empty page that sends no request.
    	for (int i = size / pageSize; i >= 0; --i) {
            List<String> pageIds = new ArrayList<String>();
            int from = i * pageSize;
            int to = from;
            while (to < size && to < ((i + 1) * pageSize)) {
                String id = ids.get(to);
                pageIds.add(id);
                to ++;
            }
            LogUtil.t("VideoHttpApi", "loadProgramsByIds:" + from + " - " + to);
            ItemList<Video> itemPrograms = null;
            //拼接batch需要的json串
            JSONObject requestJson = null;
            try {
                if (!pageIds.isEmpty()) {
                    requestJson = new JSONObject();
                    JSONArray idsjsonA = new JSONArray();
                    for(String id : pageIds) {
                        idsjsonA.put(id);
                    }
                    requestJson.put("ids", idsjsonA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                requestJson = null;
            }
            if(requestJson != null) {
                String url = UrlParamsModel.getHttpUrl("programs_batch");
                // cluster=1 is joined with a leading & unless the URL already ends with one.
                if (!url.endsWith("&")) {
                    url += "&";
                }
                url += "cluster=1";
                Request request = new Request(url);
                request.setHasCacheControl(false);
                request.setHttpType(1);
                // StringEntity can throw UnsupportedEncodingException, an IOException, which
                // propagates to the caller.
                request.setPostEntity(new StringEntity(requestJson.toString()));
                request.addHttpHead(new BasicNameValuePair("Content-Type", "application/json"));
                request.addHttpHead(new BasicNameValuePair("Accept-Encoding", "gzip"));
                request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_batch"));
                Response response = HttpRequestUtil.requestConnection(request);
				if (response != null && response.getState() == 1) {
					try {
						Object objJSON = JsonParser2.parseJson((String)response.getResultData());
						try {
							JSONObject jObject = (JSONObject) objJSON;
							JSONArray jsonArray = jObject.optJSONArray("items");
							// ItemList is assignable to ArrayList, and the cast further down
							// relies on this object being created as an ItemList.
							ArrayList<Video> list = new ItemList<Video>();
							if (jsonArray != null) {
								ItemListParser parser = new ItemListParser(
										new VideoInfoParser());
								ItemList<Video> result = (ItemList<Video>) parser
										.parse(jsonArray);
								if (!result.isEmpty()) {
									list.addAll(result);
								}
							}
							// cluster_items are appended after items, so both groups end up in one
							// list in that order.
							jsonArray = jObject.optJSONArray("cluster_items");
							if (jsonArray != null) {
								ItemListParser parser = new ItemListParser(
										new VideoInfoParser());
								ItemList<Video> result = (ItemList<Video>) parser
										.parse(jsonArray);
								if (!result.isEmpty()) {
									list.addAll(result);
								}
							}
							itemPrograms = (ItemList<Video>) list;
						} catch (Exception e) {
							e.printStackTrace();
						}
                        if (itemPrograms != null && itemPrograms.size() > 0) {
                            programs.addAll(itemPrograms);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return programs;
    }

    /**
     * Returns null when the request fails. Otherwise it returns a list that stays empty if the
     * body is not a JSON object or has no items array. Parse errors are caught here rather than
     * reaching the caller.
     */
    @SuppressWarnings("unchecked")
    public static ItemList<Category> loadItemList(String key)
            throws ParseException3, IOException {
        String url = UrlParamsModel.getHttpUrl(key);
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey(key));
		request.setRetryCount(4);
		request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        ItemList<Category> items = null;
        if(response != null && response.getState() == 1) {
            try {
                Object obj = JsonParser2.parseJson((String)response.getResultData());
                // Created before the cast, so any later parse failure still returns an empty,
                // non-null list.
                items = new ItemList<>();
                try {
                    JSONObject result = (JSONObject) obj;
                    JSONArray jsonArray = result.optJSONArray("items");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sub = jsonArray.optJSONObject(i);
                            Category item = null;
                            // Non-object entries give null from optJSONObject and are skipped.
                            if(sub != null) {
                                item = new Category();
                                try {
                                    // A missing title throws here before videos are read, and the
                                    // Category is still added with neither set.
                                    item.name = sub.getString("title");
                                    JSONArray videos = sub.optJSONArray("items");
                                    if (videos != null) {
                                        ItemListParser parser = new ItemListParser(
                                                new VideoInfoParser());
                                        item.videos = (ItemList<Video>) parser.parse(videos);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if(item != null) items.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
