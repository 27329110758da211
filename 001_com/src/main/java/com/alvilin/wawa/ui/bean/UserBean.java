package com.alvilin.wawa.ui.bean;

/** The wawa player: id, name, session token, coins and picture. */
public class UserBean {
    private String userId;
    private String userName;
    private String token;
    private String amount;
    private String headerIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHeaderIcon() {
        return headerIcon;
    }
}
