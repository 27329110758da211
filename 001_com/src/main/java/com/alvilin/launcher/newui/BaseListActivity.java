/*
 * Activity base that creates a ScrollModeController in onCreate, passes every key event to it, and
 * sets its scroll interval from PreLoadController's selected index, read as a CPU level. The fast
 * and normal scroll callbacks do nothing here.
 */
package com.alvilin.launcher.newui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.controller.ScrollModeController;

public class BaseListActivity extends AlvilinActivity implements ScrollModeController.ScrollModeListener{

    private ScrollModeController mScrollModeController;

    @Override
    public void destroy() {
        mScrollModeController = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mScrollModeController.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Level 1 gives an interval of 600 and every other level 300; nothing happens before onCreate
     * has built the controller or after destroy has cleared it.
     */
    public void onCPULevel(int level) {
        if (mScrollModeController == null) {
            return;
        }
        if (level == 2) {
            mScrollModeController.setScrollInterval(300);
        } else if (level == 1) {
            mScrollModeController.setScrollInterval(600);
        } else {
            mScrollModeController.setScrollInterval(300);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mScrollModeController = new ScrollModeController(this);
        onCPULevel(PreLoadController.getInstance().getSelectedIndex());
    }

    @Override
    public void onFastScrollListener() {

    }

    @Override
    public void onNormalScrollListener() {

    }
}
