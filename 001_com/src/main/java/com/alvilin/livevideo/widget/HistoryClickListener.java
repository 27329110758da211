package com.alvilin.livevideo.widget;

/**
 * Posted by DefinitionSelectView.hide when the view has not been shown long enough: hides it once
 * the minimum show time is over.
 */
class HistoryClickListener implements Runnable {
    final DefinitionSelectView view;

    HistoryClickListener(DefinitionSelectView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hideIgnoreShowTime();
    }
}
