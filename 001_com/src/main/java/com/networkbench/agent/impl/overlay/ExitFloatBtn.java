/*
 * Floating button in the lower right that, when refreshed, hides every registered button,
 * including itself. Clicks go to an AccountContract bound to this button. The label shown without
 * an image is "退出", and the image is read from exit.png in the app storage directory.
 */
package com.networkbench.agent.impl.overlay;

import android.app.Activity;
import android.view.MotionEvent;

import java.io.File;

/**
 * 退出按钮
 */
public class ExitFloatBtn extends BaseFloatBtn {

    public ExitFloatBtn(Activity activity, FloatBtnManager manager) {
        super(activity, manager);
        setOnClickListener(new AccountContract(this));
        imagePath = FileUtil2.getStorageDir(activity) + File.separator
                + "exit.png";
        text = "退出";
    }

    @Override
    public void refresh() {
        // isSkipped is not overridden here, so this hides all buttons in the manager's list.
        hideOthers();
    }

    @Override
    protected int getDefaultX() {
        // Sits 200 pixels left of the base position: with screenWidth 880 the x offset is 680.
        return super.getDefaultX() - 200;
    }

    @Override
    protected int getDefaultY() {
        return super.getDefaultY();
    }

    @Override
    public void dispatchTouch(MotionEvent event, int x, int y) {
        throw new UnsupportedOperationException(
                "OverviewFloatBtn not support this operation");
    }
}
