/*
 * Forwards each JavaScript console message from the page to the debug log under the
 * ShoppingActivity tag, prefixed with "JSLog--> ", then keeps the default WebChromeClient
 * handling.
 */
package com.alvilin.launcher;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;

class ConsoleLogChromeClient extends WebChromeClient {
    ConsoleLogChromeClient(DuobaoActivity _activity) {
        
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage _msg) {
        LogUtil.d("ShoppingActivity", LogHelper.buildLogPrefix("JSLog--> ").append(_msg.message()).toString());
        return super.onConsoleMessage(_msg);
    }
}
