/*
 * Key interceptor that consumes only the key-up of D-pad left and right, calling access$10800 with
 * -1 for left and 1 for right.
 */
package com.alvilin.livetv;

import android.view.KeyEvent;

final class TvUiActivity$22 implements TvUiActivity.KeyEventInterceptor {
    final TvUiActivity this$0;

    TvUiActivity$22(TvUiActivity activity) {
        this$0 = activity;
    }

    @Override
    public final boolean handleKey(KeyEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Key-down is never consumed, so this returns false for every key-down, including
                // left and right.
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        TvUiActivity.access$10800(this$0, -1);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        TvUiActivity.access$10800(this$0, 1);
                        handled = true;
                        break;
                }
                break;
        }
        return handled;
    }
}
