package com.alvilin.launcher.widget;

import java.util.Map;

/**
 * The inner view of a launcher tile. ItemView feeds it content and events.
 * notify codes: 1 show notice, 2 hide notice, 3 user info (user_name, user_face, icon_id),
 * 4 logged out, 5 live progress (progress), 6 reset progress, 7 carousel images (images),
 * 8 start carousel, 9 stop carousel.
 */
public interface ContentView {

    void focus();

    /** A string or drawable resource id, or -1 to hide the flag. */
    void showFlag(int flag);

    void notify(int code, Map<String, ?> data);

    /** A value the view holds, e.g. the carousel's current index. */
    Object inquiry();

    boolean hasNotice();

    void setBackground(String staticBgUrl, String firstImageUrl, String animeUrl, boolean preLoad,
            boolean preLoadAnim, boolean animOnFocused);

    void refreshBackground(boolean preLoadAnim, boolean animOnFocused);

    void setLabel(String label);

    /** -1 hidden, 0 shown while focused, 1 always shown. */
    void showLabel(int state);

    void recycleBitmap();

    void changeFocus(boolean animOnFocused, boolean hasFocus);

    void destroy();
}
