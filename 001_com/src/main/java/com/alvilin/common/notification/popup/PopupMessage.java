package com.alvilin.common.notification.popup;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * type is private and has no setter, so getType() returns 1 for every instance, subclasses
 * included.
 */
public class PopupMessage {

    public String label;
    public String picUrl;
    public Bitmap bitmap;
    public int width;
    public int height;

    private int type = 1;

    public final int getType() {
        return type;
    }

    public PopupMessage() {
    }
    
    public PopupMessage(String label, Bitmap logo, int width, int height) {
        this.label = label;
        this.bitmap = logo;
        this.width = width;
        this.height = height;
    }

    /**
     * No-op hook that subclasses override to add their own stats fields.
     */
    public void fillStats(HashMap<String, Object> map) {
    }
}
