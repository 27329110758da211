/*
 * Feeds a list of search-result programs like the grid adapter, except that every getView binds
 * its row, with no first-row guard. bindItem loads the poster with a ProgramImageLoadListener that
 * logs the outcome, and it highlights the title between the program's startPosition and
 * endPosition. addPrograms, loadItems and preloadImages share one programs list, and the preloaded
 * flag limits preloading to once per list until clearAll.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.livevideo.widget.ProgramResultItem;
import com.alvilin.livevideo.widget.TagIconHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgramResultAdapter extends ImageListAdapter implements
        PageItemSource {
    /**
     * Child views are found once per inflated row. The holder is kept as the row's tag and is also
     * handed to the ProgramResultItem row itself.
     */
    public static class ResultViewHolder {
        public RelativeLayout layout;
        ImageView poster;
        MarqueeTextView title;
        TextView labelBadge;
        TextView updateInfo;
        ImageView tagIcon;
        TextView originName;
    }

    /**
     * Null until the first non-empty addPrograms. After that it is the caller's first list object,
     * and later pages are appended into it.
     */
    List<Video> programs = null;
    protected LayoutInflater inflater;
    protected Context context;
    private boolean preloaded = false;

    /**
     * Unlike the grid adapter, this constructor leaves the inherited requestOptions as they are,
     * with no placeholder or error drawable set.
     */
    public ProgramResultAdapter(Context context, boolean useTag) {
        super(context);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored. Otherwise the list is kept or extended, and the view is
     * refreshed.
     */
    public void addPrograms(List<Video> newPrograms) {
        if (newPrograms == null || newPrograms.size() == 0)
            return;
        if (programs != null) {
            programs.addAll(newPrograms);
            notifyDataSetChanged();
        } else {
            programs = newPrograms;
            notifyDataSetChanged();
        }
    }

    @Override
    protected String getImageUrl(Object item) {
        Video video = (Video) item;
        return video != null ? video.poster : null;
    }

    @Override
    public int getCount() {
        if (programs == null)
            return 0;
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        if (programs == null)
            return null;
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// Ids are the hash of poster, so equal poster URLs share an id. With no list, the
    	// position is used.
    	if (programs != null) {
    		return programs.get(position).poster.hashCode();
    	} else {
    		return position;
    	}
    }

    @Override
    public boolean hasStableIds() {
    	return true;
    }
    
    
    /**
     * The inflated root must be a ProgramResultItem for the setViewHolder cast to hold.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultViewHolder holder;
        if (convertView == null) {
            holder = new ResultViewHolder();

            convertView = inflater.inflate(R.layout.list_program_result_item,
                    parent, false);
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.img_delay_container);
			
			holder.poster = (ImageView) convertView
                    .findViewById(R.id.imgProgramListLogo);
			
            holder.originName = (TextView) convertView.findViewById(R.id.tv_origin_name);
			
			holder.title = (MarqueeTextView) convertView
                    .findViewById(R.id.tvProgramIndexTitle);
							
			holder.labelBadge = (TextView) convertView
                    .findViewById(R.id.labelBadge);
			
			holder.updateInfo = (TextView) convertView.findViewById(R.id.tv_video_update_info);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.main_tag_icon);
            ((ProgramResultItem)convertView).setViewHolder(holder);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }
        preloadSizeProvider.setView(holder.poster);
        Video program = programs.get(position);
        bindItem(holder, program);

        // The badge is hidden first so a recycled row drops its old one. It is passed with the
        // corner tag type and text to com.bumptech.glide.d.g.showLabel only when showTagIcon
        // reports no tag icon for vipTypes.
        if (holder.labelBadge != null) {
            holder.labelBadge.setVisibility(View.GONE);
        }
        if (!TagIconHelper.showTagIcon(holder.tagIcon, program.vipTypes)) {
            com.bumptech.glide.d.g.showLabel(holder.labelBadge, program.cornerTagType,
                    program.cornerTagText);
        }
        return convertView;
    }

    @Override
    protected Object getItemAt(int position) {
        return (programs != null) ? programs.get(position) : null;
    }

    /**
     * Runs only when a list exists. The list is emptied in place, preloading is re-armed, and
     * image requests for the context are paused before the refresh.
     */
    public void clearAll() {
        Log.v("ProgramResultAdapter", "removeAll");
        if (programs != null) {
            preloaded = false;
            programs.clear();
            ImageLoaderManager.getInstance().pauseRequests(context);
            notifyDataSetChanged();
        }
    }

    /**
     * A new listener is attached on each bind so the log names this program's poster.
     */
    private void bindItem(ResultViewHolder holder, Video program) {
        requestManager
                .load(program.poster)
                .apply(requestOptions)
                .listener(new ProgramImageLoadListener(this, program))
                .into(holder.poster);

        // The highlight colour M2 is set before the text and the keyword range are applied.
        holder.title.setHighColor(context.getResources().getColor(R.color.M2));
        holder.title.setText(program.title);
        holder.title.highLightKeyword(program.title, program.startPosition, program.endPosition);

		// Update text is filled in but left invisible, and origin text falls back to empty when
		// infoText is empty.
		if (holder.updateInfo != null) {
        	holder.updateInfo.setVisibility(View.INVISIBLE);
        	holder.updateInfo.setText(program.mark);
        }

		if (holder.originName != null) {
        	holder.originName.setText(StringUtil.isEmpty(program.infoText) ? "" : program.infoText);
        	holder.originName.setVisibility(View.VISIBLE);
        }
		
    }

    @Override
    public List<Video> loadItems(int start, int num) {
        ArrayList<Video> list = new ArrayList<Video>();
        int totalRows = programs == null ? 0 : programs.size();
        int maxPos = start + num;
        int pos = start;
        while (pos < maxPos && pos < totalRows) {
            list.add(programs.get(pos));
            pos++;
        }
        return list;
    }

    public void onAttachGroup(ViewGroup group) {
    }

    /**
     * Follows the same rule as the grid adapter. With more than 15 programs it preloads indices 5
     * to 14, with 6 to 15 it preloads index 5 to the end, and with 5 or fewer it preloads none but
     * still sets the flag. A thrown error is printed and leaves the flag false, so a later call
     * retries.
     */
    public void preloadImages() {
        LogUtil.d("ProgramResultAdapter", "preload");
        try {
            if (programs != null && !preloaded) {
                if (programs.size() > 15) {
                    for (int index = 5; index < 15; index++) {
                        requestManager
                                .load(programs.get(index).poster)
                                .apply(requestOptions)
                                .preload(preloadSizeProvider.getPreloadSize(programs.get(index), index, index)[0],
                                        preloadSizeProvider.getPreloadSize(programs.get(index), index, index)[1]);
                    }
                } else if (programs.size() > 5) {
                    for (int index = 5; index < programs.size(); index++) {
                        requestManager
                                .load(programs.get(index).poster)
                                .apply(requestOptions)
                                .preload(preloadSizeProvider.getPreloadSize(programs.get(index), index, index)[0],
                                        preloadSizeProvider.getPreloadSize(programs.get(index), index, index)[1]);
                    }
                }
                preloaded = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
