// Stands in for the APM SDK's base of data written as one positional JSON array (not in the
// tree): the subclass builds the array, asJson hands it on.
package com.networkbench.agent.impl.harvest.type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public abstract class HarvestableArray {

    public abstract JsonArray asJsonArray();

    public JsonElement asJson() {
        return asJsonArray();
    }
}
