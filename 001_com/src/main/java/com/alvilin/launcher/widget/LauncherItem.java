package com.alvilin.launcher.widget;

import java.util.Map;

/**
 * Calls a page makes on each of its items; no behaviour is defined here.
 */
public interface LauncherItem {

    public void setBackground(String id, String bg, String bgFocus, 
            boolean focus, boolean hasNotice, boolean compareId);
    
    public void showLabel(int visibility);
    
    public void showFlag(int visibility);
    
    public void refreshBackground(boolean focus, boolean hasNotice);
    
    public void setLabel(String label);
    
    /**
     *  Set focus state.Turn the item to selected, or normal.
     *  @param focus           The item gain focus or not.
     *  @param cancelSelected  The item abort selected state.
     */
    public void changeFocus(boolean focus, boolean cancelSelected);
    
    public void focus();
    
    public void recycleBitmap();
    
    /**
     * The meaning of type and the keys in params are left to each implementation.
     */
    public void notify(int type, Map<String, ?> params);
    
    public Object inquiry();
    
    public void destroy();
    
    public boolean hasNotice();

}
