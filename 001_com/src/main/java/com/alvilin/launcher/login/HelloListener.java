package com.alvilin.launcher.login;

import a.b.a.a.a_2;

class HelloListener implements a_2.a_3 {
    final QrCodeSocketEventController controller;

    HelloListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.isEmptyArgs(args)) {
        } else {
            controller.onHelloFailed();
        }
    }
}
