package com.alvilin.livevideo;

import android.view.View;

/**
 * The clear button: clears every category listed, as a tap on each entry does.
 */
class ClearClickListener implements View.OnClickListener {
    final DataClearActivity activity;

    ClearClickListener(DataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < activity.mDataList.size(); i++) {
            activity.clearDataForType(activity.mDataList.get(i).type, i);
        }
    }
}
