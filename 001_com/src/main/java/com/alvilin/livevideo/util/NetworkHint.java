package com.alvilin.livevideo.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.widget.ToastHelper;

/**
 * The tip a player shows over its video while the network is slow. The online parameter
 * "network_hint" (1, the default) turns it on. Written from its callers.
 */
public class NetworkHint {

    private final Activity activity;
    private PopupWindow popup;

    public NetworkHint(Activity activity) {
        this.activity = activity;
    }

    public boolean isEnabled() {
        return OnlineParamsLoader.getInt("network_hint", 1) == 1;
    }

    /** Shows the tip over anchor; keep leaves it up until hide. */
    public void show(View anchor, int strId, boolean keep) {
        if (activity.isFinishing()) {
            return;
        }
        hide();
        popup = ToastHelper.show(anchor, strId);
        if (!keep) {
            popup = null;
        }
    }

    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
