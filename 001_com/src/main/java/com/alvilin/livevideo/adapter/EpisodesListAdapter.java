/*
 * Shows episodes in a grid of cells with a poster, a title, an intro line, and either a VIP icon
 * or a colored text badge; the selected episode also gets a now-playing suffix. The episode list
 * is held by reference from setEpisodes, which invalidates the view. setSelectedIndex only stores
 * the index, so the suffix moves on the next bind, such as after refreshAllImages. Posters load
 * through the requestManager and preloadSizeProvider inherited from ImageListAdapter, and
 * EpisodeImageListener logs each outcome.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VipTagHelper;
import com.alvilin.ui.ViewScaler;

import java.util.List;

public final class EpisodesListAdapter extends ImageListAdapter {
    /**
     * Loaded from resources on the first bind that finds it empty, then reused; package-visible.
     */
    String nowPlayingText;
    List<Episode> episodes = null;
    /**
     * -1 matches no position, so no title gets the suffix until an index is set.
     */
    private int selectedIndex = -1;
    private Context context;
    private LayoutInflater inflater;

    @Override
    protected final Object getItemAt(int position) {
        return episodes != null ? episodes.get(position) : null;
    }
    
    @Override
    protected final String getImageUrl(Object obj) {
        Episode value = (Episode) obj;
        return value == null ? null : value.poster;
    }
    
	@Override
	public final Object getItem(int position) {
		// Returns null before any list is set; a position outside the list throws instead of
		// returning null.
		return episodes == null ? null : episodes.get(position);
	}
    
    public EpisodesListAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
        // Invalidated rather than changed, so the list view treats the old data as no longer
        // available.
        notifyDataSetInvalidated();
    }

    /**
     * Binds every shown row again, reloading its poster.
     */
    public final void refreshAllImages() {
        notifyDataSetChanged();
    }

    public final void setSelectedIndex(int selectedIndex) {
        // No notify happens here, so titles already shown keep their old suffix until they are
        // rebound.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final int getCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the poster URL hash, so two episodes with the same poster share an id.
        return episodes == null ? position : (long) episodes.get(position).poster.hashCode();
    }

    @Override
    public final android.view.View getView(int i, android.view.View convertView, android.view.ViewGroup parent) {
        EpisodeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EpisodeViewHolder();
            // Inflating without a parent means the root element's layout attributes are not
            // applied from a parent.
            convertView = inflater.inflate(R.layout.episodes_gridview_item, null);
            
            viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.program_image_panel);
            viewHolder.poster = (ImageView) convertView.findViewById(R.id.program_image);
            viewHolder.eps = (TextView) convertView.findViewById(R.id.program_eps);
            viewHolder.title = (TextView) convertView.findViewById(R.id.program_title);
            viewHolder.tag = (TextView)convertView.findViewById(R.id.program_tag);
            viewHolder.mark = (TextView)convertView.findViewById(R.id.program_mark);
            viewHolder.vipIcon = (ImageView)convertView.findViewById(R.id.vip_type);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EpisodeViewHolder) convertView.getTag();
        }

        // Handing the poster view to the size provider lets preloads use that view's dimensions.
        preloadSizeProvider.setView(viewHolder.poster);

        final Episode episode = episodes.get(i);
        // Each bind starts a new load into the poster view, which replaces any earlier request
        // Glide had on that view.
        requestManager
        	.load(episode.poster)
        	.listener(new EpisodeImageListener(this, episode))
        	.into(viewHolder.poster);

        String title = episode.title;
        viewHolder.title.setText(title);
        
        // Optional views are null-checked; the mark is hidden and emptied on every bind.
        if (viewHolder.mark != null) {
            viewHolder.mark.setVisibility(View.INVISIBLE);
            viewHolder.mark.setText("");
        }
        if (null != viewHolder.eps) {
            // A missing intro shows as an empty line, so a recycled cell's old text does not
            // remain.
            viewHolder.eps.setText(StringUtil.isEmpty(episode.intro) ? "" : episode.intro);
            viewHolder.eps.setVisibility(View.VISIBLE);
        }
        
        if (episode != null) {
            // The badge is hidden on every bind and shown again below only when no VIP icon is
            // shown and the badge text is non-empty.
            if (viewHolder.tag != null) {
                viewHolder.tag.setVisibility(View.GONE);
            }
            // The text badge is only shown when no VIP tag is shown.
            boolean isVip = VipTagHelper.showBigVipTag(viewHolder.vipIcon, episode.vipTypes);
            if (!isVip) {
        		if (viewHolder.tag != null && !StringUtil.isEmpty(episode.badgeText)) {
    				viewHolder.tag.setVisibility(View.VISIBLE);
    				// Colors match case-insensitively; any other or missing type falls back to
    				// red, and orange uses the yellow background.
    				if ("green".equalsIgnoreCase(episode.badgeType)) {
    					viewHolder.tag.setBackgroundResource(R.drawable.program_tag_green_bg);
                    } else if ("red".equalsIgnoreCase(episode.badgeType)) {
                    	viewHolder.tag.setBackgroundResource(R.drawable.program_tag_red_bg);
                    } else if ("blue".equalsIgnoreCase(episode.badgeType)) {
                    	viewHolder.tag.setBackgroundResource(R.drawable.program_tag_blue_bg);
                    } else if ("orange".equalsIgnoreCase(episode.badgeType)) {
                    	viewHolder.tag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
                    } else if ("purple".equalsIgnoreCase(episode.badgeType)) {
                        viewHolder.tag.setBackgroundResource(R.drawable.program_tag_purple_bg);
                    } else {
                    	viewHolder.tag.setBackgroundResource(R.drawable.program_tag_red_bg);
                    }
    				viewHolder.tag.setText(episode.badgeText);
    				// Side padding is 16 for one-character text and 7 otherwise, each passed
    				// through ViewScaler.scaleWidthLinear.
    				if (episode.badgeText.length() == 1) {
    					viewHolder.tag.setPadding(
    							ViewScaler.scaleWidthLinear(16), 
    							0, 
    							ViewScaler.scaleWidthLinear(16), 
    							0);
    				} else {
    					viewHolder.tag.setPadding(
        						ViewScaler.scaleWidthLinear(7), 
        						0, 
        						ViewScaler.scaleWidthLinear(7), 
        						0);
    				}
    			} else if (viewHolder.tag != null) {
    		    	viewHolder.tag.setVisibility(View.GONE);
                }
            }
        }
        // With selectedIndex 2, for example, only the cell at position 2 gets the now-playing text
        // appended to its title.
        boolean playing = selectedIndex == i;
        
        if (StringUtil.isEmpty(nowPlayingText)) {
            nowPlayingText = context.getString(R.string.episodes_now_playing);
        }

        if (playing) {
        	// This replaces the title set earlier, so the selected cell shows its title followed
        	// by the suffix.
        	viewHolder.title.setText(title + nowPlayingText);
        } else {
        	viewHolder.title.setText(title);
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    public final static class EpisodeViewHolder {
        protected RelativeLayout container;
        protected ImageView poster;
        protected TextView eps;
        protected TextView title;
        protected TextView mark;
        protected TextView tag;
        private ImageView vipIcon;
    }
}
