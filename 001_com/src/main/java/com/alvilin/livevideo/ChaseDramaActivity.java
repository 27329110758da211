/*
 * Reuses the bookmark screen for bookmarks whose category is not a favorite category, so a record
 * shown on the favorites page is excluded here and the reverse. An item's new flag is cleared when
 * it gets focus. Clearing removes chase-drama entries instead of favorites.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.livevideo.db.BookmarkManager;
import com.alvilin.livevideo.util.ActivityUtils;
import com.alvilin.livevideo.widget.CollectionProgramItem;

public class ChaseDramaActivity extends BookmarkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, because listView exists only once initViews has run there.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof CollectionProgramItem) {
                    ((CollectionProgramItem) view).clearNewFlag();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final boolean matchesFilter(int cb) {
        // Exact negation of the parent filter.
        return !ActivityUtils.isFavoriteCategory(cb);
    }

    @Override
    protected final void showEmptyHint() {
        showDeleteDialog(R.string.empty_chasedrama);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.navigate_chase_drama);
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.icon_chase_drama;
    }

    @Override
    protected final int getEmptyBackground() {
        return R.drawable.null_data_chase_dram_bg;
    }

    @Override
    protected final String getLogName() {
        return "chase drama";
    }

    @Override
    protected final String getEventName() {
        return "event_chase_drama";
    }

    @Override
    protected final int queryPosition(BookmarkManager db) {
        // Called on the worker thread from the parent's clear dialog; a nonzero result empties the
        // grid.
        return db.clearChaseDramas(remoteClient.getAccountId(this));
    }

}
