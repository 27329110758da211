/*
 * Backs a channel list that wraps around. With ten or more channels, getCount reports ten thousand
 * copies of the list, and getItem and getItemId fold any position back with position modulo the
 * list size. getCenterPosition gives a start position in the middle of that range, so the list can
 * scroll either way. The current channel, matched by num, is drawn dark gray and checked.
 * setChannels redraws the list, while setCurrentChannel only stores the channel.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

import app.display.scale.ScaleUtil;

public class ChannelNumberAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    
    private Channel currentChannel;
    
    private List<Channel> channels;
    
    /**
     * Scaled right margin given to the name view while the time-shift icon is hidden; it is set to
     * zero when the icon shows.
     */
    private int rightMargin;
    
    class ChannelNumberViewHolder {
        TextView numberView;
        TextView nameView;
        ImageView iconView;
    }
    
    public ChannelNumberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        rightMargin = ScaleUtil.scaleWidth((int)context.getResources().getDimension(R.dimen.ctlv_default_right_margin));
    }
    
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns 0 when the list is null or has fewer than ten channels, since then getCount equals
     * the list size. Otherwise half the count is size times 5000, which folds back to index 0:
     * with 12 channels, 120000 / 2 = 60000, and 60000 % 12 = 0.
     */
    public int getCenterPosition() {
        if (channels == null || channels.size() >= getCount()) {
            return 0;
        }
        return getCount() / 2;
    }

    @Override
    public int getCount() {
        if (channels == null) {
            return 0;
        }
        if (channels.size() < 10) {
            return channels.size();
        }
        return channels.size() * 10000;
    }

    @Override
    public Channel getItem(int position) {
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        // Folds a virtual position onto the real list; position 25 with 12 channels gives index 1.
        return channels.get(position % channels.size());
    }

    @Override
    public long getItemId(int position) {
        if (channels == null) {
            return -1L;
        }
        Channel c = channels.get(position % channels.size());
        if (c != null) {
            // The id is the channel number, so channels with equal numbers share an id.
            return c.num;
        }
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelNumberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ctlv_ctrl_channel_number_item, null);
            holder = new ChannelNumberViewHolder();
            holder.numberView = (TextView)convertView.findViewById(R.id.channel_number);
            holder.nameView = (TextView)convertView.findViewById(R.id.channel_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.favourite_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChannelNumberViewHolder)convertView.getTag();
        }
        Channel channel = this.getItem(position);
        if (channel == null) {
            // A row with no channel keeps whatever a recycled view last showed.
            return convertView;
        }
        int number = channel.num;
        if (number < 0) {
            holder.numberView.setText("");
        } else {
            holder.numberView.setText(String.valueOf(number));
        }
        holder.nameView.setText(channel.name);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();
        if (channel.timeShift) {
            holder.iconView.setVisibility(View.VISIBLE);
            params.rightMargin = 0;
        } else {
            holder.iconView.setVisibility(View.GONE);
            params.rightMargin = rightMargin;
        }
        holder.nameView.setLayoutParams(params);
        // Colors and checked state are set in both branches because recycled views would otherwise
        // keep another row's state. The casts require the inflated item root to be a
        // CheckableListItem.
        if (currentChannel != null && channel.num == currentChannel.num) {
            holder.numberView.setTextColor(Color.DKGRAY);
            holder.nameView.setTextColor(Color.DKGRAY);
            ((CheckableListItem)convertView).setChecked(true);
        } else {
            holder.numberView.setTextColor(Color.LTGRAY);
            holder.nameView.setTextColor(Color.LTGRAY);
            ((CheckableListItem)convertView).setChecked(false);
        }
        return convertView;
    }

    /**
     * Matches by num and returns an index into the real list, not a virtual position, or -1 when
     * nothing is set or matches.
     */
    public int getCurrentPosition() {
        if (currentChannel == null || channels == null) {
            return -1;
        }
        int n = channels.size(); 
        for (int i = 0; i < n; i++) {
            Channel channel = channels.get(i);
            if (channel != null && channel.num == currentChannel.num) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls no notifyDataSetChanged, so visible rows keep their old highlight until redrawn.
     */
    public void setCurrentChannel(Channel currentChannel) {
        this.currentChannel = currentChannel;
    }

    /**
     * Unlike getCurrentPosition, matches by id through StringUtil.isEquals and returns the first
     * real index, or -1.
     */
    public int indexOf(Channel channel) {
        if (channel == null || channels == null) {
            return -1;
        }
        int n = channels.size();
        for (int i = 0; i < n; i++) {
            Channel c = channels.get(i);
            if (c != null && StringUtil.isEquals(c.id, channel.id)) {
                return i;
            }
        }
        return -1;
    }
}
