package com.alvilin.common.api;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.SubjectDetail;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Loads one subject page from the "subject" URL of the URL parameters.
 */
public final class SubjectApi {

    /**
     * Null when the request fails; throws when the URL is not configured or the answer is not JSON.
     */
    public static SubjectDetail loadSubject(String subjectId) throws Exception {
        String url = UrlParamsModel.getHttpUrl("subject", "id=" + URLEncoder.encode(subjectId, "UTF-8"));
        if (url == null) {
            throw new IOException("no subject url");
        }
        Response response = HttpRequestUtil.requestConnection(new Request(url));
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            return parseSubject(new JSONObject((String) response.getResultData()));
        }
        return null;
    }

    /**
     * Reads the keys of the subject-detail answer; for each programme only what a tile shows.
     */
    static SubjectDetail parseSubject(JSONObject json) {
        SubjectDetail detail = new SubjectDetail();
        detail.id = json.optString("_id");
        detail.title = json.optString("title");
        detail.background = json.optString("subject_background");
        detail.foreground = json.optString("subject_foreground");
        JSONArray programs = json.optJSONArray("programs");
        if (programs != null) {
            detail.programs = new EpisodeList<ProgramInfo>();
            for (int i = 0; i < programs.length(); i++) {
                JSONObject item = programs.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ProgramInfo program = new ProgramInfo();
                program.id = item.optString("_id");
                program.title = item.optString("title");
                program.poster = item.optString("poster");
                program.categoryId = item.optInt("category_id", 0);
                program.infoText = item.optString("infotext", "").trim();
                program.mark = item.optString("mark");
                detail.programs.add(program);
            }
        }
        return detail;
    }
}
