/*
 * Reloads saved bookmark records on a background HandlerThread and delivers one list per tab to a
 * MyFavorListener on the thread that built the controller. Refresh requests go to the worker
 * handler, which reloads through DataHelper, rewrites display text on each bookmark and posts
 * Bundles to the UI handler. The UI handler unpacks each Bundle and calls the listener.
 * setTabCount must be called before any refresh has an effect. release stops the worker thread and
 * drops any queued messages.
 */
package com.alvilin.livevideo.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.DataHelper;
import app.parameter.HistoryLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFavorController {
    /**
     * UI-side message codes. The worker handler uses the literals 1 (full refresh) and 5 (refresh
     * the other tabs) instead.
     */
    private static final int MSG_TAB1_REFRESH = 2;
    private static final int MSG_TAB1_REFRESH_OTHERS = 3;
    private static final int MSG_SHOW_LOADING_VIEW = 4;

    private Handler uiHandler;
    private Handler workerHandler;
    private HandlerThread workerThread;
    private MyFavorListener listener;
    private DataHelper dataHelper;
    /**
     * -1 means unset; both worker cases do nothing until setTabCount supplies a real count.
     */
    private int tabCount = -1;
    private Context context;

    public MyFavorController(Context context) {
        this.context = context;
        // Built with the no-argument Handler constructor, so it binds to the Looper of the thread
        // running this constructor, which must have one. Listener callbacks run on that thread.
        uiHandler = new MyFavorUiHandler();
        // The worker thread starts here, and its looper runs until release quits it.
        workerThread = new HandlerThread("MyFavorThread");
        workerThread.start();
        workerHandler = new MyFavorWorkerHandler(workerThread.getLooper());
        dataHelper = new DataHelper(context);
    }

    /**
     * Queues code 1. An index of -1 reloads every tab's records, and any other value reloads only
     * that tab, but every tab is sent again afterwards.
     */
    public void requestRefresh(int index) {
        if (workerHandler == null) {
            return;
        }
        Message message = workerHandler.obtainMessage();
        message.obj = index;
        message.what = 1;
        workerHandler.sendMessage(message);
    }

    /**
     * Queues code 5, which sends the stored lists of every tab except index again, without
     * reloading.
     */
    public void requestRefreshOthers(int index) {
        if (workerHandler == null) {
            return;
        }
        Message message = workerHandler.obtainMessage();
        message.what = 5;
        message.obj = index;
        workerHandler.sendMessage(message);
    }

    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    public List<String> getTitles() {
        if (dataHelper != null) {
            return dataHelper.getCategoryNames();
        }
        return null;
    }

    public HistoryLabel getTabData(int position) {
        if (dataHelper != null) {
            return dataHelper.getCategory(position);
        }
        return null;
    }

    /**
     * Packs the list under "list" and the tab index under "index"; the UI handler reads them back
     * with the same keys.
     */
    private void sendPageData(int what, int index, ArrayList<DataHelper.DataWrapper> wrappers) {
        if (uiHandler == null) {
            return;
        }
        Message message = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", wrappers);
        bundle.putInt("index", index);
        message.obj = bundle;
        message.what = what;
        uiHandler.sendMessage(message);
    }

    // Keeps only the last four digits of the first number found in the text.
    private static String trimLongNumber(String text) {
        if (StringUtil.isNotEmpty(text)) {
            Matcher matcher = Pattern.compile("\\d+").matcher(text);
            if (matcher.find()) {
                String digits = matcher.group();
                if (digits != null) {
                    int length = digits.length();
                    if (length > 4) {
                        // String.replace changes every occurrence of that digit run, so "Ep
                        // 123456" becomes "Ep 3456". Runs of four or fewer digits are left as they
                        // are.
                        text = text.replace(digits, digits.substring(length - 4, length));
                    }
                }
            }
        }
        return text;
    }

    public void saveItem(DataHelper.DataWrapper wrapper, int index) {
        if (dataHelper == null) {
            return;
        }
        dataHelper.deleteRecord(wrapper, index);
    }

    public void setListener(MyFavorListener listener) {
        this.listener = listener;
    }

    /**
     * Quits the worker looper, removes queued messages from both handlers and detaches the
     * listener, so any later UI messages are ignored.
     */
    public void release() {
        if (workerThread != null) {
            workerThread.quit();
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        listener = null;
    }

    private class MyFavorWorkerHandler extends Handler {

        public MyFavorWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // requestRefresh boxed the index as an Integer, so this cast unboxes it.
                    int index = (int) msg.obj;
                    if (dataHelper != null && tabCount != -1) {
                        // Sent before the reload, so the loading-view message reaches the UI queue
                        // ahead of any tab data.
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(MSG_SHOW_LOADING_VIEW);
                        }

                        if (index == -1) {
                            dataHelper.reloadRecords();
                        } else {
                            dataHelper.reloadRecords(index);
                        }
                        // Every tab is rebuilt and sent, even when only one tab was reloaded.
                        for (int i = 0; i < tabCount; i++) {
                            ArrayList<DataHelper.DataWrapper> wrappers = dataHelper.getWrappers(i);
                            for (int j = 0; j < wrappers.size(); j++) {
                                Bookmark bookmark = wrappers.get(j).getBookmark();
                                if (bookmark == null) {
                                    continue;
                                }
                                if (bookmark.isFinished()) {
                                    // A finished bookmark gets the finished string plus its
                                    // formatted progress, but only when it has no tag yet.
                                    if (TextUtils.isEmpty(bookmark.tag)) {
                                        bookmark.tag = context.getString(R.string.play_finished) + DateTimeUtil.formatTime(bookmark.progress);
                                    }
                                } else {
                                    // Removes the fixed marker text from the poster of group-three
                                    // bookmarks that contain it.
                                    if (bookmark.isGroupThree() && !TextUtils.isEmpty(bookmark.poster)
                                            && bookmark.poster.contains("\u66f4\u65b0\u81f3")) {
                                        bookmark.poster = bookmark.poster.replace("\u66f4\u65b0\u81f3", "");
                                    }
                                    // Subtitles that already contain the finished string are left
                                    // alone. Others are wrapped in the prompt string, with their
                                    // first long number shortened.
                                    if (StringUtil.isNotEmpty(bookmark.subtitle) && !bookmark.subtitle.contains(context.getString(R.string.play_finished))) {
                                        bookmark.subtitle = context.getString(R.string.play_subtitle_prompt, trimLongNumber(bookmark.subtitle));
                                    }
                                }
                            }
                            // Bookmarks are changed in place, so the list sent here carries the
                            // rewritten tags, posters and subtitles.
                            sendPageData(MSG_TAB1_REFRESH, i, wrappers);
                        }
                    }
                    break;
                }
                case 5:
                    int index = (int) msg.obj;
                    if (dataHelper != null && tabCount != -1) {
                        // No loading message and no rewriting happen here; each list is sent as
                        // dataHelper currently holds it.
                        for (int i = 0; i < tabCount; i++) {
                            if (i != index) {
                                sendPageData(MSG_TAB1_REFRESH_OTHERS, i, dataHelper.getWrappers(i));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }

    private class MyFavorUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAB1_REFRESH: {
                    Bundle bundle = (Bundle) msg.obj;
                    int index = bundle.getInt("index", 0);
                    ArrayList<DataHelper.DataWrapper> list = bundle
                            .getParcelableArrayList("list");
                    // Messages that arrive after release find the listener null and are dropped.
                    if (listener != null) {
                        listener.onRefreshPageData(index, list);
                    }
                    break;
                }
                case MSG_TAB1_REFRESH_OTHERS:
                    Bundle bundle = (Bundle) msg.obj;
                    int index = bundle.getInt("index", 0);
                    ArrayList<DataHelper.DataWrapper> list = bundle
                            .getParcelableArrayList("list");
                    if (listener != null) {
                        // Code 5 results use a separate callback, so the listener can tell them
                        // apart from a full refresh.
                        listener.onRefreshPageDataAfterData(index, list);
                    }
                    break;
                case MSG_SHOW_LOADING_VIEW:
                    if (listener != null) {
                        listener.onShowLoadingView();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public interface MyFavorListener {
        void onRefreshPageData(int index, ArrayList<DataHelper.DataWrapper> data);

        void onRefreshPageDataAfterData(int index, ArrayList<DataHelper.DataWrapper> data);

        void onShowLoadingView();
    }
}
