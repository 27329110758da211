package com.alvilin.livevideo;

import android.view.View;

/**
 * When the program grid gains the focus on an actor page with info, the grid rises over the
 * actor's info.
 */
class ProgramFocusChangeListener implements View.OnFocusChangeListener {

    final ActorDetailInfoActivity activity;

    ProgramFocusChangeListener(ActorDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !activity.mProgramOnly) {
            activity.turnToProgramList();
        }
    }
}
