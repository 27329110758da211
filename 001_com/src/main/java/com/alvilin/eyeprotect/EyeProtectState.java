/*
 * Keeps the eye-protection cycle in EyeProtectPreferences as it switches between watching and
 * resting. Durations and timestamps are stored as milliseconds under fixed keys, and the setters
 * clamp out-of-range values before writing. computeCountTime works out how much time the current
 * phase has, using a saved count when one exists. toggleState flips the phase and saves it.
 * EyeProtectPreferences.init must have run, or every read returns its default.
 */
package com.alvilin.eyeprotect;

// State values: 1 = watching, 2 = resting.
public final class EyeProtectState {

    public static boolean isEyeProtecting() {
        return EyeProtectPreferences.getInstance().getBoolean("eyeProtectStatus", false);
    }

    public static void setVideoPaused(boolean paused) {
        EyeProtectPreferences.getInstance().putBoolean("videoPaused", paused);
    }

    public static long getRestTime() {
        // When nothing is stored, the rest period is 600000 ms, which is 10 minutes.
        return EyeProtectPreferences.getInstance().getLong("eyeProtectRestTime", 600000L);
    }

    public static long getPlayTime() {
        // When nothing is stored, the play period is 3600000 ms, which is 60 minutes.
        return EyeProtectPreferences.getInstance().getLong("eyeProtectPlayTime", 3600000L);
    }

    public static void setCurrentState(int state) {
        // Any other value is dropped, so the stored state stays 1 or 2, and reads return 1 when
        // nothing was stored.
        if (state == 1 || state == 2) {
            EyeProtectPreferences.getInstance().putInt("eyeProtectCurrentState", state);
        }
    }

    public static int getCurrentState() {
        return EyeProtectPreferences.getInstance().getInt("eyeProtectCurrentState");
    }

    public static void setStateStartTime(long startTime) {
        if (startTime < 0) {
            startTime = 0;
        }
        EyeProtectPreferences.getInstance().putLong("eyeProtectStateStartTime", startTime);
    }

    public static void setCountTime(long countTime) {
        // -1 marks "no saved count", and computeCountTime replaces it with the full length of the
        // phase.
        if (countTime < -1) {
            countTime = -1;
        }
        EyeProtectPreferences.getInstance().putLong("eyeProtectCountTime", countTime);
    }

    public static void setCountStartTime(long countStartTime) {
        if (countStartTime < 0) {
            countStartTime = 0;
        }
        EyeProtectPreferences.getInstance().putLong("eyeProtectCountStartTime", countStartTime);
    }

    public static void setStopPlayTime(long stopPlayTime) {
        if (stopPlayTime < 0) {
            stopPlayTime = 0;
        }
        EyeProtectPreferences.getInstance().putLong("eyeProtectStopPlayTime", stopPlayTime);
    }

    public static long computeCountTime(int state, boolean buyVipThenStop) {
        long countTime = 0;
        if (buyVipThenStop) {
            countTime = getTimeForState(state);
        } else {
            countTime = EyeProtectPreferences.getInstance().getLong("eyeProtectCountTime", -1);
            if (countTime == -1) {
                countTime = getTimeForState(state);
            } else {
                long totalTime = getTimeForState(state);
                // Caps a saved count at the phase length. For example, state 2 with a 600000 ms
                // rest and 900000 saved gives 600000. An unknown state gives a total of 0, so the
                // cap is skipped.
                if (totalTime > 0 && countTime > totalTime) {
                    countTime = totalTime;
                }
            }
        }
        return countTime;
    }

    private static long getTimeForState(int state) {
        if (state == 2) {
            return getRestTime();
        } else if (state == 1) {
            return getPlayTime();
        }
        return 0;
    }

    public static int toggleState(int state) {
        // Any value other than 2 becomes 2, so 1 gives 2 and an invalid 0 also gives 2.
        state = state == 2 ? 1 : 2;
        setCurrentState(state);
        return state;
    }
}
