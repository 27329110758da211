package com.alvilin.livetv.widget;

/**
 * Refreshes the favourite button of an OptionMenuLayout on its UI thread.
 */
final class FavChangedRunnable implements Runnable {
    final OptionMenuLayout layout;
    final boolean isFav;

    FavChangedRunnable(OptionMenuLayout layout, boolean isFav) {
        this.layout = layout;
        this.isFav = isFav;
    }

    @Override
    public void run() {
        layout.refreshFavButton(isFav);
    }
}
