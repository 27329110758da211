/*
 * Forwards an HTTP result, tagged with the service id it was built with, to the EventSender
 * singleton's callback.
 */
package com.tencent.odk.client.utils;

import com.tencent.odk.client.service.report.EventSender;

/**
 * 通过服务发送数据回调
 */
final class ServiceCallback implements HttpCallback {

    final int serviceId;

    ServiceCallback(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void onResult(int code, String result, Throwable throwable) {
        EventSender.getInstance().getCallback().onSendResult(serviceId, code, result, throwable);
    }

}
