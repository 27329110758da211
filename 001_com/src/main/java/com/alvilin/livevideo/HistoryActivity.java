/*
 * Reuses the bookmark screen for playback history. Items come straight from the history store
 * rather than from filtered bookmarks and use a two-column grid with a history adapter. The clear
 * dialog wipes all history. Because getItems returns the history list, the parent's empty check,
 * menu-key handling and clear refresh act on history records.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alvilin.livevideo.db.BookmarkManager;
import com.alvilin.livevideo.model.HistoryRecord;
import com.alvilin.livevideo.widget.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BookmarkActivity {

    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;

    private final int columnCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int m = (int) getResources().getDimension(R.dimen.history_content_paddingleft);
        paddingLeft = m;
        m = (int) getResources().getDimension(R.dimen.history_content_paddingright);
        paddingRight = m;
        m = (int) getResources().getDimension(R.dimen.history_content_paddingtop);
        paddingTop = m;
        m = (int) getResources().getDimension(R.dimen.history_content_paddingbottom);
        paddingBottom = m;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // 设置列表内边距
        listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected final void loadItems() {
        // Replaces the reference with the list the history store returns, instead of filling the
        // parent's items list, which stays unused here.
        historyItems = historyDao.getAll();
    }

    @Override
    protected final int queryPosition(BookmarkManager db) {
        // The db argument is ignored, and every history record is cleared.
        return historyDao.clearAll();
    }

    @Override
    protected final void showEmptyHint() {
        showDeleteDialog(R.string.empty_history);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.string_history_title);
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.history_icon;
    }

    private List<HistoryRecord> historyItems = new ArrayList<HistoryRecord>();

    @Override
    protected final int getColumnCount() {
        return 2;
    }

    @Override
    protected final ListAdapter createAdapter() {
        // Built over historyItems as loadItems left it, since onResume calls loadItems before
        // createAdapter.
        return new HistoryAdapter(this, historyItems, launcherData);
    }
    
    @Override
    protected final int getEmptyBackground() {
        return R.drawable.null_data_history_bg;
    }
    
    @Override
    protected final List getItems() {
        // Declared as a raw List so it can override the List<Bookmark> signature while returning
        // HistoryRecord entries.
        return historyItems;
    }
    
    
    @Override
    protected final AdapterView.OnItemClickListener getItemClickListener() {
        return historyItemClickListener;
    }
    
    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            HistoryRecord record = (HistoryRecord) item;
            String programId = record.programId;
            // History records carry cover and name where bookmarks have poster and title.
            startProgramInfo(record.categoryId, programId, record.cover, record.name, null);
        }
    };
    
    @Override
    protected final String getLogName() {
        return "history";
    }
    
    @Override
    protected final String getEventName() {
        return "event_history";
    }
}
