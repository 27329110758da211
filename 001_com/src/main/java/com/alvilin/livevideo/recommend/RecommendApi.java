/*
 * Builds recommendation request URLs from a configurable template, appends account and device
 * parameters, and fetches them asynchronously with OkHttp. parsePrograms turns a response body
 * into RecommendProgram objects; ResponseCallback calls it. Results and failures reach the screen
 * only through the listener field, which ResponseCallback casts to RecommendFinisher. setListener
 * must therefore be called before a response arrives for anything to be delivered.
 */
package com.alvilin.livevideo.recommend;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

import app.account.AccountApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApi {
    /**
     * Declares no methods. ResponseCallback casts it to RecommendFinisher to reach the presenter.
     */
    public interface RecommendListener {
    }

    /**
     * Read by ResponseCallback. While it is null, responses and failures are ignored.
     */
    RecommendListener listener;

    public RecommendApi(Context context) {
    }


    /**
     * Fills the template's four %s slots in order: device uuid, app version code, category id,
     * program id. A null id is formatted as the text "null".
     */
    public void requestCompleteRecommend(final String categoryId, final String programId) {

    	String appVersionCode = ApplicationInfo.getVersionCode();
    	String mainUrl = UrlParamsModel.getHttpUrl("url_complete_recommend");
        if(TextUtils.isEmpty(mainUrl)){
            // Fallback template, used when no URL is configured under this key.
            mainUrl = "http://recommend.service.example/api/v1/complete_recommend?device_id=%s&version_code=%s&category_id=%s&program_id=%s";
        }
        String url = String.format(
    			mainUrl,
    			AccountApi.getUuid(AlvilinApplication.getInstance()), appVersionCode, categoryId,
    			programId);
        url = appendCommonParams(url);
        doGet(url);
    }

    /**
     * Creates a new client for each request. enqueue returns at once, and the result is handled by
     * ResponseCallback on an OkHttp thread.
     */
    private void doGet(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", (RequestBody)null);

        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new ResponseCallback(this));
    }

    /**
     * Expects a top-level JSON array of sections. Only sections whose action equals "program",
     * ignoring case, contribute, and each entry of their items array becomes one program, kept in
     * order. E.g. [{action:"banner"},{action:"Program",items:[a,b]}] yields two programs.
     */
    final List<RecommendProgram> parsePrograms(String jsonText) {
        List<RecommendProgram> programs = new ArrayList<>();
        int position = 0;
        try {
            JSONArray root = new JSONArray(jsonText);
            int count = root.length();
            while (position < count) {
                // The index is advanced before any continue, so skipped sections cannot make the
                // loop repeat.
                JSONObject object = root.optJSONObject(position++);
                String action = object.optString("action");
                if (!"program".equalsIgnoreCase(action)) {
                    continue;
                }
                JSONArray programArray = object.optJSONArray("items");
                int itemCount = programArray.length();
                for (int i = 0; i < itemCount; i++) {
                    JSONObject objectItem = programArray.optJSONObject(i);
                    RecommendProgram program = new RecommendProgram();
                    program.id = objectItem.optString("_id");
                    try {
                        // A missing or non-numeric category_id is logged and leaves category
                        // unchanged, and the program is still added.
                        program.category = Integer.parseInt(objectItem.optString("category_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    program.poster = objectItem.optString("poster");
                    // The vertical poster is stored as detail, which the adapter prefers over
                    // poster.
                    program.detail = objectItem.optString("vertical_poster");
                    program.title = objectItem.optString("title");
                    program.type = objectItem.optString("type");
                    program.channelId = objectItem.optString("cid");
                    program.icon = objectItem.optString("icon");
                    program.score = objectItem.optString("score");
                    programs.add(program);
                }
            }
        } catch (JSONException e) {
            // A malformed document is logged, and whatever programs were parsed before the error
            // are returned, possibly none.
            e.printStackTrace();
        }
        return programs;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * Same flow as requestCompleteRecommend, but it uses the back-recommend URL key and fallback
     * template.
     */
    public void requestBackRecommend(String categoryId, String programId) {
    	String appVersionCode = ApplicationInfo.getVersionCode();
    	String mainUrl = UrlParamsModel.getHttpUrl("url_back_recommend");
        if(TextUtils.isEmpty(mainUrl)){
            mainUrl = "http://recommend.service.example/api/v1/back_recommend?device_id=%s&version_code=%s&category_id=%s&program_id=%s";
        }
        String url = String.format(
    			mainUrl,
    			AccountApi.getUuid(AlvilinApplication.getInstance()), appVersionCode, categoryId,
    			programId);
        url = appendCommonParams(url);
        doGet(url);
    }
    
    /**
     * openid is added whenever user info exists, even if it is empty, while mode is added only for
     * a non-empty openid. If appendUri throws, the error is logged and the URL is returned without
     * the extra parameters.
     */
    private static String appendCommonParams(String url){
    	HashMap<String, String> commonArgs = new HashMap<String, String>();
        UserInfo2 info = VideoAccountCenter.getUserInfo();
        if(info != null){
            commonArgs.put("openid", info.openId);
            if(!StringUtil.isEmpty(info.openId)){
                commonArgs.put("mode", "qqLogined");
            }
        }

        commonArgs.put("deviceId", AccountApi.getUuid(ApplicationInfo.getContext()));

        String model = Build.MODEL;
        // Keeps the model parameter present as an empty string when the build model is null.
        if(model == null || model.isEmpty()){
            model = "";
        }
        commonArgs.put("model", model);
        
        try {
        	url = StringUtil.appendUri(url, commonArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return url;
    }

}
