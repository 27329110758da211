package com.networkbench.agent.impl.data.event;

import com.networkbench.a.a.a.h;
import com.networkbench.a.a.a.n;
import com.networkbench.a.a.a.q;
import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.util.AgentConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A harvest batch. Subclasses set type, the payload's "type" value, and key, the property that
 * holds the events array.
 */
public class EventActions extends HarvestableObject {

    protected String type = "";

    protected String key = "";

    /**
     * Copy-on-write lets asJsonObject iterate a snapshot while other threads add or clear events.
     */
    public final List<HarvestableArray> events = new CopyOnWriteArrayList<HarvestableArray>();

    /**
     * Failures are logged, not thrown.
     */
    public void addEvent(HarvestableArray event) {
        try {
            events.add(event);
        } catch (Exception e) {
            AgentLog.error("NBSEventActions add() has an error : " + e);
        }
    }

    @Override
    public final n asJsonObject() {
        n jsonObject = new n();
        jsonObject.a("type", new q(type));
        jsonObject.a("interval", new q(AgentConfig.getInstance().getHarvestInterval()));
        // The timestamp is in whole seconds with milliseconds truncated, e.g. 12999 ms gives 12.
        jsonObject.a("timestamp", new q(TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)));
        jsonObject.a("dev", Agent.getInstance().getDeviceInfo());
        String dataKey = key;
        h array = new h();
        for (HarvestableArray session : events) {
            array.a(session.asJson());
        }
        jsonObject.a(dataKey, array);

        return jsonObject;
    }

    public final void clearEvents() {
        events.clear();
    }

    public final int eventCount() {
        return events.size();
    }
}
