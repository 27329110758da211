package com.alvilin.launcher.newui.template.assort.blocks;

class WeiXinUpdateRunnable implements Runnable {
    final WeiXinAlbumListener mListener;

    WeiXinUpdateRunnable(WeiXinAlbumListener listener) {
        this.mListener = listener;
    }

    @Override
    public void run() {
        // New photos arrived: the block shows its mark.
        mListener.block.updateWeiXinPhotoState(true);
    }
}
