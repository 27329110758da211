/*
 * Holds a login guide's title and subtitle plus a show_vip_login flag, filled by Gson from JSON
 * keys. The loginFlag, expanded and selected fields have setters, so they can change after
 * parsing. The showVipLogin field has only a getter.
 */
package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

public class LoginGuideInfo {

    private String title;
    private String subtitle;

    /**
     * Only this field maps to a JSON key that differs from its own name.
     */
    @SerializedName("show_vip_login")
    private boolean showVipLogin;

    private boolean loginFlag;

    // 默认都是false
    private boolean expanded = false;
    /**
     * Both stay false unless a setter or a matching JSON key changes them.
     */
    private boolean selected = false;

    /**
     * No setter exists, so this value is set only by parsing.
     */
    public final boolean getShowVipLogin() {
        return showVipLogin;
    }

    public final boolean getLoginFlag() {
        return loginFlag;
    }

    public final void setLoginFlag(boolean flag) {
        loginFlag = flag;
    }

    public final boolean getExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean flag) {
        expanded = flag;
    }

    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean flag) {
        selected = flag;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String pTitle) {
        title = pTitle;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String pSubtitle) {
        subtitle = pSubtitle;
    }


}
