/*
 * Declares the contract for a launcher item widget: background, label and flag styles, focus,
 * notices, and notifications.
 */
package com.alvilin.launcher.widget;

import java.util.Map;

public interface ItemWidget {

    public void recycleBitmap();

    public void setBackground(String url);

    public void refreshBackground();

    public void setLabel(String label);

    public boolean hasNotice();

    public void showLabel(int style);

    public void showFlag(int style);

    public void focus();

    public Object inquiry();

    /**
     * Values in params may be of any type.
     */
    public void notify(int reason, Map<String, ?> params);
}
