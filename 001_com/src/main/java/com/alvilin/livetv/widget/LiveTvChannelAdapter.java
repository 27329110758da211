/*
 * Binds each channel of a plain, non-repeating list to a row showing number, name, a time-shift
 * badge and the current EPG program. Rows are colored by whether their num equals the current
 * channel's num. setChannels and setEpgs redraw the list; setCurrentChannel only stores the
 * channel, so callers redraw afterwards. Paddings and the badge are loaded on first use and
 * cached.
 */
package com.alvilin.livetv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.EpgSchedule;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

import app.display.scale.ScaleUtil;

/**
 * @desc: 频道list的adapter
 */
public class LiveTvChannelAdapter extends BaseAdapter {
	//data
	private List<Channel> channels;
	/**
	 * EPG schedules keyed by each channel's oid.
	 */
	private SparseArray<EpgSchedule> epgs;
	private Channel currentChannel;
	
	//views
	private LayoutInflater inflater;
	
	/**
	 * Static, so one scaled badge is loaded once and shared by every adapter instance and row.
	 */
	private static Drawable badgeDrawable;
	private int drawablePadding;
	private int itemPadding;
	private Context context;
	
	public LiveTvChannelAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Loads and scales the padding on first call; 0 or less counts as not yet loaded, so a failed
	 * or zero lookup is retried on the next call.
	 */
	private int getItemPadding() {
		try {
			if (itemPadding <= 0) {
				itemPadding = ScaleUtil.scaleHeight(
						context.getResources().getDimensionPixelSize(
								R.dimen.live_tv_channel_list_item_padding));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemPadding;
	}
	
	public void setChannels(List<Channel> channels) {
		if (channels != null) {
			this.channels = channels;
		} else {
			// A null list is replaced by an empty one so later calls always see a list.
			this.channels = new ArrayList<Channel>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ChannelViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.live_tv_channel_item_layout, null);
				// Padding is set only on newly inflated rows; recycled rows already carry it.
				convertView.setPadding(0, getItemPadding(), 0, getItemPadding());
				holder = new ChannelViewHolder();
				holder.numberView = (TextView)convertView.findViewById(R.id.channel_number);
				holder.nameView = (TextView)convertView.findViewById(R.id.channel_name);
				holder.epgView = (TextView)convertView.findViewById(R.id.epg);
				holder.iconView = (ImageView)convertView.findViewById(R.id.favourite_icon);
				convertView.setTag(holder);
			} else {
				holder = (ChannelViewHolder)convertView.getTag();
			}
			// Out-of-range positions leave the row as it is.
			if (channels != null && position >= 0 && position < channels.size()) {
				Channel channel = channels.get(position);
				if (channel != null) {
					int number = channel.num;
					// A num of -1 marks a channel with no number: the number and favourite icon
					// are hidden, and further down the EPG line stays empty.
					if (number != -1) {
						holder.numberView.setText(String.valueOf(number));
						holder.iconView.setVisibility(View.VISIBLE);
					} else {
						holder.numberView.setText("");
						holder.iconView.setVisibility(View.GONE);
					}
					holder.nameView.setText(channel.name);
					if (channel.timeShift) {
						TextView nameView = holder.nameView;
						try {
							if (badgeDrawable == null) {
								badgeDrawable = context.getResources().getDrawable(R.drawable.live_tv_time_shift_bg);
								ScaleUtil.scaleDrawable(badgeDrawable);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// setCompoundDrawables draws the badge at its current bounds rather than
						// its intrinsic size.
						nameView.setCompoundDrawables(null, null, badgeDrawable, null);
						TextView v = holder.nameView; 
						try {
							if (drawablePadding <= 0) {
								drawablePadding = ScaleUtil.scaleWidth(
										context.getResources().getDimensionPixelSize(
												R.dimen.live_tv_channel_list_item_time_shift_padding));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						v.setCompoundDrawablePadding(drawablePadding);
					} else {
						// Clears the badge and its padding, which a recycled row may still carry.
						holder.nameView.setCompoundDrawables(null, null, null, null);
						holder.nameView.setCompoundDrawablePadding(0);
					}
					String epgName = null;
					if (epgs != null) {
						EpgSchedule epg = epgs.get(channel.oid);
						if (epg != null) {
							epgName = epg.getCurrentProgram();
						}
					}
					// Shows the program when there is one, a no-EPG text for numbered channels,
					// and nothing for channels with num -1.
					if (!StringUtil.isEmpty(epgName)) {
						holder.epgView.setText(context.getString(R.string.live_tv_epg, epgName));
					} else if (channel.num != -1){
						holder.epgView.setText(context.getString(R.string.live_tv_no_epg));
					} else {
						holder.epgView.setText("");
					}
					// Both branches set colors and the icon so recycled rows never keep another
					// row's highlight.
					if (currentChannel != null && channel.num == currentChannel.num) {
						holder.numberView.setTextColor(context.getResources().getColor(R.color.dst_color));
						holder.nameView.setTextColor(context.getResources().getColor(R.color.dst_color));
						holder.epgView.setTextColor(context.getResources().getColor(R.color.dst_color));
						holder.iconView.setImageResource(R.drawable.btn_favorite_icon_selected);
					} else {
						holder.numberView.setTextColor(context.getResources().getColor(R.color.ctrl_focus_color));
						holder.nameView.setTextColor(context.getResources().getColor(R.color.ctrl_focus_color));
						holder.epgView.setTextColor(context.getResources().getColor(R.color.ctrl_hint_color));
						holder.iconView.setImageResource(R.drawable.btn_favorite_icon_normal);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure while binding is logged, and the view is returned as far as it was
			// filled.
			ex.printStackTrace();
		}
		return convertView;
	}

	@Override
	public Channel getItem(int position) {
		if (channels != null && position >= 0 && position < channels.size()) {
			return channels.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	public void setEpgs(SparseArray<EpgSchedule> epgs) {
		this.epgs = epgs;
		notifyDataSetChanged();
	}

	public void setCurrentChannel(Channel currentChannel) {
		this.currentChannel = currentChannel;
	}

	/**
	 * Returns the index of the first channel whose num equals the current channel's, or 0 when
	 * none matches or nothing is set; callers can't tell that from a real match at index 0.
	 */
	public int getCurrentPosition() {
		if (currentChannel != null && channels != null) {
			int n = channels.size();
			for (int i = 0; i < n; i++) {
				Channel channel = channels.get(i);
				if (channel != null && channel.num == currentChannel.num) {
					return i;
				}
			}
		}
		return 0;
	}
	
	private class ChannelViewHolder {
		TextView numberView;
		TextView nameView;
		TextView epgView;
		ImageView iconView;
	}
}
