/*
 * Account helpers: date formatting with a fixed Chinese locale, counting calendar days to an
 * expiry, opening the vip account page, and showing the login-expired dialog. Dialog state is kept
 * in two places. expireWindowShowing is set here and cleared by ExpireConfirmListener and
 * ExpireCancelListener. A persisted show counter in SerializeUtils blocks further dialogs once it
 * goes negative, until an entrance of 0 or a successful login resets it.
 */
package com.alvilin.account;

import android.content.Context;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.launcher.app.LauncherNavigator;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AccountUtils {
    static final String TAG = "AccountUtils";
    /**
     * True while an ExpireDialog is on screen. Both button listeners clear it, and so does a
     * failed show.
     */
    static boolean expireWindowShowing = false;
    /**
     * In-memory count of dialogs shown since the process started, used here for logging.
     */
    public static int totalExpireWindowShown = 0;

    /**
     * Uses the default time zone, so the result is the local calendar day. AccountStatistics and
     * VideoAccountCenter compare these strings to tell whether the day has changed.
     */
    public static String formatDate(long milli) {
        Date date = new Date(milli);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Counts calendar days from today to the expiry day, both included, using DAY_OF_YEAR (field
     * 6) and YEAR (field 1); times of day are ignored. In the same year, today at day 100 and
     * expiry at day 110 gives 11, and expiry today gives 1.
     */
    public static int daysBetween(long expireDate) {
        long currentTime = TimeService.getTime();
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentTime);
        Calendar expire = Calendar.getInstance();
        expire.setTimeInMillis(expireDate);
        int currentDay = current.get(6);
        int expireDay = expire.get(6);
        int currentYear = current.get(1);
        int expireYear = expire.get(1);
        if (currentYear == expireYear) {
            return (expireDay - currentDay) + 1;
        }
        int expireDays;
        // For an expiry in a later year, adds the length of each year from the current one up to
        // the expiry year. For example, today at day 365 of a non-leap year and expiry at day 1 of
        // the next gives 365 + (1 - 365) + 1 = 2.
        if (currentYear < expireYear) {
            expireDays = 0;
            for (int i = currentYear; i < expireYear; i++) {
                // Gregorian leap rule: a year is a leap year if divisible by 4 but not by 100, or
                // divisible by 400.
                if (i % 4 != 0 || i % 100 == 0) {
                    if (i % 400 == 0) {
                        expireDays += 366;
                    } else {
                        expireDays += 365;
                    }
                } else {
                    expireDays += 366;
                }
            }
            return expireDays + (expireDay - currentDay) + 1;
        }
        // An expiry in an earlier year gives a negative count.
        expireDays = 0;
        for (int i = expireYear; i < currentYear; i++) {
            if (i % 4 != 0 || i % 100 == 0) {
                if (i % 400 == 0) {
                    expireDays += 366;
                } else {
                    expireDays += 365;
                }
            } else {
                expireDays += 366;
            }
        }
        return (-expireDays) - (currentDay - expireDay) - 1;
    }

    /**
     * Opens the account (vip) page; entry names the caller for its statistics.
     */
    public static void startAccountPage(Context context, UserInfo2 userInfo, int type, String entry) {
        LogUtil.d(TAG, "start account page, type: " + type + ", entry: " + entry);
        LauncherNavigator.startVipAccount(context, entry, null);
    }

    /**
     * Same as formatDate, except month and day are not zero-padded.
     */
    public static String formatShortDate(long milli) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milli);
        return sdf.format(c.getTime());
    }

    public static boolean showExpireDialog(Context context, boolean loginSuccess, int entrance, String from) {
        LogHelper.appendAndLog(new StringBuilder().append("ExpireWindow login state: ").append(loginSuccess).append(" ,type = ").append(entrance).append(" ,source = "), from, TAG);
        // Entrance 0 is treated as a logout: the counter goes back to 0, so the next expiry can
        // show the dialog again.
        if (entrance == 0) {
            SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", 0);
            LogUtil.d(TAG, "User logout, do not show expire window.");
            return false;
        } else if (context == null) {
            LogUtil.e(TAG, "Expire dialog context state error, null.");
            return false;
        } else {
            // The counter starts at 0 and drops by one per dialog. After the first show it reads
            // -1, and later calls return false here until something resets it.
            int expireWindowShowCount = SerializeUtils.getDefaultInstance().readInt("expire_window_show_count", 0);
            if (expireWindowShowing || expireWindowShowCount < 0) {
                return false;
            }
            LogUtil.d(TAG, "Show expire logout window.");
            // A successful login needs no dialog and re-arms the counter.
            if (loginSuccess) {
                SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", 0);
                LogUtil.d(TAG, "Login success, expire window cancel.");
                return false;
            }
            try {
                ExpireDialog expireDialog = new ExpireDialog(context);
                // With cancelable false, back and outside taps do nothing, so only the two button
                // listeners clear expireWindowShowing.
                expireDialog.setCancelable(false);
                expireDialog.setOkeyAndCancelListener(new ExpireConfirmListener(expireDialog, context), new ExpireCancelListener(expireDialog));
                expireDialog.show();
                // The flag and counter change only after show() returns without throwing.
                expireWindowShowing = true;
                totalExpireWindowShown++;
                SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", expireWindowShowCount - 1);
            } catch (Exception e) {
                LogUtil.e(TAG, LogHelper.buildMessage("Show expire logout window error, msg: ").append(e.getMessage()).toString());
                e.printStackTrace();
                expireWindowShowing = false;
                return false;
            }
            LogUtil.d(TAG, "Expire window total show count = " + expireWindowShowCount);
            LogHelper.logCount(new StringBuilder().append("Expire window show count = "), totalExpireWindowShown, TAG);
            return true;
        }
    }
}
