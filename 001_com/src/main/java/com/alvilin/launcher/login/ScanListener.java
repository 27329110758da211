package com.alvilin.launcher.login;

import a.b.a.a.a_2;

class ScanListener implements a_2.a_3 {
    final QrCodeSocketEventController controller;

    ScanListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        controller.onScanned("扫码成功");
    }
}
