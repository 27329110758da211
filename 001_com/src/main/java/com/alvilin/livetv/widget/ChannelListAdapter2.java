/*
 * Fills channel list rows with the channel number, the title with a favorite icon, the current
 * program name and a highlight color for the selected channel. setChannels and setEpgs replace
 * their data and refresh the list at once, but setSelectedChannel only stores the channel, so the
 * caller must trigger a refresh itself. Program names are looked up by channel id, while the
 * selected row is matched by channel number. Rows are recycled through a holder kept in each
 * view's tag, and the padding and icon values are computed once and cached.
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
import com.alvilin.common.entity.livetv.EpgInfo;
import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListAdapter2 extends BaseAdapter {

	private SparseArray<EpgInfo> epgs;
	private Context context;
	private LayoutInflater inflater;
	private List<Channel> channels;
	private Channel selectedChannel;

	/**
	 * Static, so one icon is shared by every adapter instance; it is loaded through the first
	 * context that asks for it and keeps the bounds set when it was loaded.
	 */
	private static Drawable likeIcon;
	/**
	 * Both values are cached after the first computation; a value of 0 or below means "not
	 * computed yet", so it is recomputed on the next call.
	 */
	private int verticalPadding;
	private int iconPadding;

	public ChannelListAdapter2(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public final void setChannels(List<Channel> channels) {
		// A null list is replaced by an empty one, so getCount returns 0 and getView binds
		// nothing.
		if (channels != null)
			this.channels = channels;
		else
			this.channels = new ArrayList<Channel>();
		notifyDataSetChanged();
	}

	public void setEpgs(SparseArray<EpgInfo> epgs) {
		this.epgs = epgs;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return channels != null ? channels.size() : 0;
	}

	public final Channel getChannel(int position) {
		// Returns null instead of throwing when there is no list or the position is out of range,
		// for example position 5 in a list of 5.
		return channels != null && position >= 0 && position < channels.size() ? channels.get(position) : null;
	}

	@Override
	public final Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is only the position, so it changes whenever the list is reordered or replaced.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		try {
			ViewHolder holder;
			if (view != null) {
				// A recycled view already carries the holder and the vertical padding it got when
				// it was first inflated.
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.channel_item_in_touch, null);
				view.setPadding(0, getVerticalPadding(), 0, getVerticalPadding());
				holder = new ViewHolder();
				holder.numView = (TextView) view.findViewById(R.id.channel_num);
				holder.titleView = (TextView) view.findViewById(R.id.channel_title);
				holder.programView = (TextView) view.findViewById(R.id.program_info);
				holder.playStateView = (ImageView) view.findViewById(R.id.play_state);
				view.setTag(holder);
			}

			if (channels != null) {
				if (position >= 0 && position < channels.size()) {
					Channel channel = channels.get(position);
					if (channel != null) {
						// A num of -1 marks a row with no channel number: the number is blank, the
						// play icon is hidden, and the program line stays blank unless an EPG name
						// exists.
						if (channel.num != -1) {
							holder.numView.setText(String.valueOf(channel.num));
							holder.playStateView.setVisibility(View.VISIBLE);
						} else {
							holder.numView.setText("");
							holder.playStateView.setVisibility(View.GONE);
						}
						holder.titleView.setText(channel.title);
						if (channel.favorite) {
							// setCompoundDrawables draws the icon at its existing bounds, so it
							// relies on the bounds set when the icon was loaded.
							holder.titleView.setCompoundDrawables(null, null, getLikeIcon(), null);
							holder.titleView.setCompoundDrawablePadding(getIconPadding());
						} else {
							// Both the icon and its padding are cleared because a recycled row may
							// still show a previous favorite's icon.
							holder.titleView.setCompoundDrawables(null, null, null, null);
							holder.titleView.setCompoundDrawablePadding(0);
						}

						String programName = null;
						if (epgs != null) {
							EpgInfo epg = epgs.get(channel.id);
							if (epg != null)
								programName = epg.getProgramName();
						}

						// Example: a name of "News" gives program_text_3 formatted with "News"; no
						// name and num 7 gives program_empty; no name and num -1 gives an empty
						// line.
						if (!StringUtil.isEmpty(programName)) {
							holder.programView.setText(context.getString(R.string.program_text_3, programName));
						} else if (channel.num != -1) {
							holder.programView.setText(context.getString(R.string.program_empty));
						} else {
							holder.programView.setText("");
						}

						// Rows are matched by number, not by object, so every row whose num equals
						// the selected channel's num is highlighted.
						if (selectedChannel != null && channel.num == selectedChannel.num) {
							holder.numView.setTextColor(context.getResources().getColor(R.color.livetv_selected_text_color));
							holder.titleView.setTextColor(context.getResources().getColor(R.color.livetv_selected_text_color));
							holder.programView.setTextColor(context.getResources().getColor(R.color.livetv_selected_text_color));
							holder.playStateView.setImageResource(R.drawable.livetv_play_icon_selected);
						} else {
							holder.numView.setTextColor(context.getResources().getColor(R.color.white_50));
							holder.titleView.setTextColor(context.getResources().getColor(R.color.white_50));
							holder.programView.setTextColor(context.getResources().getColor(R.color.white_25));
							holder.playStateView.setImageResource(R.drawable.live_tv_play_icon);
						}

					}
				}

			}

		} catch (Exception e) {
			// Any failure while binding is printed and the view is returned as far as it was
			// bound.
			e.printStackTrace();
		}
		return view;
	}

	private final Drawable getLikeIcon() {
		try {
			if (likeIcon == null) {
				likeIcon = context.getResources().getDrawable(R.drawable.live_tv_like_icon);
				ViewScaler.scaleDrawableBounds(likeIcon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return likeIcon;
	}

	private final int getIconPadding() {
		try {
			if (iconPadding <= 0) {
				iconPadding = ViewScaler.scaleWidth(context.getResources().getDimensionPixelSize(R.dimen.dip_13));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconPadding;
	}

	private final int getVerticalPadding() {
		try {
			if (verticalPadding <= 0) {
				verticalPadding = ViewScaler.scaleHeight(context.getResources().getDimensionPixelSize(R.dimen.dip_36));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verticalPadding;
	}

	public final void setSelectedChannel(Channel channel) {
		selectedChannel = channel;
	}

	/**
	 * Returns the first index whose channel number matches the selection; it returns 0 when
	 * nothing is selected, there is no list or no row matches, which looks the same as the first
	 * row.
	 */
	public final int getSelectedPosition() {
		if (selectedChannel != null && channels != null) {
			int size = channels.size();
			for (int position = 0; position < size; position++) {
				Channel channel = channels.get(position);
				if (channel != null && channel.num == selectedChannel.num) {
					return position;
				}
			}
		}
		return 0;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		TextView numView;
		TextView titleView;
		TextView programView;
		ImageView playStateView;
	}

}
