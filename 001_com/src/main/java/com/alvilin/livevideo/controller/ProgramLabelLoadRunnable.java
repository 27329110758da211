package com.alvilin.livevideo.controller;

import android.util.Log;

import com.alvilin.livevideo.program.model.ProgramSearchResult;

/**
 * Delivers search results to the controller's listener as type 1, on whatever thread runs it.
 */
class ProgramLabelLoadRunnable implements Runnable {
    final ProgramListController controller;
    final ProgramSearchResult programs;

    ProgramLabelLoadRunnable(ProgramListController controller, ProgramSearchResult programs) {
        this.controller = controller;
        this.programs = programs;
    }

    @Override
    public void run() {
        Log.d("ProgramListController", "postDelayed MSG_LOAD_PROGRAMS_BY_LABEL  ~~~~~~~~~~~");
        controller.notifyListener(1, programs);
    }
}
