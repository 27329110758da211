package com.alvilin.launcher.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

import org.json.JSONObject;

/**
 * Runs a QR code controller's steps on the UI thread: 0 error view, 1 QR code, 2 scanned,
 * 3 connected, 5 logged in, 6 paid, 7 delivered, 8 background, 9 next host, 10 hello answered,
 * 12 heartbeat.
 */
class QrCodeHandler extends Handler {
    final QrCodeBaseController controller;

    QrCodeHandler(QrCodeBaseController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case QrCodeBaseController.MSG_SHOW_ERROR_VIEW:
                controller.cancelHeartbeat();
                controller.releaseSocket2();
                controller.showErrorView();
                break;
            case 1:
                String qrCode = msg.obj == null ? null : controller.getQrCodeFromJson((JSONObject) msg.obj);
                if (qrCode == null) {
                    controller.onStateChange("qrcode_data_is_empty");
                    controller.showErrorView();
                } else {
                    controller.showQRCode(qrCode, 462);
                }
                break;
            case 2:
                controller.showScanState((String) msg.obj);
                break;
            case 3:
                controller.onConnected();
                break;
            case 9:
                controller.startReconnect2();
                break;
            case 10:
                controller.resetHeartErrorCount();
                break;
            case 5:
                controller.onLoginResult((JSONObject) msg.obj);
                break;
            case 6:
                LogUtil.d("Pay", "paid, waiting for delivery");
                break;
            case 7:
                controller.onLoginSuccess((JSONObject) msg.obj);
                break;
            case QrCodeBaseController.MSG_LOAD_BACKGROUND:
                controller.showBackground((String) msg.obj);
                break;
            case QrCodeBaseController.MSG_DOHEARTBEAT:
                controller.sendHeartMessage();
                break;
            default:
                break;
        }
    }
}
