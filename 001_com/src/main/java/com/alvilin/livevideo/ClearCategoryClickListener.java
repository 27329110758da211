/*
 * Resets the program list when the category choice is cleared: paging and choice history are
 * dropped, the category list and activity return to default status, then programs reload with
 * true.
 */
package com.alvilin.livevideo;

import android.util.Log;
import android.view.View;

class ClearCategoryClickListener implements View.OnClickListener {
    final ProgramListActivity activity;

    ClearCategoryClickListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.v("ProgramListActivity", "category choice clear");
        activity.resetPageParams();
        activity.clearChoiceHistory();
        activity.mCategoryList.changeToDefaultStatus();
        activity.changeToDefaultStatus();
        activity.loadPrograms(true);
    }
}
