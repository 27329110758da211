/*
 * Shows a grid of saved programs and lets the user clear them. Subclasses override protected hooks
 * to change which records appear, how they are loaded and cleared, and the titles, icons and stats
 * names. On every resume the list is rebuilt from the database and a new adapter is set. An
 * empty-state panel appears if nothing is left, and the selection is restored by the programId
 * saved in onPause. Clearing runs on a per-activity worker thread after the confirmation dialog
 * ends; a nonzero result posts message 1 to a main-thread handler that empties the list and
 * refreshes the grid.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.activity.BaseActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.db.BookmarkManager;
import com.alvilin.livevideo.db.HistoryManager;
import com.alvilin.livevideo.model.Bookmark;
import com.alvilin.livevideo.model.HistoryRecord;
import com.alvilin.livevideo.util.ActivityUtils;
import com.alvilin.livevideo.widget.BookmarkAdapter;
import com.alvilin.remote.client.RemoteManager;
import com.alvilin.remote.stats.RemoteStats;
import com.alvilin.tv.channel.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表。追剧和历史界面继承此类。
 */
public class BookmarkActivity extends BaseActivity {
    private static final String TAG = BookmarkActivity.class.getName();

    protected GridView listView = null;
    protected List<Bookmark> items = new ArrayList<Bookmark>();
    private String lastSelectedKey;
    protected BookmarkManager bookmarkDao;
    protected HistoryManager historyDao;
    protected ImageLoaderManager launcherData;

    protected RemoteManager remoteClient;
    protected HandlerThread workThread;
    protected Handler workHandler;

    // 清空当前账号下的收藏
    protected int queryPosition(BookmarkManager db) {
        // Runs on the worker thread, and a nonzero return is what triggers the on-screen clear.
        return db.clearFavorites(remoteClient.getAccountId(this));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fav_chase_drama);
        bookmarkDao = BookmarkManager.getInstance(this);
        historyDao  = HistoryManager.getInstance(this);
        remoteClient = RemoteManager.getInstance();

        initViews();

        // workThread is an instance field, so each activity starts its own thread. Its looper is
        // quit in onDestroy.
        if (workThread == null) {
            workThread = new HandlerThread("work");
            workThread.start();
        }
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadItems();
        // A new adapter is set on each resume, over the list just loaded.
        listView.setAdapter(createAdapter());
        if (isEmpty()) {
            RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.null_data_layout);
            rl.setVisibility(View.VISIBLE);
            rl.setBackgroundResource(getEmptyBackground());
            View canel = findViewById(R.id.back_view);
            // The back view on the empty panel finishes the activity.
            canel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        List<Bookmark> list = getItems();
        String text;
        if (list == null || list.size() == 0) {
            text = "empty";
        } else {
            text = "";
            for (Bookmark record : list) {
                if (record == null) {
                    text += "<null> ";
                    continue;
                }
                text += record.title + " ";
            }
        }
        Log.d("live video", String.format("%s: %s", getLogName(), text));

        // Must follow setAdapter, because it searches the adapter's items.
        restoreSelection();
        RemoteStats.onEventStart(this, getEventName());
    }

    @Override
    protected void onPause() {
        int position = listView.getSelectedItemPosition();
        // With no selection the position is -1 and getItemAtPosition returns null. The saved key
        // is then cleared, so the next resume selects the first item.
        Object selectedItem = listView.getItemAtPosition(position);
        if (selectedItem == null) {
            lastSelectedKey = null;
        } else {
            Bookmark record = (Bookmark) selectedItem;
            lastSelectedKey = record.programId;
        }
        super.onPause();
        RemoteStats.onEventEnd(this, getEventName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workHandler.getLooper().quit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A menu key-down with at least one item opens the clear dialog and consumes the event.
        // With an empty list the key passes through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN
                && getItems() != null && getItems().size() != 0) {
            showEmptyHint();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 弹出的提示框。
     */
    protected void showEmptyHint() {
        showDeleteDialog(R.string.empty_favorite);
    }

    protected final void showDeleteDialog(int num) {
        // num is the string resource id used as the dialog text.
        final WaitingDialog dialog = new WaitingDialog(this);
        WaitingDialog.OnWaitingEndListener l = new WaitingDialog.OnWaitingEndListener() {

            @Override
            public void onWaitingEnd() {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 返回值非0时清空列表
                        if (queryPosition(bookmarkDao) != 0) {
                            // Removing any pending message 1 first keeps at most one refresh
                            // queued.
                            refreshHandler.removeMessages(1);
                            refreshHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
                // The dialog closes at once, while the clear itself finishes later on the worker.
                dialog.dismiss();
                Log.d("live video", "delete info in " + getLogName());
            }

            @Override
            public void onCancel() {
                Log.d("live video", "cancel delete info in " + getLogName());
            }
        };
        String text = getString(num);
        dialog.initData(text, 3000, l);
        dialog.show();
    }

    // 初始化一些控件
    protected void initViews() {
        // Runs inside onCreate after setContentView. As a result, subclass overrides of
        // getColumnCount, getItemClickListener, getTitleText and getIconRes run before the
        // subclass's own onCreate body. The shared image loader obtained here is handed to each
        // adapter.
        launcherData = ((AlvilinApplication) getApplication()).initAppInfo();
        listView = (GridView) findViewById(R.id.gw_content);
        listView.setNumColumns(getColumnCount());
        listView.setOnItemClickListener(getItemClickListener());
        TextView typeText = (TextView) findViewById(R.id.histandfav_title);
        typeText.setText(getTitleText());
        View typeImg = findViewById(R.id.histandfav_image);
        typeImg.setBackgroundResource(getIconRes());
    }

    /**
     * 加载数据库中符合过滤条件的收藏项。
     */
    protected void loadItems() {
        items.clear();
        // Each record's category type decides membership through matchesFilter. Kept records get
        // playback fields copied from the history entry with the same programId, if one exists.
        for (Bookmark record : bookmarkDao.getAll()) {
            boolean match = matchesFilter(remoteClient.getCategory(this, record.categoryId).type);
            if (!match) {
                continue;
            }
            items.add(record);
            // 从历史记录中补充播放信息
            HistoryRecord runtime = historyDao.find(record.programId);
            if (runtime != null) {
                record.latestEpisode = runtime.latestEpisode;
                record.playedEpisode = runtime.playedEpisode;
                record.playedPosition = runtime.playedPosition;
            }
        }

    }

    // 按分类类型判断该项是否显示在本列表中
    protected boolean matchesFilter(int cb) {
        // True keeps the record on this page; ChaseDramaActivity inverts the test.
        return ActivityUtils.isFavoriteCategory(cb);
    }

    protected String getTitleText() {
        return getString(R.string.string_favorite_title);
    }

    protected int getIconRes() {
        return R.drawable.favorite_icon;
    }

    protected int getColumnCount() {
        return 5;
    }

    protected int getEmptyBackground() {
        return R.drawable.null_data_collect_bg;
    }

    private boolean isEmpty() {
        return getItems().size() == 0;
    }

    protected List<Bookmark> getItems() {
        return items;
    }

    protected ListAdapter createAdapter() {
        return new BookmarkAdapter(this, getItems(), launcherData);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ENTER finishes in every case. DPAD_CENTER finishes only when the list is empty;
        // otherwise the grid handles it.
        if ((isEmpty() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * messages sent from the worker are handled on the UI thread.
     */
    protected Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Clears the list returned by getItems, the same list the adapter was created
                    // with, then tells the adapter to redraw.
                    getItems().clear();
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    break;
            }
        }
    };

    private final int columnCount = 5;

    protected AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            Bookmark record = (Bookmark) item;
            String programId = record.programId;
            // The update flag is cleared and saved before the program page opens.
            record.hasUpdate = false;
            bookmarkDao.update(record);
            startProgramInfo(record.categoryId, programId, record.poster, record.title, null);
        }
    };

    protected String getLogName() {
        return "bookmark";
    }

    private void restoreSelection() {
        if (lastSelectedKey != null) {
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
                // Linear search by programId. If the saved program is gone, the selection stays
                // where the grid put it.
                Bookmark record = (Bookmark) listView.getItemAtPosition(i);
                String key = record.programId;
                if (lastSelectedKey.equals(key)) {
                    listView.setSelection(i);
                    break;
                }
            }
        } else {
            // With no saved key, the first item is selected.
            listView.setSelection(0);
        }
    }

    protected String getEventName() {
        return "event_favourite";
    }
}
