package com.alvilin.launcher.newui.adapter;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the items that arrive for a module into its row of the list and redraws that row. Items
 * that arrive before their row is shown are kept and applied once it is.
 */
public class TemplateDataAdapter {
    private final ArrayObjectAdapter rows;
    private final Map<String, List<ModuleDetailBean>> details = new HashMap<>();

    public TemplateDataAdapter(ArrayObjectAdapter rows) {
        this.rows = rows;
    }

    public void updateDetail(String moduleId, List<ModuleDetailBean> items) {
        if (items != null) {
            details.put(moduleId, items);
        }
        for (int i = 0; i < rows.size(); i++) {
            ModuleBean row = (ModuleBean) rows.get(i);
            if (moduleId.equals(row.getModuleId()) && details.containsKey(moduleId)) {
                row.setList(details.get(moduleId));
                rows.notifyArrayItemRangeChanged(i, 1);
            }
        }
    }

    public void clear() {
        details.clear();
    }
}
