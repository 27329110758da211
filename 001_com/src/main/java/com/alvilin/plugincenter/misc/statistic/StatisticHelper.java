package com.alvilin.plugincenter.misc.statistic;

import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.model.ItemIntentInfo;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

/**
 * Click and pv events of launcher tiles ("首页" home page), built on the common event fields.
 */
public final class StatisticHelper {

    private StatisticHelper() {
    }

    public static StatisticEvent<String, Object> createClickEvent(String locationId,
            ItemIntentInfo content, String pageTitle) {
        StatisticEvent<String, Object> event = createHomeEvent(locationId, content, pageTitle);
        event.put("stat_id", "5979a2b7b3a20169924018e5");
        event.put("cid", "56e174b237fd3d4f5504a1bd");
        return event;
    }

    public static StatisticEvent<String, Object> createPvEvent(String locationId,
            ItemIntentInfo content, String pageTitle) {
        StatisticEvent<String, Object> event = createHomeEvent(locationId, content, pageTitle);
        event.put("stat_id", "5979a105b3a20169924018e4");
        event.put("cid", "56e174fe37fd3d4f5504a1be");
        return event;
    }

    /**
     * App tiles send their app name as the label, others their label. The event number doubles
     * as the session id, and the page title is the sub title.
     */
    private static StatisticEvent<String, Object> createHomeEvent(String locationId,
            ItemIntentInfo content, String pageTitle) {
        StatisticEvent<String, Object> event = StatisticEventBuilder.createBaseParams();
        event.put("title", "首页");
        event.put("session_id", event.get("event_count"));
        if (StringUtil.isNotEmpty(locationId)) {
            event.put("location_id", locationId);
        }
        if (content != null) {
            String label = "local_app".equals(content.getType()) ? content.getAppName() : content.getLabel();
            if (StringUtil.isNotEmpty(label)) {
                event.put("label", label);
            }
            if (StringUtil.isNotEmpty(content.getId())) {
                event.put("program_id", content.getId());
            }
        }
        if (StringUtil.isNotEmpty(pageTitle)) {
            event.put("sub_title", pageTitle);
        }
        return event;
    }
}
