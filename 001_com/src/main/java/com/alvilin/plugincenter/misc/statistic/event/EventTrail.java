/*
 * A map of event attributes that turns itself into a trail list. appendEvent copies any list
 * stored under "parent_events" and adds one new event map. That map holds a 1-based index plus
 * whichever of title, sub_title and event_count this map contains.
 */
package com.alvilin.plugincenter.misc.statistic.event;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventTrail<K, V> extends HashMap<K, V> {

    public final ArrayList<HashMap<String, Object>> appendEvent() {
        ArrayList<HashMap<String, Object>> trailEvents = new ArrayList<>();
        if (this.get("parent_events") instanceof ArrayList) {
            trailEvents.addAll((ArrayList<HashMap<String, Object>>) this.get("parent_events"));
        }

        HashMap<String, Object> event = new HashMap<>();
        // The index is the trail length after adding, so two parent events give index 3.
        event.put("index", trailEvents.size() + 1);
        if (this.containsKey("title")) {
            event.put("title", this.get("title"));
        }
        if (this.containsKey("sub_title")) {
            event.put("sub_title", this.get("sub_title"));
        }
        if (this.containsKey("event_count")) {
            event.put("event_count", this.get("event_count"));
        }
        trailEvents.add(event);

        return trailEvents;
    }
}
