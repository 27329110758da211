/*
 * Holds the label, picture, icon size and countdown shown by the jump popup, plus a fixed type and
 * a stats hook that PopupNotifyManager reads.
 */
package com.alvilin.common.notification.popup;

import android.graphics.Bitmap;

import java.util.HashMap;

public class PopupMessage {

    public String label;
    public String picUrl;
    public Bitmap bitmap;
    public int iconSize;
    public int countDownSeconds;

    /**
     * Never reassigned here, so getType returns 1; handleBackKey then casts the message to
     * JumpActivityEntity.
     */
    private int type = 1;

    public final int getType() {
        return type;
    }

    public PopupMessage() {
    }
    
    public PopupMessage(String label, Bitmap logo, int iconSize, int countDownSeconds) {
        this.label = label;
        this.bitmap = logo;
        this.iconSize = iconSize;
        this.countDownSeconds = countDownSeconds;
    }

    /**
     * Empty hook called last by buildPopupStats.
     */
    public void fillStats(HashMap<String, Object> map) {
    }
}
