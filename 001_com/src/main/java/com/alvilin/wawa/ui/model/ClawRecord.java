package com.alvilin.wawa.ui.model;

/** The latest prize won on any machine: its record id, the winner and the prize. */
public class ClawRecord {
    private int id;
    private String userName;
    private String prizeName;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPrizeName() {
        return prizeName;
    }
}
