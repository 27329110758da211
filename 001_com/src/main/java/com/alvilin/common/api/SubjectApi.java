package com.alvilin.common.api;

import com.alvilin.common.api.impl.parser.SubjectDetailParser;
import com.alvilin.common.api.impl.types.SubjectDetail;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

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
            return SubjectDetailParser.parseSubjectDetail(new JSONObject((String) response.getResultData()));
        }
        return null;
    }
}
