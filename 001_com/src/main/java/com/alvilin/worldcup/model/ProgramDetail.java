package com.alvilin.worldcup.model;

import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A world cup project: its tabs (match types), its matches and how often, in ms, it is loaded
 * again (0: never).
 */
public final class ProgramDetail {
    public List<String> tabs = new ArrayList<>();
    public List<WorldCupItem> items = new ArrayList<>();
    public long updateDuration;

    public boolean isValid() {
        return !tabs.isEmpty();
    }

    public List<String> getTabs() {
        return tabs;
    }

    public long getUpdateDuration() {
        return updateDuration;
    }

    /** The matches of one tab, in the project's order. */
    public List<WorldCupItem> getItemsByType(String type) {
        List<WorldCupItem> list = new ArrayList<>();
        for (WorldCupItem item : items) {
            if (StringUtil.isEquals(type, item.type)) {
                list.add(item);
            }
        }
        return list;
    }
}
