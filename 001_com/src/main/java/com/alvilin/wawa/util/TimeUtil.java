package com.alvilin.wawa.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A time in milliseconds (as text) shown as "MM-dd HH:mm"; empty when it is no number. */
public class TimeUtil {
    public static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
