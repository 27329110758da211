package com.alvilin.livevideo.reminder;

/**
 * Program reminders of the home screen. The tree holds no reminder source, so init only marks
 * the manager ready and schedule has nothing to arm.
 */
public final class ReminderManager {

    private static boolean sInited;

    private ReminderManager() {
    }

    public static void init() {
        sInited = true;
    }

    /** Arms the pending reminders; needs init first. */
    public static void schedule() {
        if (!sInited) {
            return;
        }
    }
}
