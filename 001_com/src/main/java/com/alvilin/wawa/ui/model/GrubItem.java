package com.alvilin.wawa.ui.model;

/**
 * One grab: the doll (name, picture), when, who, whether it was caught ("1") and, for a prize, its
 * delivery state ("0" when not yet asked for) and two lines about it.
 */
public class GrubItem {
    private String name;
    private String time;
    private String imageUrl;
    private String userName;
    private String caughtStatus;
    private String successStatus;
    private String contentOne;
    private String contentTwo;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getCaughtStatus() {
        return caughtStatus;
    }

    public String getSuccessStatus() {
        return successStatus;
    }

    public String getContentOne() {
        return contentOne;
    }

    public String getContentTwo() {
        return contentTwo;
    }
}
