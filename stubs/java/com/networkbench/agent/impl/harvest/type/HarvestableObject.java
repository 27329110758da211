// Stands in for the APM SDK's base of data written as one JSON object (not in the tree): the
// subclass builds the object, asJson and toJsonString hand it on.
package com.networkbench.agent.impl.harvest.type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class HarvestableObject {

    public abstract JsonObject asJsonObject();

    public JsonElement asJson() {
        return asJsonObject();
    }

    public String toJsonString() {
        return asJson().toString();
    }
}
