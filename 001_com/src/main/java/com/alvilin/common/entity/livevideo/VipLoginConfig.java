/*
 * Holds flags and text for a VIP login prompt. Only showVipLogin carries a Gson name, mapped from
 * "show_vip_login", and no method here sets it, so its value comes only from deserialization or
 * its default.
 */
package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

public class VipLoginConfig {
    /**
     * Every boolean here starts false, explicitly or by Java default, and both strings start null.
     */
    private boolean loginFlag = false;
    private boolean promptFlag = false;
    @SerializedName("show_vip_login")
    private boolean showVipLogin;
    private boolean vipFlag;
    private String vipMessage;
    private String vipTitle;

    public final boolean getShowVipLogin() {
        return this.showVipLogin;
    }

    public final boolean getVipFlag() {
        return this.vipFlag;
    }

    public final void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public final boolean getLoginFlag() {
        return this.loginFlag;
    }

    public final void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public final boolean getPromptFlag() {
        return this.promptFlag;
    }

    public final void setPromptFlag(boolean promptFlag) {
        this.promptFlag = promptFlag;
    }

    public final String getVipMessage() {
        return this.vipMessage;
    }

    public final void setVipMessage(String vipMessage) {
        this.vipMessage = vipMessage;
    }

    public final String getVipTitle() {
        return this.vipTitle;
    }

    public final void setVipTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }
}
