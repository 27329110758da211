/*
 * Debounces item focus: each focused Product replaces any pending what-1 message on activity.mH
 * and is posted 200 ms later, so fast scrolling refreshes only the last item reached.
 */
package com.alvilin.launcher;

import app.pay.Product;

import com.alvilin.launcher.pay.ItemAdapter;

class PayResultListener implements ItemAdapter.ItemFocusListener {
    final VipWebViewActivity activity;

    PayResultListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onItemFocus(Product _context) {
        activity.mH.removeMessages(1);
        activity.mH.sendMessageDelayed(activity.mH.obtainMessage(1, _context), 200);
    }
}
