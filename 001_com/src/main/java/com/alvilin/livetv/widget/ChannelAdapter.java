/*
 * Supplies channel rows to an Android list and turns a list of ten or more channels into a long
 * virtual range. Every position maps back to a real channel by taking it modulo the list size.
 * setChannels swaps the data and refreshes the list. getStartPosition gives a middle position so
 * the user can scroll both ways. The selected channel is set separately, matched by number when
 * rows are drawn, and located by getSelectedPosition. indexOfChannel matches by id instead.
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
import app.display.scale.ScaleUtil;

import java.util.List;

public final class ChannelAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<Channel> channels;
    private Channel selectedChannel;
    /**
     * Right margin given to the title when the favorite icon is hidden, scaled from a dimension
     * resource once at construction.
     */
    private int titlePaddingRight;

    public ChannelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        titlePaddingRight = ScaleUtil.scale((int) context.getResources().getDimension(R.dimen.cl_title_paddingright));
    }

    /**
     * 设置频道数据
     */
    public final void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // For example, 12 channels give a count of 120000, while 9 channels give exactly 9.
        if (channels == null) {
            return 0;
        } else {
            // lists of 10 or more channels are repeated to allow endless scrolling
            return channels.size() < 10 ? channels.size() : channels.size() * 10000;
        }
    }

    /**
     * 返回adapter 初始化时 listView上 的起始位置
     */
    public final int getStartPosition() {
        // Size is below the count only when the list is repeated. With 12 channels the start is
        // 60000, and 60000 % 12 is 0, so the first channel shows there.
        if (channels != null && channels.size() < getCount()) {
            return getCount() / 2;
        }
        return 0;
    }

    /**
     * 获取特定位置的频道
     */
    public final Channel getChannel(int position) {

        if (channels != null && !channels.isEmpty()) {
            // With 12 channels, virtual position 25 maps to index 1.
            return channels.get(position % channels.size());
        } else {
            return null;
        }
    }

    @Override
    public final Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public final long getItemId(int position) {
        if (channels == null) {
            return -1;
        }

        final Channel channel = channels.get(position % channels.size());
        // A null entry yields id 0, while a missing list yields -1.
        return channel != null ? channel.num : 0;
    }

    /**
     * set up the selected channel
     */
    public final void setSelectedChannel(Channel selectedChannel) {

        this.selectedChannel = selectedChannel;
    }

    /**
     * get position of selected channel in adapter
     */
    public final int getSelectedPosition() {

        // The selected channel is compared by num, not id. The result is an index into the
        // underlying list, not a virtual position.
        if (selectedChannel != null && channels != null) {
            final int size = channels.size();
            for (int index = 0; index < size; ++index) {
                final Channel channel = channels.get(index);
                if (channel != null && channel.num == selectedChannel.num) {
                    return index;
                }
            }
        }

        return -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view;

        // Each row is inflated once, and its child views are cached in a ViewHolder tag so
        // recycled rows skip findViewById.
        if (null == convertView) {
            view = inflater.inflate(R.layout.channel_list_item, null);
            holder = new ViewHolder();
            holder.numberView = (TextView) view.findViewById(R.id.listitem_num);
            holder.titleView = (TextView) view.findViewById(R.id.listitem_title);
            holder.imageView = (ImageView) view.findViewById(R.id.listitem_img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final Channel channel = getChannel(position);

        // For a null channel the recycled view is returned unchanged and keeps whatever it showed
        // before.
        if (channel != null) {
            // A negative number is shown as a blank field.
            if (channel.num < 0) {
                holder.numberView.setText("");
            } else {
                holder.numberView.setText(String.valueOf(channel.num));
            }
            holder.titleView.setText(channel.title);

            final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
            // Recycled rows carry old state, so both branches set visibility and margin
            // explicitly. Reassigning the params applies the changed margin.
            if (channel.favorite) {
                holder.imageView.setVisibility(View.VISIBLE);
                params.rightMargin = 0;
            } else {
                holder.imageView.setVisibility(View.GONE);
                params.rightMargin = titlePaddingRight;
            }
            holder.titleView.setLayoutParams(params);

            // The row root is cast to CheckableListItem, so the layout's root view must be of that
            // type or the cast throws.
            if (selectedChannel != null && channel.num == selectedChannel.num) {
                holder.numberView.setTextColor(Color.DKGRAY);
                holder.titleView.setTextColor(Color.DKGRAY);
                ((CheckableListItem) view).setChecked(true);
            } else {
                holder.numberView.setTextColor(Color.LTGRAY);
                holder.titleView.setTextColor(Color.LTGRAY);
                ((CheckableListItem) view).setChecked(false);
            }
        }
        return view;
    }

    /**
     * 返回频道在该列表中的位置
     */
    public final int indexOfChannel(Channel channel) {

        if (channel != null && channels != null) {
            final int size = channels.size();
            for (int index = 0; index < size; ++index) {
                final Channel iterator = channels.get(index);
                // Matching here uses the string id through StringUtil.isEquals rather than num.
                if (iterator != null && StringUtil.isEquals(iterator.id, channel.id)) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    final class ViewHolder {
        TextView numberView;
        TextView titleView;
        ImageView imageView;
    }
}
