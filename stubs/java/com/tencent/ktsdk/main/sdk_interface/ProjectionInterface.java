// Stands in for the TV SDK shell's projection module interface, which the projection module
// (ProjectionInstance) implements.
package com.tencent.ktsdk.main.sdk_interface;

public interface ProjectionInterface {
    interface IotMsgProcessor {
        void onReceiveDataPoint(Long propertyId, String propertyVal, Long from);
    }

    void init();

    boolean showBindWindow(int type);

    boolean showUnBindWindow(int type);

    IotMsgProcessor getIotMsgPorcessor();
}
