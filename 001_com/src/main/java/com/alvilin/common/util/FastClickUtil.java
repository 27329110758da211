/*
 * Flags repeated clicks by comparing the current time with the previous call's time, held in one
 * static field shared by every caller.
 */
package com.alvilin.common.util;

public class FastClickUtil {
    
    private static long timeInterval = 0;

    public static boolean isFastClick(int intervalTime) {
        boolean isFastClick = false;
        
        try {
            // An intervalTime of zero or less goes to the catch and returns false without changing
            // the stored time.
            if (intervalTime <= 0) {
                throw new Exception("interval time cannot be lower than 0");
            }
            
            long currentTime = System.currentTimeMillis();
            if (timeInterval == 0) {
                timeInterval = currentTime;
            } else {
                // This briefly holds the elapsed gap. For example, with a call at 1300 ms after
                // one at 1000 ms and intervalTime 500, the gap is 300, so the method returns true.
                timeInterval = currentTime - timeInterval;
                if (timeInterval <= intervalTime) {
                    isFastClick = true;                    
                    timeInterval = currentTime;
                } else {
                    timeInterval = currentTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return isFastClick;
    }
}
