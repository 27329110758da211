package com.alvilin.launcher.login;

import a.b.a.a.a_2;

class ConnectErrorListener implements a_2.a_3 {
    final QrCodeSocketController controller;

    ConnectErrorListener(QrCodeSocketController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.reconnectCount < 2) {
            controller.reconnectCount++;
            controller.socket.d();
        } else {
            controller.reconnectCount = 0;
            controller.onReconnectFailed();
        }
    }
}
