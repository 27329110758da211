/*
 * Key interceptor that passes key-down and key-up events to volumeKeyHandler unless
 * useSystemVolume is set, returning that handler's result.
 */
package com.alvilin.livetv;

import android.view.KeyEvent;

final class TvUiActivity$23 implements TvUiActivity.KeyEventInterceptor {
    final TvUiActivity this$0;

    TvUiActivity$23(TvUiActivity activity) {
        this$0 = activity;
    }

    @Override
    public final boolean handleKey(KeyEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // The key code is not checked here. With useSystemVolume set, every event returns
                // false and is left unhandled.
                if (!this$0.useSystemVolume) {
                    handled = this$0.volumeKeyHandler.onKeyDown(event.getKeyCode(), event);
                }
                break;
            case KeyEvent.ACTION_UP:
                if (!this$0.useSystemVolume) {
                    handled = this$0.volumeKeyHandler.onKeyUp(event.getKeyCode(), event);
                }
                break;
        }
        return handled;
    }
}
