package com.alvilin.livetv.widget;

import com.alvilin.common.entity.livetv.Channel;

/**
 * Refreshes the source line list of an OptionMenuLayout for a channel on its UI thread.
 */
final class ChannelChangedRunnable implements Runnable {
    final OptionMenuLayout layout;
    final Channel channel;

    ChannelChangedRunnable(OptionMenuLayout layout, Channel channel) {
        this.layout = layout;
        this.channel = channel;
    }

    @Override
    public void run() {
        layout.refreshPriorUrl(channel);
    }
}
