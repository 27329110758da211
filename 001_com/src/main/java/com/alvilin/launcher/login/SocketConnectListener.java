package com.alvilin.launcher.login;

import a.b.a.a.a_2;

class SocketConnectListener implements a_2.a_3 {
    final QrCodeSocketEventController controller;

    SocketConnectListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.isEmptyArgs(args)) {
            controller.onReconnectFailed();
        } else {
            controller.onConnectFailed();
        }
    }
}
