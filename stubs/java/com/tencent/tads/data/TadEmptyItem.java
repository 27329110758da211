// Stands in for the Tencent ad SDK's empty order: a slot that the ad server answered without an ad,
// which is still reported as shown, with its place in the load.
package com.tencent.tads.data;

import com.tencent.tads.main.ITadOrder;

public class TadEmptyItem implements ITadOrder {
    public String oid;
    public boolean isPv;
    public boolean isExposured;
    public int seq;
    public int index;
    public String channel;
    public int loid;
    public String loc;
    public String loadId;
    public String serverData;
    public String requestId;

    @Override
    public String getOid() {
        return oid;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getResourceUrl0() {
        return null;
    }

    @Override
    public int getSchemeType() {
        return -1;
    }

    @Override
    public String getSchemeData() {
        return null;
    }
}
