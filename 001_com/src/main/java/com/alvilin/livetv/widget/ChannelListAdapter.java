/*
 * Maps a channel list onto list rows, and for ten or more channels reports a count ten thousand
 * times the real size so the list seems to wrap endlessly, with every position folded back onto a
 * real channel by modulo. Callers set the channels, may set a selected channel, and can begin at
 * getStartPosition to leave scrolling room both ways. Rows reuse views through a ViewHolder tag.
 * The selected channel is found by number, while indexOfChannel matches by id.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

import java.util.List;

/**
 * ChannelsList Adapter.
 */
public final class ChannelListAdapter extends BaseAdapter {
    /** inflate . */
    private LayoutInflater inflater;
    /** channels list value. */
    private List<Channel> channels;
    /**
     * Compared by num rather than by reference, so another Channel object with the same number
     * counts as selected.
     */
    private Channel selectedChannel;
    
    /**
     * Scaled right margin for the title, applied only when the favorite icon is hidden.
     */
    private int rightMargin;
    
    final class ViewHolder {
        TextView numberView;
        TextView titleView;
        ImageView logoView;
    }

    public final Object getItem(int position) {
        return getChannel(position);
    }
    
    public ChannelListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        rightMargin = ViewScaler.scaleWidth((int) context.getResources().getDimension(R.dimen.cl_title_paddingright));
    }

    public final void setChannels(List<Channel> channels) {
        this.channels = channels;
        this.notifyDataSetChanged();
    }

    public final int getCount() {
        if (channels == null) {
            return 0;
        }
        // Short lists are shown once without wrapping; for example, 12 channels report 120000
        // positions and 9 channels report 9.
        if (channels.size() < 10) {
            return channels.size();
        }
        return channels.size() * 10000;
    }

    public final int getStartPosition() {
        // This holds only when the count was multiplied; half of size times 10000 is a multiple of
        // size, so with 12 channels the start is 60000, and 60000 % 12 = 0 lands on the first
        // channel.
        if (channels != null && channels.size() < getCount()) {
            return getCount() / 2;
        }
        return 0;
    }

    public final Channel getChannel(int position) {
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        // Folds a virtual position onto the real list; with 12 channels, position 60013 gives
        // index 1.
        return channels.get(position % channels.size());
    }

    public final long getItemId(int position) {
        if (channels == null) {
            return -1;
        }
        // The item id is the channel number, or 0 for a null entry.
        Channel channel = channels.get(position % channels.size());
        return channel != null ? channel.num : 0;
    }
    
    public final void setSelectedChannel(Channel channel) {
        this.selectedChannel = channel;
    }
    
    /**
     * Returns an index into the real list, not a virtual position, or -1 when nothing is selected
     * or no channel matches.
     */
    public final int getSelectedPosition() {
        if (selectedChannel != null && channels != null) {
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                Channel temp = channels.get(i);
                if (temp != null && temp.num == selectedChannel.num) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_list_item, null);
            holder = new ViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.listitem_num);
            holder.titleView  = (TextView) convertView.findViewById(R.id.listitem_title);
            holder.logoView = (ImageView) convertView.findViewById(R.id.listitem_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Channel data = getChannel(position);
        if (data != null) {
            // A negative channel number is shown as a blank number field.
            if (data.num < 0) {
                holder.numberView.setText("");
            } else {
                holder.numberView.setText(String.valueOf(data.num));
            }
            holder.titleView.setText(data.title);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
            // The favorite icon takes the right edge, so the title drops its margin; otherwise the
            // scaled margin keeps the title spacing.
            if (data.favorite) {
                holder.logoView.setVisibility(View.VISIBLE);
                lp.rightMargin = 0;
            } else {
                holder.logoView.setVisibility(View.GONE);
                lp.rightMargin = rightMargin;
            }
            holder.titleView.setLayoutParams(lp);
            // Colors and the checked state are set on both branches because a recycled row may
            // still carry the previous channel's selection look.
            if (selectedChannel != null && data.num == selectedChannel.num) {
                holder.numberView.setTextColor(0xFF444444);
                holder.titleView.setTextColor(0xFF444444);
                ((CheckableListItem) convertView).setChecked(true);
            } else {
                holder.numberView.setTextColor(0xFFCCCCCC);
                holder.titleView.setTextColor(0xFFCCCCCC);
                ((CheckableListItem) convertView).setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Matches by id with StringUtil.isEquals and returns the first real index found, or -1.
     */
    public final int indexOfChannel(Channel channel) {
        if (channel != null && channels != null) {
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                Channel temp = channels.get(i);
                if (temp != null && StringUtil.isEquals(temp.id, channel.id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
