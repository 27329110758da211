/*
 * A base container for one kind of harvested event. Subclasses set type and key, events go into a
 * shared list, and asJsonObject wraps them with the harvest interval, a timestamp in seconds and
 * device info. clearEvents empties the list.
 */
package com.networkbench.agent.impl.data.event;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.util.AgentConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class EventActions extends HarvestableObject {

    /**
     * The value of the "type" field; subclasses set it in their constructors, and likewise key,
     * which names the events array.
     */
    protected String type = "";

    protected String key = "";

    /**
     * A copy-on-write list lets asJsonObject iterate while other threads add or remove events, at
     * the cost of copying the array on every change.
     */
    public final List<HarvestableArray> events = new CopyOnWriteArrayList<HarvestableArray>();

    public void addEvent(HarvestableArray event) {
        try {
            events.add(event);
        } catch (Exception e) {
            AgentLog.error("NBSEventActions add() has an error : " + e);
        }
    }

    @Override
    public final JsonObject asJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("type", new JsonPrimitive(type));
        jsonObject.add("interval", new JsonPrimitive(AgentConfig.getInstance().getHarvestInterval()));
        // Milliseconds are truncated to whole seconds; for example, 5999 ms becomes 5.
        jsonObject.add("timestamp", new JsonPrimitive(TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)));
        jsonObject.add("dev", Agent.getInstance().getDeviceInfo());
        String dataKey = key;
        JsonArray array = new JsonArray();
        // Events are serialized in list order, oldest first where subclasses evict from the front.
        for (HarvestableArray session : events) {
            array.add(session.asJson());
        }
        jsonObject.add(dataKey, array);

        return jsonObject;
    }

    public final void clearEvents() {
        events.clear();
    }

    public final int eventCount() {
        return events.size();
    }
}
