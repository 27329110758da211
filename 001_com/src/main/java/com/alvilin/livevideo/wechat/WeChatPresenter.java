/*
 * Presenter contract for the WeChat QR screen, adding nothing to BasePresenter.
 */
package com.alvilin.livevideo.wechat;

import app.pay.BasePresenter;

public interface WeChatPresenter extends BasePresenter {
}
