package com.alvilin.wawa.ui.view;

import com.alvilin.wawa.ui.model.DeliveryInfo;

/** The history screen: how many prizes wait to be sent. */
public interface DeliveryCountView {
    void updateNotDeliverySize(DeliveryInfo info);
}
