/*
 * Placeholder schedule that returns the same localized loading string for both the current and the
 * next program, with progress fixed at zero; without a Context the text stays empty.
 */
package com.alvilin.common.entity.livetv;

import android.content.Context;

import com.alvilin.livevideo.R;

public final class LoadingSchedule extends ProgramSchedule {

    private String loadingText;

    public LoadingSchedule(Context c) {
        loadingText = "";
        if (c != null) {
            loadingText = c.getString(R.string.propram_text_loading);
        }
    }

    @Override
    public final String currentProgramText() {
        return loadingText;
    }

    @Override
    public final String nextProgramText() {
        return loadingText;
    }

    @Override
    public final int currentProgress() {
        return 0;
    }

}
