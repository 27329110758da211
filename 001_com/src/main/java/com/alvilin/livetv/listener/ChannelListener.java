/*
 * Callbacks for a channel change, a category step chosen by a next flag, or a jump to one
 * category.
 */
package com.alvilin.livetv.listener;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;

public interface ChannelListener {
    public void onChannelChanged(Channel ch);
    public void onChangeCategory(boolean next);
    public void onChangeToCategory(ChannelCategory cc);
}
