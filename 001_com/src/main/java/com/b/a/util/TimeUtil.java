/*
 * Checks whether a yyyyMMddHHmmss timestamp, moved forward by 24 hours, is still later than the
 * current time, comparing both to the second.
 */
package com.b.a.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 时间相关工具类 */
public final class TimeUtil {

    /** 判断时间戳加24小时后是否仍晚于当前时间 */
    public static boolean isStillValid(String timeStamp) {
        // SimpleDateFormat uses the default time zone and is lenient by default, so out-of-range
        // fields roll over instead of failing.
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
        boolean isValid = false;
        try {
            // A null argument is not caught here, because DateFormat.parse throws
            // NullPointerException for it.
            Date date2 = sim.parse(timeStamp);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date2);
            // Adds 24 hours, so noon on one day becomes noon on the next, and the result is true
            // only while the current time is before that.
            instance.add(Calendar.HOUR, 24);
            String format = sim.format(instance.getTime());
            // Slices the reformatted digits into the yyyy-mm-dd hh:mm:ss shape that
            // Timestamp.valueOf requires.
            String year = format.substring(0, 4);
            String month = format.substring(4, 6);
            String day = format.substring(6,8);
            String hour = format.substring(8, 10);
            String min = format.substring(10, 12);
            String second = format.substring(12, 14);
            Timestamp timestampValue = Timestamp.valueOf(year + "-" + month + "-" + day + " " +
                    hour + ":" + min + ":" + second);
            String format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Formatting and reparsing the current time drops milliseconds, so both sides compare
            // at second precision.
            Timestamp date1 = Timestamp.valueOf(format2);
            isValid = timestampValue.after(date1);

        } catch (ParseException e) {
            // An unparseable timestamp is only logged, and the method returns false.
            e.printStackTrace();
        }
        return isValid;
    }

}
