/*
 * Option menu callbacks: a sync-now request calls access$6900, and the custom channel entry is
 * offered only while isLoggedIn is true.
 */
package com.alvilin.livetv;

import com.alvilin.livetv.widget.OptionMenuLayout;

final class TvUiActivity$5 implements OptionMenuLayout.MenuListener {
    final TvUiActivity this$0;

    TvUiActivity$5(TvUiActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void onSyncNow() {
        TvUiActivity.access$6900(this$0);
    }

    @Override
    public final boolean shouldShowCustomChannel() {
        return this$0.isLoggedIn;
    }
}
