/*
 * Forwards device data points to IOTProjectionProcess only when isKeyValue accepts the property
 * id, passing the context held by ProjectionSDKImp and the sender id.
 */
package com.tencent.ktsdk.projection.activity;

import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;

public class IotMsgProcessorImp implements ProjectionInterface.IotMsgProcessor {

    public IotMsgProcessorImp(){}

    @Override
    public void onReceiveDataPoint(Long property_id, String property_val, Long from) {
        if (IOTProjectionProcess.isKeyValue(property_id)) {
            IOTProjectionProcess.processProjection(ProjectionSDKImp.getInstance().getmContext(), property_val, from);
        }
    }
}
