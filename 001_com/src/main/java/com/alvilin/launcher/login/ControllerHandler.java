/*
 * Runs QR-code controller UI updates on the looper it was built with, turning integer message
 * codes into calls on one QrCodeBaseController. The socket listeners in this package post these
 * codes through the controller's sendMessage, so socket callbacks reach the view only through this
 * switch. Each case reads the controller's fields or static helpers and returns at once; code 11
 * and unknown codes do nothing.
 */
package com.alvilin.launcher.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

import org.json.JSONObject;

import java.util.List;

class ControllerHandler extends Handler {
    final QrCodeBaseController controller;

    ControllerHandler(QrCodeBaseController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // The codes match those the listeners pass to sendMessage: 0 error, 1 QR data, 2 scanned,
        // 3 connect failed, 5 login, 6 paid, 7 delivered, 8 scan state, 9 reconnect, 10 refresh,
        // 12 reset.
        switch (msg.what) {
            // Stops the heartbeat and releases the socket before the error view is drawn, so
            // nothing keeps talking to the server behind the error screen.
            case 0:
                LoginStateListener loginListener = controller.loginListener;
                if (loginListener != null) {
                    loginListener.onShowError();
                }
                controller.cancelHeartbeat();
                controller.releaseSocket2();
                LogUtil.d("Pay", "MSG_SHOW_ERROR_VIEW -> showQRCodeError()");
                controller.onStateChange("show_error_view");
                controller.showErrorView();
                return;
            // obj is the JSON the server sent for getQrCode; a null payload is reported as
            // "qrcode_data_is_empty" and shows the error view instead of a code.
            case 1:
                Object obj = msg.obj;
                if (obj != null) {
                    QrCodeBaseController.showQrCode(controller, QrCodeBaseController.getQrCodeFromJson(controller, (JSONObject) obj), 462);
                    return;
                } else {
                    LogUtil.d("Pay", "MSG_SHOW_QR_CODE_VIEW -> showQRCodeError()");
                    controller.onStateChange("qrcode_data_is_empty");
                    controller.showErrorView();
                    return;
                }
            // obj is the scanning user's id as a String; a resource-based toast is shown first,
            // then that id as a second toast.
            case 2:
                QrCodeBaseController.showToastRes(controller, 2131231471);
                QrCodeBaseController.showToast(controller, (String) msg.obj);
                return;
            // Shows loading; the socket address is re-queued ahead of the fallbacks so the next
            // attempt reuses it before trying others.
            case 3:
                LoginStateListener loginListener2 = controller.loginListener;
                if (loginListener2 != null) {
                    loginListener2.onShowLoading();
                }
                // Put the current socket address back at the head of the fallback list.
                List<String> list = controller.backupUrls;
                if (list != null) {
                    list.add(0, controller.socketUrl);
                    return;
                }
                return;
            // obj is the login payload, handed to the controller before the success toast.
            case 5:
                controller.onLoginResult((JSONObject) msg.obj);
                QrCodeBaseController.showToast(controller, "登录成功");
                return;
            case 6:
                QrCodeBaseController.showToast(controller, "支付成功,正在开通会员");
                return;
            case 7:
                QrCodeBaseController.showToast(controller, "开通超级影视VIP成功");
                controller.onLoginSuccess((JSONObject) msg.obj);
                return;
            case 8:
                QrCodeBaseController.showScanState(controller, (String) msg.obj);
                return;
            // Only the login flow posts 9; the pay flows post 0 after reconnect failure instead.
            case 9:
                controller.startReconnect2();
                return;
            // Posted when the hello exchange fails, so a fresh QR code is fetched.
            case 10:
                QrCodeBaseController.refreshQrCode(controller);
                return;
            case 11:
            default:
                return;
            case 12:
                QrCodeBaseController.resetView(controller);
                return;
        }
    }
}
