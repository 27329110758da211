package com.alvilin.wawa.ui.model;

/**
 * A day of the check-in calendar (its text, coins and state: 0 taken, 1 today, 2 to come), the
 * player's check-in state (day reached, locked once checked in today) and the coins a check-in gave.
 */
public class DailyBonus {
    private String userId;
    private int day;
    private boolean locked;
    private String statusText;
    private String bonusCount;
    private String successText;
    private String coin;
    private int status;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDay() {
        return day;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getBonusCount() {
        return bonusCount;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getCoin() {
        return coin;
    }

    public int getState() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
