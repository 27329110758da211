package com.alvilin.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.newui.ModuleLauncher;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers of the older home's tiles and splash: a tile's link opened as the home screen opens an
 * action ("package/class" or an intent action), day checks of the dates the layout gives, and the
 * release of splash bitmaps.
 */
public final class CommonUtil {

    public static void openLink(Context context, ItemData data) {
        ModuleLauncher.startTargetActivity(context, data.link, null, true);
    }

    /** True when date falls on today. */
    public static boolean isToday(String date) {
        return compareWithToday(date) == 0;
    }

    /** True when today is date's day or later; an unreadable date counts as never reached. */
    public static boolean isTodayOrLater(String date) {
        int diff = compareWithToday(date);
        return diff != Integer.MAX_VALUE && diff <= 0;
    }

    /** True when today is date's day or earlier. */
    public static boolean isTodayOrEarlier(String date) {
        int diff = compareWithToday(date);
        return diff != Integer.MAX_VALUE && diff >= 0;
    }

    /** Days from today to date (negative in the past), Integer.MAX_VALUE for no date. */
    private static int compareWithToday(String date) {
        if (date == null || date.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        Date parsed = DateTimeUtil.parseDate(date);
        if (parsed.getTime() == 0) {
            return Integer.MAX_VALUE;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(parsed);
        Calendar today = Calendar.getInstance();
        int years = day.get(Calendar.YEAR) - today.get(Calendar.YEAR);
        return years != 0 ? years * 366 : day.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
    }

    /** Recycles the bitmaps of a bitmap drawable or of each frame of an animation. */
    public static void recycleDrawable(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                recycleDrawable(animation.getFrame(i));
            }
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
