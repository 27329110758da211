/*
 * Loads one page of the actor list in the background and hands the parsed ZonePlayPresenter to a
 * VideoPlayerFragment on the UI thread. loadActors starts an AsyncTask that fetches JSON through
 * VideoApi and parses it with Gson. The loadTask field keeps at most one task running at a time.
 */
package com.alvilin.livevideo.controller;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import app.account.VideoApi;

public class ActorsListController implements BookmarkStore {
    private VideoPlayerFragment listener;
    private ActorsLoadTask loadTask;

    public ActorsListController(VideoPlayerFragment listener) {
        this.listener = listener;
    }

    public void loadActors(final int page, final int pageSize) {
        // Calls made while a task is in flight are dropped, not queued, even when they ask for
        // another page.
        if (loadTask == null) {
            loadTask = new ActorsLoadTask(page, pageSize);
            loadTask.execute();
        }
    }

    public void clearListener() {
        listener = null;
    }

    private class ActorsLoadTask extends AsyncTask<Void, Void, ZonePlayPresenter> {
        private int page;
        private int pageSize;

        public ActorsLoadTask(int page, int pageSize) {
            super();
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected ZonePlayPresenter doInBackground(Void... params) {
            LogUtil.d("ActorsLoader", "start load actors list");
            ZonePlayPresenter vod = null;
            try {
                String json = VideoApi.fetchActorList(page, pageSize, null);
                if (!StringUtil.isEmpty(json)) {
                    vod = new Gson().fromJson(json, ZonePlayPresenter.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vod;
        }

        @Override
        protected void onPostExecute(ZonePlayPresenter vod) {
            // Cleared first, on the UI thread, so a new load can start even if the listener call
            // throws.
            loadTask = null;
            // After clearListener the result is discarded. An empty or failed fetch delivers null
            // to the listener.
            if (listener != null) {
                try {
                    listener.onGetActorsList(vod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
