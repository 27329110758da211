/*
 * Answers every guide query without data: both programme texts are the localized
 * livetv_no_information string, or empty with a null context, and progress is always 0.
 */
package com.alvilin.common.entity.livetv;

import android.content.Context;

import com.alvilin.livevideo.R;

public class NoEpgSchedule extends EpgSchedule {

    private String defaultText = "";

    public NoEpgSchedule(Context context) {
        if (context != null) {
            defaultText = context.getString(R.string.livetv_no_information);
        }
    }

    @Override
    public String getCurrentProgram() {
        return defaultText;
    }

    @Override
    public String getNextProgram() {
        return defaultText;
    }

    @Override
    public int getProgress() {
        return 0;
    }
}
