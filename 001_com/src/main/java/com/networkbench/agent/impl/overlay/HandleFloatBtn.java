/*
 * Floating button up and to the left of the base position. When refreshed, it hides every button
 * and then shows only the MainFloatBtn instances. Its click handler and its image or "点选" label
 * are set up in the same way as the exit button's.
 */
package com.networkbench.agent.impl.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;

/**
 * 拾取按钮
 */
public class HandleFloatBtn extends BaseFloatBtn {

    public HandleFloatBtn(Activity activity, FloatBtnManager manager) {
        super(activity, manager);
        setOnClickListener(new AccountContract(this));
        imagePath = FileUtil2.getStorageDir(activity) + File.separator
                + "handle.png";
        text = "点选";
    }

    @Override
    public void refresh() {
        // The order matters: hideOthers also hides the main buttons, and showMainButtons then
        // makes them visible again.
        hideOthers();
        showMainButtons();
    }

    private void showMainButtons() {
        List<BaseFloatBtn> list = manager.getButtons();
        for (BaseFloatBtn btn : list) {
            if (btn instanceof MainFloatBtn) {
                btn.setButtonVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getDefaultX() {
        // Offset 150 pixels left and up: a base of (880, 1620) gives (730, 1470).
        return super.getDefaultX() - 150;
    }

    @Override
    protected int getDefaultY() {
        return super.getDefaultY() - 150;
    }

    @Override
    public void dispatchTouch(MotionEvent event, int x, int y) {
        throw new UnsupportedOperationException(
                "OverviewFloatBtn not support this operation");
    }
}
