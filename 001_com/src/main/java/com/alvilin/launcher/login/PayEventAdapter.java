package com.alvilin.launcher.login;

import a.b.a.a.a_2;

class PayEventAdapter implements a_2.a_3 {
    final PayListenerBase controller;

    PayEventAdapter(PayListenerBase controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.isEmptyArgs(args)) {
            return;
        }
        // The payload is not passed on. Any non-empty event triggers onPaySuccess.
        controller.onPaySuccess();
    }
}
