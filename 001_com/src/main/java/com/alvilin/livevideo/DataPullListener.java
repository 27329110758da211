package com.alvilin.livevideo;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.controller.DataPullController;

import java.util.List;

/**
 * Shows the recommend list's modules as rows after its title and asks for each module's items.
 */
class DataPullListener implements DataPullController.Listener {
    final NewRecommendListActivity activity;

    DataPullListener(NewRecommendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModulesAdded(List<ModuleBean> modules) {
        activity.mRowsAdapter.addAll(activity.mRowsAdapter.size(), modules);
    }

    @Override
    public void onRequestDetail(String moduleId) {
        activity.mController.loadModuleDetail(moduleId);
    }
}
