package com.alvilin.common.entity.livevideo;

import java.util.Map;

/**
 * One voucher entry: its type (1 is a program voucher), how many it holds and when it expires
 * (seconds since the epoch). The VIP account screen shows each as a card: its id, title and
 * subtitle, whether it can be used, and the action (with its parameters) that the card starts.
 */
public class VoucherItem {

    private int type;
    private int count;
    private long expireTime;
    private int id;
    private String title;
    private String subtitle;
    private boolean usable;
    private String action;
    private Map<String, String> params;

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
