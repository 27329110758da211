package com.alvilin.livevideo;

import android.view.View;

/**
 * A click on the small video's cover acts like the full-screen button: it pays first when the
 * program needs it, otherwise it plays full screen.
 */
class CoverViewClickListener implements View.OnClickListener {

    final ProgramInfoActivity activity;

    CoverViewClickListener(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onInfoButtonClick(R.id.fullscreen_btn);
    }
}
