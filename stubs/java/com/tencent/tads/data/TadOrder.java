// Stands in for the Tencent ad SDK's ad order: the fields and getters that the standby ad reads
// (id, image, landing URL, open scheme, PV limit and the report flags) and its place in a load
// (sequence, index, channel, location id, load and request ids, server data).
package com.tencent.tads.data;

import com.tencent.tads.main.ITadOrder;

public class TadOrder implements ITadOrder {
    public String oid;
    public String resourceUrl0;
    public String url;
    public int openSchemeType;
    public String openSchemeData;
    public int pvLimit;
    public int pvFcs;
    public boolean isPv;
    public boolean isExposured;
    public int seq;
    public int index;
    public String channel;
    public int loid;
    public String loadId;
    public String serverData;
    public String reqId;

    public TadOrder() {
    }

    /** A copy for one slot of a load, so the slot's fields leave the parsed order as it was. */
    public TadOrder(TadOrder other) {
        oid = other.oid;
        resourceUrl0 = other.resourceUrl0;
        url = other.url;
        openSchemeType = other.openSchemeType;
        openSchemeData = other.openSchemeData;
        pvLimit = other.pvLimit;
        pvFcs = other.pvFcs;
    }

    @Override
    public String getOid() {
        return oid;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getResourceUrl0() {
        return resourceUrl0;
    }

    @Override
    public int getSchemeType() {
        return openSchemeType;
    }

    @Override
    public String getSchemeData() {
        return openSchemeData;
    }
}
