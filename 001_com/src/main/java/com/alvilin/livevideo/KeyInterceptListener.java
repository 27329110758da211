package com.alvilin.livevideo;

import androidx.leanback.widget.BaseGridView;
import android.view.KeyEvent;

/**
 * The purchase-history grid's key hook: the grid moves its focus itself, no key is taken from it.
 */
class KeyInterceptListener implements BaseGridView.OnKeyInterceptListener {
    final TvodHistoryActivity activity;

    KeyInterceptListener(TvodHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {
        return false;
    }
}
