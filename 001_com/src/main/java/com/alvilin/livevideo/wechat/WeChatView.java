/*
 * View side of the contract: it receives the QR code URL to display.
 */
package com.alvilin.livevideo.wechat;

import app.pay.BaseView;

public interface WeChatView extends BaseView<WeChatPresenter>{
    void loadNewQRCode(String qrCodeUrl);

}
