package com.alvilin.account;

import com.alvilin.account.Accounts.ChargeListener;

/**
 * 状态监听adapter
 */
public class AccountStateAdapter implements ChargeListener {

    /**
     * Empty callbacks, so subclasses override only what they need. onChargePlay is final and
     * always does nothing.
     */
    public void onLogout() {

    }

    @Override
    public final void onChargePlay() {

    }

    @Override
    public void onCharge() {
    }

    @Override
    public void onLoginCharge(boolean isCharged) {
    }

    public void onExpired() {
    }
}
