package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import org.json.JSONObject;

class GetQrCodeListener implements a_2.a_3 {
    final QrCodeSocketEventController controller;

    GetQrCodeListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        if (controller.isEmptyArgs(args)) {
            controller.onGetQrCodeResult((JSONObject) null);
        } else {
            controller.onGetQrCodeResult((JSONObject) args[0]);
        }
    }
}
