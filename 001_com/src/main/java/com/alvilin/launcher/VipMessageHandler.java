/*
 * Handles the VIP pay screen's messages on the given Looper: what 1 regenerates the QR code for a
 * focused Product, what 2 starts the scan animation, and what 3 refreshes the product list; other
 * codes are dropped.
 */
package com.alvilin.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.List;

import app.pay.PayPresenterImpl;
import app.pay.Product;

class VipMessageHandler extends Handler {
    final VipWebViewActivity activity;

    VipMessageHandler(VipWebViewActivity _activity, Looper _l) {
        super(_l);
        activity = _activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
        case 1:
            Product product = (Product) msg.obj;
            ((PayPresenterImpl) activity.mPresenter).refreshQRCode(product.getProductId());
            // Only in mode 1 is the QR panel switched to the WeChat icon, scan notice and price,
            // with the scan animation scheduled.
            if (((PayPresenterImpl) activity.mPresenter).getMode() == 1) {
                // switch qr code image resource
                activity.getIQRCodeViewListener().setPayNoticeImageView(R.drawable.icon_wechat);
                // update scan notice
                activity.getIQRCodeViewListener().showScanState(activity.getString(R.string.scan_with_wechat));
                // update price value
                activity.getIQRCodeViewListener().showPrice(product, 0);
                // Removing first keeps only one animation start pending, so refocusing within 1500
                // ms pushes it back.
                activity.mH.removeMessages(2);
                activity.mH.sendEmptyMessageDelayed(2, 1500);
            }
            break;
        case 2:
            activity.startScanViewAnimation();
            break;
        case 3:
            activity.flashProducts((List<Product>) msg.obj);
            break;
        default:
            break;
        }
    }
}
