package com.alvilin.launcher.newui;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.TabBean;

/**
 * EventBus event of the home page: type 0 carries a clicked module item, type 1 a clicked tab.
 */
public class MetroEvent {
    private final int type;
    private ModuleDetailBean detailBean;
    private TabBean tab;

    public MetroEvent(int type, ModuleDetailBean detailBean) {
        this.type = type;
        this.detailBean = detailBean;
    }

    public MetroEvent(int type, TabBean tab) {
        this.type = type;
        this.tab = tab;
    }

    public int getType() {
        return type;
    }

    public ModuleDetailBean getDetailBean() {
        return detailBean;
    }

    public TabBean getTab() {
        return tab;
    }
}
