/*
 * Runs one program search at a time on a background thread and reports to a SearchListener:
 * onPreSearch before the query, then onSearchResult with the keyword and response. startSearch
 * cancels any unfinished task before starting the next. The category and paging values come from
 * the CategoryLabel given at construction and are shared by every task. cancelSearch clears the
 * listener first, so a task that still finishes delivers nothing.
 */
package com.alvilin.livevideo.controller;

import android.os.AsyncTask;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.livevideo.core.CategoryLabel;
import com.alvilin.livevideo.program.data.ActorSearchResponse;

public final class SearchTaskController {

    private CategoryLabel searchParams;

    private SearchContract.SearchListener callback;

    private SearchTask searchTask;

    /**
     *
     * @param callback the searchTask listener
     * @param searchParams src searchTask params
     */
    public SearchTaskController(SearchContract.SearchListener callback, CategoryLabel searchParams) {
        this.searchParams = searchParams;
        this.callback = callback;
    }

    public void cancelSearch() {
        this.callback = null;
        cancelRunningSearch();
    }

    private void cancelRunningSearch() {
        // Only a task that has not finished is cancelled; a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so its result is never delivered.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogUtil.t("SearchTaskController", "Query already running attempting to cancel: " + searchTask);
            // A task that cannot be cancelled is only logged and may still deliver its result.
            if (!searchTask.cancel(true) && !searchTask.isCancelled()) {
                LogUtil.t("SearchTaskController", "Unable to cancel task? Notifying the user.");
            }
        }
    }

    public void startSearch(String keyword) {
        LogUtil.d("SearchTaskController", "execute search task invoke:" + keyword);
        cancelRunningSearch();
        searchTask = new SearchTask(keyword);
        // THREAD_POOL_EXECUTOR runs the search in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final class SearchTask extends AsyncTask<Void, Void, ActorSearchResponse> {

        private final String keyword;

        public SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onPreSearch();
            }
        }

        @Override
        protected ActorSearchResponse doInBackground(Void... voids) {
            return queryPrograms();
        }

        @Override
        protected void onPostExecute(ActorSearchResponse result) {
            // A result is built even when the query failed, so the listener must accept a null
            // result.
            SearchContract.SearchResult searchResult = new SearchContract.SearchResult();
            searchResult.keyword = keyword;
            searchResult.result = result;
            // The callback is read when the result arrives, not when the task starts, so clearing
            // it in cancelSearch stops later deliveries.
            if (callback != null) {
                callback.onSearchResult(searchResult);
            }
        }

        private ActorSearchResponse queryPrograms() {
            ActorSearchResponse response = null;
            VideoHttpApi api = VideoHttpApi.getInstance();
            try {
                // A category that is not numeric makes Integer.valueOf throw; the catch below then
                // returns null.
                response =
                    api.searchPrograms(Integer.valueOf(searchParams.category), searchParams.request.getSearchKey(), searchParams.request.getSearchValue(),
                        searchParams.request.getStartIndex(), searchParams.request.getPageSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
