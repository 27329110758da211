package com.alvilin.rebuild.news;

import android.view.KeyEvent;
import android.view.View;

/** The menu key on the cards: the playing clip full screen. */
final class PlayerKeyListener implements View.OnKeyListener {
    private final NewsActivity mActivity;

    PlayerKeyListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && mActivity.mIndex >= 0) {
            mActivity.fullScreen();
            return true;
        }
        return false;
    }
}
