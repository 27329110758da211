package com.tencent.odk;

/**
 * An account of the app's user, reported with StatService.reportAccount.
 */
public class StatAccount {

    private String account;

    public StatAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
