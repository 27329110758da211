package com.tencent.odk.client.service.report;

/**
 * Result of a send that EventSender tracks, keyed by the id enqueueSend gave it.
 */
public interface SendCallback {

    void onSendResult(int requestId, int statusCode, String result, Throwable error);
}
