package com.alvilin.videoplayer.widget;

/** The pause icon has faded in: it is now the state icon. */
class PauseAlphaListener extends StateAlphaListener {
    PauseAlphaListener(BottomView view) {
        super(view);
    }
}
