package com.tencent.odk.client.service.report;

/**
 * Holds the one EventSender, created when first asked for.
 */
class SenderHolder {

    static final EventSender instance = new EventSender();
}
