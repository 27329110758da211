package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import org.json.JSONObject;

class DeliveryEventAdapter implements a_2.a_3 {
    final PayListenerBase controller;

    DeliveryEventAdapter(PayListenerBase controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.isEmptyArgs(args)) {
            return;
        }
        // The first argument must be a JSONObject. Any other type makes the cast throw.
        controller.onDelivery((JSONObject) args[0]);
    }
}
