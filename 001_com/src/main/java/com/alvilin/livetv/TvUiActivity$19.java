/*
 * Listens for system UI visibility changes and, for any value other than 2, calls access$5000 with
 * 29 and the activity's hideDelayMs.
 */
package com.alvilin.livetv;

import android.view.View;

final class TvUiActivity$19 implements View.OnSystemUiVisibilityChangeListener {
    final TvUiActivity this$0;

    TvUiActivity$19(TvUiActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (visibility != 2) {
            TvUiActivity.access$5000(this$0, 29,
                    this$0.hideDelayMs);
        }
    }
}
