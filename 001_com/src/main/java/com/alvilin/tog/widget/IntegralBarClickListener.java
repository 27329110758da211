package com.alvilin.tog.widget;

import android.view.View;

/**
 * A click on the integral bar opens the Tog page.
 */
class IntegralBarClickListener implements View.OnClickListener {
    final BlockChainIntegralBar bar;

    IntegralBarClickListener(BlockChainIntegralBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        bar.showTogWeb();
    }
}
