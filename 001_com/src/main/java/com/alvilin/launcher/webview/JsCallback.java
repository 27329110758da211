package com.alvilin.launcher.webview;

/**
 * What a web page asks of the screen that shows it: a message from the page's script, and a
 * forced refresh of the account after a payment.
 */
public interface JsCallback {
    void onJsMessage(String jsMsg);

    void onForceUpdate();
}
