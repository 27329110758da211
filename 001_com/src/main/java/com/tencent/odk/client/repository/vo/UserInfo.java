package com.tencent.odk.client.repository.vo;

/**
 * The stored user: id, type (0 new, 1 old, 2 upgraded), app version, when the type was set, and
 * the "usi" flag stored with them.
 */
public class UserInfo {

    private final String uid;
    private final int ut;
    private final String av;
    private final long ts;
    private final boolean usi;

    public UserInfo(String uid, int ut, String av, long ts, boolean usi) {
        this.uid = uid;
        this.ut = ut;
        this.av = av;
        this.ts = ts;
        this.usi = usi;
    }

    public String getUid() {
        return uid;
    }

    public int getUt() {
        return ut;
    }

    public String getAv() {
        return av;
    }

    public long getTs() {
        return ts;
    }

    public boolean getUsi() {
        return usi;
    }
}
