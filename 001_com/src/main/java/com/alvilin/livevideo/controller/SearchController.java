package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.Looper;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.program.model.ProgramSearchResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs the search page's queries: one page of programs (and, on the first page, the matching
 * actors) for a keyword, optionally within a category. Each answer reaches the callback on the
 * main thread, with a null result when the request or its parsing failed.
 */
public class SearchController implements OnRequestListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int pageSize;
    private int category;
    private SearchCallback callback;

    public SearchController(SearchCallback callback, int pageSize) {
        this.callback = callback;
        this.pageSize = pageSize;
    }

    /**
     * 0 searches every category.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void release() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void search(String keyword, int page) {
        SearchResult query = new SearchResult(keyword, page);
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (category != 0) {
                map.put("category_id", String.valueOf(category));
            }
            if (StringUtil.isNotEmpty(keyword)) {
                map.put("pinyin", keyword);
            }
            map.put("page_size", String.valueOf(pageSize));
            map.put("page_no", String.valueOf(page));
            map.put("order_by", String.valueOf(-1));
            List<NameValuePair> params = HttpUtil.transitionParamMaps(map);
            Request request = new Request(UrlParamsModel.getHttpUrl("search"));
            request.setRetryCount(2);
            request.setUriParam(params);
            request.setOnRequestListener(this);
            request.setTag(query);
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("search"));
            if (HttpConnectManager.getInstance().doGet(request)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatch(query);
    }

    @Override
    public void onResponse(Request request, int type, Response response) {
        if (request == null || !(request.getTag() instanceof SearchResult)) {
            return;
        }
        SearchResult query = (SearchResult) request.getTag();
        if (response != null && response.getState() == 1 && response.getResultData() instanceof String) {
            query.result = ProgramSearchResult.parse((String) response.getResultData());
        }
        dispatch(query);
    }

    private void dispatch(final SearchResult query) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetSearchResult(query);
                }
            }
        });
    }

    /**
     * One answered query. type is the page number, so only the first page (type 1) carries the
     * matching actors.
     */
    public static class SearchResult {
        public final String keyword;
        public final int type;
        public ProgramSearchResult result;

        SearchResult(String keyword, int page) {
            this.keyword = keyword;
            this.type = page;
        }
    }

    public interface SearchCallback {
        void onGetSearchResult(SearchResult result);
    }
}
