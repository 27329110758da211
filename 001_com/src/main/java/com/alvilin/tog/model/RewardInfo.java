/*
 * Gson-mapped reward reply holding the amount and score integers. A key missing from the JSON
 * leaves its field at 0.
 */
package com.alvilin.tog.model;

import com.google.gson.annotations.SerializedName;

public final class RewardInfo {

    @SerializedName("amount")
    private int amount;

    @SerializedName("score")
    private int score;

    public final int getAmount() {
        return amount;
    }

    public final int getScore() {
        return score;
    }
}
