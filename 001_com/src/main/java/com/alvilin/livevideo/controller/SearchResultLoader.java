/*
 * Runs paged program searches over HTTP and delivers each outcome on the main thread to a
 * SearchListener. search builds the request and tags it with a SearchQuery carrying keyword and
 * page. onResponse parses the reply into that same query. A request that cannot be started yields
 * an empty query instead. After release no further results reach the listener.
 */
package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.Looper;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.parsers.ProgramParser;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.program.data.ProgramSearchResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public final class SearchResultLoader implements OnRequestListener {

    private Handler handler;

    private int pageSize;

    private int categoryId;

    private SearchListener listener;

    public SearchResultLoader(SearchListener listener, int size) {
        // Bound to the main looper so listener calls run on the UI thread, whatever thread calls
        // onResponse.
        handler = new Handler(Looper.getMainLooper());
        pageSize = size;
        this.listener = listener;
    }

    /**
     * 分类id(非必选)
     *
     * @param categoryId 分类Id
     */
    public void setCategoryId(int categoryId) {
        // Zero means no category filter; the value is read when each later search is built.
        this.categoryId = categoryId;
    }

    public void release() {
        listener = null;
        // Drops queued deliveries; the null check inside the posted Runnable covers anything
        // already dequeued.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResponse(Request request, int type, Response response) {
        if (request == null || response == null) {
            return;
        }
        // A failed state or a parse exception leaves result null, so the listener still gets the
        // query, just without a result.
        ProgramSearchResult result = null;
        if (response.getState() == 1) {
            try {
                ProgramParser parser = new ProgramParser();
                result = parser.parseProgram(response.getResultData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The tag is the SearchQuery set in requestSearch, which carries keyword and page back to
        // the listener.
        SearchQuery query = (SearchQuery) request.getTag();
        query.result = result;
        dispatchResult(query);
    }

    /**
     * 请求搜索结果
     *
     * @param keyword 关键字
     * @param page    页码
     */
    public void search(String keyword, int page) {
        boolean result = requestSearch(keyword, page);
        if (!result) {
            // When doGet does not accept the request, the caller still receives a query, with a
            // null result.
            dispatchEmptyResult(keyword, page);
        }
    }

    private boolean requestSearch(String keyword, int page) {
        boolean result = false;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Category and keyword are optional; size and page are always sent, e.g. size 20 and
            // page 3 give page_size=20 and page_no=3.
            if (categoryId != 0) {
                map.put("category_id", String.valueOf(categoryId));
            }
            // 搜索关键字不为空
            if (StringUtil.isNotEmpty(keyword)) {
                map.put("pinyin", keyword);
            }
            map.put("page_size", String.valueOf(pageSize));
            map.put("page_no", String.valueOf(page));
            map.put("order_by", String.valueOf(-1));
            List<NameValuePair> params = HttpUtil.transitionParamMaps(map);
            String url = UrlParamsModel.getHttpUrl("search");
            Request request = new Request(url);
            request.setRetryCount(2);
            request.setUriParam(params);
            request.setOnRequestListener(this);
            // Ties the response to its own keyword and page, so replies to overlapping searches
            // can be told apart.
            request.setTag(new SearchQuery(keyword, page));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("search"));
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            dispatchEmptyResult(keyword, page);
        }
        return result;
    }

    private void dispatchEmptyResult(String keyword, int page) {
        SearchQuery query = new SearchQuery(keyword, page);
        dispatchResult(query);
    }

    private void dispatchResult(final SearchQuery query) {
        // The outer check skips posting after release; the inner one covers a release between post
        // and run.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGetSearchResult(query);
                    }
                }
            });
        }
    }

    /**
     * Mutable holder handed to the listener; result stays null when no parsed data is available.
     */
    public static final class SearchQuery {
        public String keyword;

        public int page;

        public ProgramSearchResult result;

        SearchQuery(String keyword, int page) {
            this.keyword = keyword;
            this.page = page;
        }
    }

    public interface SearchListener {
        void onGetSearchResult(SearchQuery query);
    }
}
