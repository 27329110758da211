// Stands in for the Tencent ad SDK's ad slot answer: the order ids the ad server gives a location,
// in order, with their sequence numbers, server data, request id and location.
package com.tencent.tads.data;

public class TadItem {
    private final String[] orderArray;
    private final int[] seqArray;
    private final String[] serverData;
    private final String reqId;
    private final String loc;

    public TadItem(String[] orderArray, int[] seqArray, String[] serverData, String reqId, String loc) {
        this.orderArray = orderArray;
        this.seqArray = seqArray;
        this.serverData = serverData;
        this.reqId = reqId;
        this.loc = loc;
    }

    public String[] getOrderArray() {
        return orderArray;
    }

    public int[] getSeqArray() {
        return seqArray;
    }

    public String getServerData(int i) {
        return i < serverData.length ? serverData[i] : null;
    }

    public String getReqId() {
        return reqId;
    }

    public String getLoc() {
        return loc;
    }
}
