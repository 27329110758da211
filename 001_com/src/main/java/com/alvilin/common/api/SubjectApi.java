package com.alvilin.common.api;

import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.SubjectDetailParser;
import com.alvilin.common.api.impl.parser.SubjectListParser;
import com.alvilin.common.api.impl.parser.SubjectParser;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.SmallSubjectInfo;
import com.alvilin.common.api.impl.types.SubjectDetail;
import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Loads one subject page from the "subject" URL of the URL parameters, and pages of the subject
 * list from the "subjects" URL; the small subjects from "small_subjects" and one small subject with
 * its programmes from "small_subject".
 */
public final class SubjectApi {

    /**
     * Null when the request fails; throws when the URL is not configured or the answer is not JSON.
     */
    public static SubjectDetail loadSubject(String subjectId) throws Exception {
        JSONObject json = fetch(UrlParamsModel.getHttpUrl("subject", "id=" + URLEncoder.encode(subjectId, "UTF-8")));
        return json == null ? null : SubjectDetailParser.parseSubjectDetail(json);
    }

    /**
     * One page (from 1) of the subject list in a sort order; null when the request fails.
     */
    public static SubjectList loadSubjects(String pageSize, String pageNo, String orderBy) throws Exception {
        JSONObject json = fetch(UrlParamsModel.getHttpUrl("subjects", "page_size=" + pageSize + "&page_no=" + pageNo
                + (orderBy == null ? "" : "&order_by=" + URLEncoder.encode(orderBy, "UTF-8"))));
        return json == null ? null : SubjectListParser.parseSubjectList(json);
    }

    /** The small subjects (their "items"), without their programmes; null when the request fails. */
    @SuppressWarnings("unchecked")
    public static EpisodeList<SmallSubjectInfo> loadSmallSubjects() throws Exception {
        JSONObject json = fetch(UrlParamsModel.getHttpUrl("small_subjects"));
        return json == null ? null
                : (EpisodeList<SmallSubjectInfo>) new ListParser(new SubjectParser()).parseList(json.optJSONArray("items"));
    }

    /** One small subject with its programmes; null when the request fails. */
    public static SmallSubjectInfo loadSmallSubject(String subjectId) throws Exception {
        JSONObject json = fetch(UrlParamsModel.getHttpUrl("small_subject", "id=" + URLEncoder.encode(subjectId, "UTF-8")));
        if (json == null) {
            return null;
        }
        SmallSubjectInfo subject = SubjectParser.parseSubject(json);
        subject.detailLoaded = true;
        return subject;
    }

    /** The JSON answer of a URL; null when the request fails; throws when the URL is not configured. */
    private static JSONObject fetch(String url) throws Exception {
        if (url == null) {
            throw new IOException("no subject url");
        }
        Response response = HttpRequestUtil.requestConnection(new Request(url));
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            return new JSONObject((String) response.getResultData());
        }
        return null;
    }
}
