/*
 * Turns millisecond or second counts into clock-style or Chinese-unit strings, formats instants as
 * dates, and parses date strings. Most date methods build a new SimpleDateFormat per call.
 * formatFileModifyDate instead reuses the one static GMT Calendar. parseDate tries DATE_PATTERNS
 * in order, and formatDate falls back to DEFAULT_DATE_PATTERN.
 */
package com.alvilin.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String EPG_DATE_FORMAT = "yyyy_MM_dd";

    public static final String EFF_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * parseDate tries these in this order; the first one that parses wins.
     */
    private static final String[] DATE_PATTERNS =
            new String[]{"EEE, dd MMM yyyy HH:mm:ss Z", "EEEE, dd-MMM-yy HH:mm:ss Z",
                    "EEE MMM d HH:mm:ss yyyy", DEFAULT_DATE_PATTERN};
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Shared by every formatFileModifyDate call, which overwrites its time each time.
     */
    private static final Calendar GMT_CALENDAR = Calendar.getInstance(GMT_ZONE);

    /**
     * Takes milliseconds and drops the fraction of a second; hours are not capped at 24. For
     * example, 3,725,000 gives "01:02:05".
     */
    public static String format(long position) {
        long total = position / 1000;
        return String.format("%02d:%02d:%02d", (total / 3600), (total % 3600) / 60, (total %
                60));
    }

    public static String formatDate(long time) {
        return formatDate(time, DEFAULT_DATE_PATTERN);
    }

    public static String formatEFFDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(EFF_DATE_FORMAT);
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        if (zone != null) {
            sdf.setTimeZone(zone);
        }
        return sdf.format(new Date(time));
    }

    public static String formatEpgDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(EPG_DATE_FORMAT);
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        if (zone != null) {
            sdf.setTimeZone(zone);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Shifts the instant back four hours, so Shanghai times before 04:00 get the previous
        // day's date.
        calendar.add(Calendar.HOUR, -4);
        return sdf.format(calendar.getTime());
    }

    public static String formatFileModifyDate(long lastModified) {
        Calendar calendar = GMT_CALENDAR;
        calendar.setTimeInMillis(lastModified);
        // The %< flag reuses the calendar argument, and Locale.US gives English weekday and month
        // abbreviations, ending in a literal GMT.
        return String.format(Locale.US, "%ta, %<td %<tb %<tY %<tT GMT", calendar);
    }

    /**
     * Takes seconds and returns whole hours; for example, 5400 gives "1".
     */
    public static String formatLongTime(long duration) {
        long total = duration / 60 / 60;
        return String.format("%d", total);
    }

    /**
     * @param duration 毫秒
     */
    public static String formatTime(long duration) {
        // A negative value is clamped to 0, giving "0分0秒".
        if (duration < 0) {
            duration = 0;
        }
        long total = duration / 1000;
        long hour = total / 3600;
        long minute = (total % 3600) / 60;
        long second = (total % 60);

        StringBuilder builder = new StringBuilder();
        // The hour part appears only when it is nonzero, and nothing is padded: 3,725,000 gives
        // "1时2分5秒", while 65,000 gives "1分5秒".
        if (hour > 0) {
            builder.append(hour).append("时");
        }
        return builder.append(minute).append("分").append(second).append("秒").toString();
    }

    public static String formatTimeDynamic(long duration) {
        long total = duration / 1000;
        // Despite its name, day is the hour within a 24-hour cycle. Exact multiples of 24 hours
        // therefore take the mm:ss branch, while 3,725,000 gives "01:02:05".
        int day = (int) ((total % (3600 * 24)) / 3600);
        if (day > 0) {
            return String.format("%02d:%02d:%02d", (total / 3600), (total % 3600) / 60, (total %
                    60));
        } else {
            return String.format("%02d:%02d", (total % 3600) / 60, (total % 60));
        }
    }

    /**
     * 时间偏移量 duration 毫秒
     *
     * @param duration 毫秒
     */
    public static String formatTimeOffset(long duration) {
        // Seconds are dropped. 90,060,000 gives total 90060, which is day 1, hour 1, minute 1, so
        // "1天1时1分".
        long total = duration / 1000;
        int day = (int) (total / (3600 * 24));
        int hour = (int) ((total % (3600 * 24)) / 3600);
        int minute = (int) ((total % 3600) / 60);

        StringBuilder builder = new StringBuilder();
        if (day > 0) {
            builder.append(day).append("天").append(hour).append("时");
        } else if (hour > 0) {
            builder.append(hour).append("时");
        }
        // A minute count of 0 is shown as 1, so 30,000 gives "1分".
        return builder.append(minute <= 0 ? 1 : minute).append("分").toString();
    }

    public static String formatTimeOffsetV2(long duration) {
        long total = duration / 1000;
        // Whole days are discarded, so 90,000,000 (25 hours) gives "1小时". Each part appears only
        // when nonzero, and 1分钟 is the floor.
        int hour = (int) ((total % (3600 * 24)) / 3600);
        int minute = (int) ((total % 3600) / 60);

        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append("小时");
        }
        if (minute > 0) {
            builder.append(minute).append("分钟");
        }
        if (hour == 0 && minute == 0) {
            builder.append(1).append("分钟");
        }
        return builder.toString();
    }

    public static String getCalendar(long timeMillis) {
        // Uses the default time zone, unlike the methods above, which pin Asia/Shanghai.
        SimpleDateFormat sdr = new SimpleDateFormat("M月d日");
        return sdr.format(new Date(timeMillis));
    }

    public static String getCalendarTime(long timeMillis) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date(timeMillis));
    }

    public static String getCalendar(long timeMillis, String dateFormat) {
        SimpleDateFormat sdr = new SimpleDateFormat(dateFormat);
        return sdr.format(new Date(timeMillis));
    }

    public static int getHour(int duration) {
        return duration / 60 / 60;
    }

    public static int getMinute(int duration) {
        return (duration / 60) % 60;
    }

    public static int getSecond(int duration) {
        return duration % 60;
    }

    /**
     * Takes seconds; 3725 gives "01:02:05".
     */
    public static String getTimeFormatString(int duration) {
        int second = duration % 60;
        int minute = (duration / 60) % 60;
        int hour = (duration / 60 / 60);

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Parse a string representation of a date into a Date object. The format of
     * the string should correspond to one of the formats in DATE_PATTERNS.
     *
     * @param dateString a string representing a date.
     * @return a date object, or <code>new Date(0),</code> if the string can't
     * be parsed.
     */
    public static Date parseDate(final String dateString) {
        Date date;
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                // Every pattern parses in GMT with English names, whatever the device locale.
                dateFormat.setTimeZone(GMT_ZONE);
                date = dateFormat.parse(dateString);
                return date;
            } catch (Exception pe) {
                // Intentionally empty
            }
        }
        // No pattern matched, so the epoch itself is the failure signal.
        return new Date(0);
    }

    public static String formatDate(long time, String formatString) {
        SimpleDateFormat format;
        // An empty pattern, as StringUtil.isEmpty judges it, falls back to DEFAULT_DATE_PATTERN in
        // the default time zone.
        if (StringUtil.isEmpty(formatString)) {
            format = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
        } else {
            format = new SimpleDateFormat(formatString);
        }
        return format.format(new Date(time));
    }

}
