package com.alvilin.launcher.newui.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.launcher.newui.widiget.TopBarItem;

/**
 * The top bar's VIP charge button: a click opens the VIP charge page, and the activity tip, when
 * the server has one, becomes the button's text.
 */
public class VipChargePresenter implements VipChargeController.VipListener, VipEventHandler {
    private final TopBarItem topBar;
    private final VipChargeController controller;

    public VipChargePresenter(TopBarItem topBar, Context context) {
        this.topBar = topBar;
        this.controller = new VipChargeController(context, this);
    }

    public void onVipChargeClick(String from) {
        controller.onVipClick(from);
    }

    @Override
    public void onListenerEvent(String message) {
        if (!TextUtils.isEmpty(message)) {
            topBar.setText(message);
        }
    }

    public void release() {
        controller.release();
    }
}
