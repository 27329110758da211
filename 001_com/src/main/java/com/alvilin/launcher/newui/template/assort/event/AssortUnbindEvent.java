package com.alvilin.launcher.newui.template.assort.event;

import com.alvilin.common.entity.livevideo.AppItemInfo;

/**
 * EventBus event for the "my apps" rows: type 1 an app was bound, type 0 unbound.
 */
public class AssortUnbindEvent {
    private AppItemInfo appItem;
    private int type;

    public AppItemInfo getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItemInfo appItem) {
        this.appItem = appItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
