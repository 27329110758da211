/*
 * Feeds a grid of Video programs. addPrograms builds up one list, getView binds each row through
 * bindItem, and loadItems hands out slices of the same list for paging. Posters load through the
 * inherited requestManager and requestOptions in three ways: directly for a bound row, later
 * through refreshImages from the URL stored on each row view, or ahead of time through
 * preloadImages. Two flags carry state across calls: loading keeps position 0 from being bound
 * twice, and preloaded limits the preload to once per list. clearAll resets both.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.livevideo.widget.ProgramGridItem;
import com.alvilin.livevideo.widget.TagIconHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter extends ImageListAdapter
        implements PageItemSource {

	private static final String TAG = "ProgramListAdapter";
	/**
	 * Child views are looked up once when a row is inflated and kept as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	public static class ProgramViewHolder {
		ImageView poster;
		TextView title;
		TextView badge;
		TextView updateInfo;
        ImageView tagIcon;
        TextView originName;
	}

	private LayoutInflater inflater;
	private Context context;
    /**
     * Set when position 0 is bound. While it is true, later getView calls for position 0 return
     * the view without binding it. resetLoading and clearAll clear it.
     */
    private boolean loading = false;
    /**
     * Null until the first non-empty addPrograms. From then on it is the caller's first list
     * object itself, and later pages are appended into it.
     */
    List<Video> programs = null;
    /**
     * Set after preloadImages has run for the current list. Only clearAll, with a list present,
     * sets it back to false.
     */
    private boolean preloaded = false;

    public ProgramListAdapter(Context context) {
        super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		// The same drawable serves as placeholder and error image, so a pending poster and a
		// failed one look alike. The result is stored back so loadImage and preloadImages use
		// these options.
		requestOptions = requestOptions.placeholder(R.drawable.single_zhanwei).
		        error(R.drawable.single_zhanwei);
    }


    /**
     * Null or empty input is ignored with no refresh. For example, a first call with 20 items
     * keeps that list, and a second call with 20 more grows it to 40 before notifyDataSetChanged.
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
        // Items must be Video; the poster URL is taken from poster.
        Video video = (Video) item;
        return video != null ? video.poster : null;
    }

    /**
     * Lets the next getView for position 0 bind its row again.
     */
    public void resetLoading() {
        loading = false;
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
    	// Ids are the hash of poster, so programs with equal poster URLs share an id. With no
    	// list, the position is used as the id.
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
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder holder;
		if (convertView == null) {
			holder = new ProgramViewHolder();
			convertView = inflater.inflate(R.layout.list_program_index_item, parent, false);
            holder.poster = (ImageView) convertView
                    .findViewById(R.id.imgProgramListLogo);
            holder.originName = (TextView) convertView.findViewById(R.id.tv_origin_name);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tvProgramIndexTitle);
            holder.badge = (TextView) convertView
                    .findViewById(R.id.labelBadge);
			holder.updateInfo = (TextView) convertView.findViewById(R.id.tv_video_update_info);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.main_tag_icon);
            RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.img_delay_container);
			convertView.setTag(holder);
		} else {
			holder = (ProgramViewHolder) convertView.getTag();
		}
        // the first item is bound only once until resetLoading() or clearAll()
        if (position == 0) {
            if (!loading) {
                loading = true;
                bindItem(position, holder, convertView);
            } else {
                // The view is returned as it was last bound, which for a recycled view may be
                // another position's program.
                Log.i(TAG, "临时加载,不需要做任何判断");
            }
        } else {
            bindItem(position, holder, convertView);
        }
		return convertView;
	}

    @Override
    protected Object getItemAt(int position) {
        return (programs != null) ? programs.get(position) : null;
    }

	/**
	 * loading is always cleared, and the rest runs only when a list exists. The list is emptied in
	 * place, so the caller's first list is emptied too. Image requests for the context are paused
	 * before the grid refreshes.
	 */
	public void clearAll() {
		Log.v(TAG, "removeAll");
		loading = false;
		if (programs != null) {
            preloaded = false;
			programs.clear();
            ImageLoaderManager.getInstance().pauseRequests(context);
			notifyDataSetChanged();
		}
	}

    /**
     * The preview mode is 2 unless the context is a ProgramListActivity, which supplies its own.
     * Only mode 2 loads the poster now, and any other mode shows the placeholder. The URL is still
     * stored on the row, which must be a ProgramGridItem, so refreshImages can load it later.
     */
    private void bindItem(int position, ProgramViewHolder holder,
            View convertView) {
        int mode = 2;
        if (context instanceof ProgramListActivity) {
            mode = ((ProgramListActivity) context).getPreviewMode();
        }
        // Gives the inherited size provider this poster view. preloadImages later asks the same
        // provider for width and height.
        preloadSizeProvider.setView(holder.poster);
        Video program = programs.get(position);
        ((ProgramGridItem) convertView).setImageUrl(program.poster);
        if (mode == 2) {
            loadImage(program.poster, holder.poster);
        } else {
            holder.poster.setImageResource(R.drawable.single_zhanwei);
        }

        holder.title.setText(program.title);
        // The update text is filled in but kept invisible.
        if (holder.updateInfo != null) {
        	holder.updateInfo.setVisibility(View.INVISIBLE);
        	holder.updateInfo.setText(program.mark);
        }
        if (holder.originName != null) {
            holder.originName.setText(StringUtil.isEmpty(program.infoText) ? "" : program.infoText);
        	holder.originName.setVisibility(View.VISIBLE);
        }
        // Hidden first so a recycled row does not keep the previous program's badge.
        if (holder.badge != null) {
            holder.badge.setVisibility(View.GONE);
        }
        // The badge is considered only when showTagIcon reports that no tag icon is shown for
        // vipTypes. Otherwise the badge stays hidden.
        if (!TagIconHelper.showTagIcon(holder.tagIcon, program.vipTypes)) {
            if (holder.badge != null
                    && StringUtil.isNotEmpty(program.cornerTagText)) {
                holder.badge.setVisibility(View.VISIBLE);
                // cornerTagText is the badge text and cornerTagType is its colour name, compared ignoring
                // case. A null or unknown colour falls back to red.
                if ("green".equalsIgnoreCase(program.cornerTagType)) {
                    holder.badge.setBackgroundResource(R.drawable.green_bg);
                } else if ("red".equalsIgnoreCase(program.cornerTagType)) {
                    holder.badge.setBackgroundResource(R.drawable.red_bg);
                } else if ("blue".equalsIgnoreCase(program.cornerTagType)) {
                    holder.badge.setBackgroundResource(R.drawable.blue_bg);
                } else if ("orange".equalsIgnoreCase(program.cornerTagType)) {
                    holder.badge.setBackgroundResource(R.drawable.orange_bg);
                } else if ("purple".equalsIgnoreCase(program.cornerTagType)) {
                    holder.badge.setBackgroundResource(R.drawable.purple_bg);
                } else {
                    holder.badge.setBackgroundResource(R.drawable.red_bg);
                }

                holder.badge.setText(program.cornerTagText);
                // One-character text gets scaled padding of 16 on each side, and longer text gets
                // 7.
                if (program.cornerTagText.length() == 1) {
                    holder.badge.setPadding(ScaleUtil.scaleSize(16), 0,
                            ScaleUtil.scaleSize(16), 0);
                } else {
                    holder.badge.setPadding(ScaleUtil.scaleSize(7), 0,
                            ScaleUtil.scaleSize(7), 0);
                }
            } else if (holder.badge != null) {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

	@Override
	public List<Video> loadItems(int start, int num) {
        LogUtil.d(TAG, "getPrograms");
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
	
	/**
	 * Every child of the grid must be a ProgramGridItem. Each child reloads the URL stored on it
	 * by bindItem, whatever the preview mode, so rows bound with the placeholder get their posters
	 * here.
	 */
	public void refreshImages(GridView container) {
        int childCount = container.getChildCount();
        for (int i = 0; i< childCount; i++) {
        	ProgramGridItem view = (ProgramGridItem) container.getChildAt(i);
        	if (view != null) {
        		String imageUrl = view.getImageUrl();
        		ImageView imageView = view.getImageView();
        		loadImage(imageUrl, imageView);
        	}
        }
        Log.v(TAG, "refresh image for "  + childCount + " child view");
	}
	
	private void loadImage(String url, ImageView imageView) {
	    requestManager
                .load(url)
                .apply(requestOptions)
                .listener(new ImageRequestListener())
                .into(imageView);
	}

    /**
     * Runs once per list. With more than 15 programs, indices 5 to 14 are preloaded. With 6 to 15
     * programs, index 5 to the last is preloaded, so 12 programs preload 7 posters. With 5 or
     * fewer, nothing is preloaded, yet the flag is still set. The size provider is asked for width
     * at [0] and height at [1].
     */
    public void preloadImages() {
        LogUtil.d("ProgramListAdapter", "preload");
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
