/*
 * Turns socket events of the family-payment flow into handler message codes on
 * FamilyPayController, so UI work happens on the handler's looper rather than in socket callbacks.
 * On payment it first forwards the caller's extras to the application backend as a session event
 * when there are any. Connection failure shows loading; reconnect failure records the state, shows
 * the error view and reports reason 2.
 */
package com.alvilin.launcher.login;

import android.os.RemoteException;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;

import org.json.JSONObject;

class FamilyPayListener extends PayListenerBase {
    final FamilyPayController controller;

    FamilyPayListener(FamilyPayController controller) {
        this.controller = controller;
    }

    @Override
    public void onGetQrCodeResult(JSONObject obj) {
        Log.d("Pay", "onGetQRCode: " + obj.toString());
        // Code 1 makes the handler build and show the QR code from this JSON.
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

    /**
     * A RemoteException from the backend is only printed, so the payment toast is still posted.
     */
    @Override
    public void onPaySuccess() {
        if (controller.extraParams != null) {
            try {
                AlvilinApplication.getBackend().onSessionEvent(controller.extraParams);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        controller.sendMessage(6, null);
    }

    /**
     * Code 3 shows loading and puts the current socket address back at the head of the backup
     * list.
     */
    @Override
    public void onConnectFailed() {
        controller.sendMessage(3, null);
    }

    @Override
    public void onReconnectFailed() {
        LogUtil.d("Pay", "FamilyPayController onConnectFail() -> MSG_SHOW_ERROR_VIEW");
        controller.onStateChange("socket_on_connect_fail");
        controller.sendMessage(0, null);
        controller.reportShowFailed(2);
    }

    @Override
    public void onHelloFailed() {
        controller.sendMessage(10, null);
    }
}
