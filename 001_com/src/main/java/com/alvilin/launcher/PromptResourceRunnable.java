/*
 * UI-thread step for SendLogCallback.onLogFinished that fills the log-count string resource with
 * the given text and shows it in the prompt view.
 */
package com.alvilin.launcher;

class PromptResourceRunnable implements Runnable {
    final SendLogCallback owner;
    final String text;

    PromptResourceRunnable(SendLogCallback _owner, String _text) {
        owner = _owner;
        text = _text;
    }

    @Override
    public void run() {
        owner.activity.mPromptView.setText(owner.activity.getResources().getString(R.string.a_total_of_search_to_the_log_files, text));
    }
}
