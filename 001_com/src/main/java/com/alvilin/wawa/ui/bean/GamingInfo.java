package com.alvilin.wawa.ui.bean;

/** Who plays a room's machine now; an empty user id when nobody does. */
public class GamingInfo {
    private String userId;
    private String nickname;

    public GamingInfo(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
