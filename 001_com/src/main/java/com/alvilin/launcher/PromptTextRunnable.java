/*
 * UI-thread step for SendLogCallback.onLogLine that replaces the prompt view's text with the
 * latest log line as is.
 */
package com.alvilin.launcher;

class PromptTextRunnable implements Runnable {
    final SendLogCallback owner;
    final String text;

    PromptTextRunnable(SendLogCallback _owner, String _text) {
        owner = _owner;
        text = _text;
    }

    @Override
    public void run() {
        owner.activity.mPromptView.setText(text);
    }
}
