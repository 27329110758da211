/*
 * Presenter that registers itself with its view on construction. On start it passes the online
 * vip_customer_qrcode value, or the built-in fallback, to view.loadNewQRCode.
 */
package com.alvilin.livevideo.wechat;

import android.content.Context;

import com.alvilin.base.setting.OnlineParamsLoader;

public class WeChatPresenterImpl implements WeChatPresenter {

    /**
     * 此view用来显示具体值
     */
    private WeChatView view;

    WeChatPresenterImpl(Context context,WeChatView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        String url = OnlineParamsLoader.getString("vip_customer_qrcode","https://work.weixin.qq.com/u/CONTACT_ID_PLACEHOLDER?v=3.1.6.16398");
        view.loadNewQRCode(url);
    }
}
