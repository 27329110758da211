/*
 * Extends HashMap with a method that builds a path of event summaries: it copies the list stored
 * under parent_events, appends an entry summarising this event, and returns the new list.
 */
package com.alvilin.plugincenter.misc.statistic.event;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticEvent<K, V> extends HashMap<K, V> {

    /**
     * Returns current statistic event path.
     */
    public ArrayList<HashMap<String, Object>> buildEventPath() {
        // Entries are copied into a new list, so the list stored under parent_events keeps its
        // size.
        ArrayList<HashMap<String, Object>> path = new ArrayList<HashMap<String, Object>>();
        if (get("parent_events") instanceof ArrayList) {
            //noinspection unchecked
            path.addAll((ArrayList<HashMap<String, Object>>) get("parent_events"));
        }

        HashMap<String, Object> eventPathItem = new HashMap<String, Object>();
        // The index is 1-based and follows the parents; with two parent entries this item gets
        // index 3.
        eventPathItem.put("index", path.size() + 1);
        if (containsKey("title")) {
            eventPathItem.put("title", get("title"));
        }
        if (containsKey("sub_title")) {
            eventPathItem.put("sub_title", get("sub_title"));
        }
        if (containsKey("event_count")) {
            eventPathItem.put("event_count", get("event_count"));
        }

        path.add(eventPathItem);

        return path;
    }
}
