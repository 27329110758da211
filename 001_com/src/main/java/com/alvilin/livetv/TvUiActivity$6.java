/*
 * Key listener that routes volume and mute keys to volumeKeyHandler unless useSystemVolume is set,
 * and closes the option menu on a menu key press. It reports an event as handled only when the
 * volume handler says so or on menu key-down.
 */
package com.alvilin.livetv;

import android.view.KeyEvent;
import android.view.View;

final class TvUiActivity$6 implements View.OnKeyListener {
    final TvUiActivity this$0;

    TvUiActivity$6(TvUiActivity activity) {
        this$0 = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // A null event is reported as not handled.
        if (event != null) {
            int caseCode = event.getKeyCode();
            int action = event.getAction();
            switch (caseCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (!this$0.useSystemVolume) {
                            handled = this$0.volumeKeyHandler.onKeyDown(caseCode, event);
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        // With useSystemVolume set, these keys stay unhandled here in both
                        // directions.
                        if (!this$0.useSystemVolume) {
                            handled = this$0.volumeKeyHandler.onKeyUp(caseCode, event);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // Only the key-down of MENU is consumed, and its key-up returns false.
                    if (action == KeyEvent.ACTION_DOWN) {
                        this$0.dismissOptionMenu();
                        handled = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return handled;
    }
}
