// Stands in for the Tencent ad SDK's order interface: what the standby loader reads of an order
// (its id, whether it is empty, its image and how it opens).
package com.tencent.tads.main;

public interface ITadOrder {
    String getOid();

    boolean isEmpty();

    String getResourceUrl0();

    int getSchemeType();

    String getSchemeData();
}
