/*
 * Implements ChargeListener with empty hooks for subclasses to override. onChargePay forwards to
 * onCharge and onChargeLogin forwards to onLoginCharge, while onChargePlay is final and always
 * does nothing.
 */
package com.alvilin.account;

import com.alvilin.account.AccountContract.ChargeListener;

/**
 * 状态监听adapter
 */
public class AccountStateAdapter implements ChargeListener {

    public void onLogout() {

    }

    @Override
    public final void onChargePlay() {

    }

    public void onCharge() {
    }

    @Override
    public void onChargePay() {
        onCharge();
    }

    public void onLoginCharge(boolean isCharged) {
    }

    @Override
    public void onChargeLogin(boolean retry) {
        // The retry flag reaches overriders under the name isCharged.
        onLoginCharge(retry);
    }

    public void onExpired() {
    }

    public void onLoginStateChanged(boolean isVip) {
    }

    public void onVipStateChanged() {
    }

    public void onUpgradeFinished() {
    }

    public void onPaySuccess() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFail() {
    }
}
