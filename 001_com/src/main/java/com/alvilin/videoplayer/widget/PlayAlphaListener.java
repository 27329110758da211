package com.alvilin.videoplayer.widget;

/** The play icon has faded in: it is now the state icon. */
class PlayAlphaListener extends StateAlphaListener {
    PlayAlphaListener(BottomView view) {
        super(view);
    }
}
