package com.alvilin.launcher.login;

import android.os.RemoteException;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;

import org.json.JSONObject;

/**
 * Socket events of the pay-per-view (tvod) QR code, turned into the controller's UI messages: 1 QR
 * code, 2 scanned, 5 logged in, 6 paid, 7 delivered, 3 connect failed, 0 error view, 10 hello
 * failed.
 */
class TvodSocketController extends PayListenerBase {
    final TvodQrCodeController controller;

    TvodSocketController(TvodQrCodeController controller) {
        this.controller = controller;
    }

    @Override
    public void onGetQrCodeResult(JSONObject obj) {
        Log.d("Pay", "onGetQRCode: " + obj.toString());
        controller.sendMessage(1, obj);
    }

    @Override
    public void onScanned(String userId) {
        controller.sendMessage(2, userId);
    }

    @Override
    public void onLoginSuccess(JSONObject obj) {
        controller.sendMessage(5, obj);
    }

    @Override
    public void onDelivery(JSONObject obj) {
        controller.sendMessage(7, obj);
    }

    @Override
    public void onPaySuccess() {
        // The program's parameters go into the session statistics before the paid message.
        if (controller.tvodParams != null) {
            try {
                AlvilinApplication.getBackend().onSessionEvent(controller.tvodParams);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        controller.sendMessage(6, null);
    }

    @Override
    public void onConnectFailed() {
        controller.sendMessage(3, null);
    }

    @Override
    public void onReconnectFailed() {
        LogUtil.d("Pay", "TvodQrCodeController onConnectFail() -> MSG_SHOW_ERROR_VIEW");
        controller.onStateChange("socket_on_connect_fail");
        controller.sendMessage(0, null);
    }

    @Override
    public void onHelloFailed() {
        controller.sendMessage(10, null);
    }
}
