/*
 * Binds a list of WorldCupMatch entries to fixed-size item views for an AbsListView, and reuses
 * inflated views through a ViewHolder kept in each view's tag. setItems swaps the list and tells
 * the list view whether to redraw in place or rebuild. getView fills each cell: matches whose
 * status is 100 get a header background that rotates by position, plus progress and heat info.
 * Every other match gets the first background, zero progress and a countdown text.
 */
package com.alvilin.recommend.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil2;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.recommend.model.WorldCupMatch;

import java.util.ArrayList;

public final class RecommendAdapter extends BaseAdapter {
    /**
     * Never null: the constructor starts it empty and setItems ignores null, so getCount, getItem
     * and indexOf call it without a check.
     */
    private ArrayList<WorldCupMatch> items;

    private Context mContext;
    private int itemWidth;
    private int itemHeight;

    /**
     * Live rows cycle through these backgrounds by position; index 0 also serves every non-live
     * row.
     */
    private static final int[] backgroundIds = {
            R.drawable.recommend_top_bg1,
            R.drawable.recommend_top_bg2,
            R.drawable.recommend_top_bg3,
            R.drawable.recommend_top_bg4
    };

    public RecommendAdapter(final Context context) {
        this.mContext = context;
        items = new ArrayList<WorldCupMatch>();

        // Both sizes are read and scaled once here, so every cell gets the same width and height;
        // a change to these dimens takes effect only in a new adapter.
        itemWidth = ScaleUtil.scaleSize(mContext.getResources().getDimensionPixelSize(R.dimen.world_item_width_padding));
        itemHeight = ScaleUtil.scaleSize(mContext.getResources().getDimensionPixelSize(R.dimen.world_item_height_padding));
    }

    public final void setItems(final ArrayList<WorldCupMatch> items) {
        if(items == null) {
            return;
        }

        // A new list that equals the current one element by element (ArrayList.equals) only
        // redraws the existing rows; any other list invalidates the data set so the list view
        // rebuilds.
        if(this.items != null &&
                (this.items == null || this.items.equals(items))) {
            this.items = items;
            this.notifyDataSetChanged();
            return;
        }

        this.items = items;
        this.notifyDataSetInvalidated();
    }

    /**
     * Scans with equals. When no item matches it returns 0, the same result as a match at the
     * first position.
     */
    public final int indexOf(final WorldCupMatch worldCupMatch) {
        final int size = items.size();

        for(int i = 0; i < size; i++) {
            if(items.get(i).equals(worldCupMatch)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with a null parent drops the layout params of the layout's root, so the
            // next line sets AbsListView params explicitly. The adapter therefore has to back an
            // AbsListView.
            convertView = inflater.inflate(R.layout.recommend_item_layout,null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            holder = new ViewHolder();
            holder.topView = convertView.findViewById(R.id.top_view);
            holder.titleView = (TextView)convertView.findViewById(R.id.game_title);
            holder.startTimeView = (TextView)convertView.findViewById(R.id.game_start_time);
            holder.bottomView = convertView.findViewById(R.id.bottom_view);
            holder.heatView = (MarkView)convertView.findViewById(R.id.heat_view);
            holder.epgTitleView = (TextView)convertView.findViewById(R.id.epg_title);
            holder.highlightView = (TextView)convertView.findViewById(R.id.highlight_info);
            holder.progressView = (ProgressView)convertView.findViewById(R.id.program_progress);
            holder.shadowView = convertView.findViewById(R.id.shadow_layer);
            // The touch-mode look is chosen only when a view is first inflated; recycled views
            // keep what they got then.
            if (convertView.isInTouchMode()) {
                convertView.setBackgroundResource(R.color.transparent);
                if(holder.shadowView != null) {
                    holder.shadowView.setBackgroundResource(R.drawable.pressed_drawable);
                }
            }
            convertView.setTag(holder);
        }else {
            // Each view this adapter inflates carries the holder set above, so the cast holds for
            // recycled views.
            holder = (ViewHolder)convertView.getTag();
        }

        WorldCupMatch worldCupMatch = items.get(position);
        //游戏标题
        holder.titleView.setText(worldCupMatch.title);
        //游戏开始时间
        holder.startTimeView.setText(mContext.getResources().getString(R.string.worldCup_game_start_time, worldCupMatch.startTime));
        //当前播放的节目
        holder.epgTitleView.setText(worldCupMatch.epgTitle);
        //当前节目看点
        holder.highlightView.setText(worldCupMatch.highlight);
        //状态
        if (worldCupMatch.status == 100) {//精彩直播
            // Example: with four backgrounds, position 5 gives 5 % 4 = 1, the second drawable.
            int i = position%backgroundIds.length;

            holder.topView.setBackgroundDrawable(
                    mContext.getResources().getDrawable(backgroundIds[i]));

            // 进度
            holder.progressView.setProgress(worldCupMatch.progress);
            holder.progressView.setProgressDrawable(position);

            // 热度，关注度
            if (!StringUtil2.isEmpty(worldCupMatch.infoText)) {
                holder.heatView.setInfoText(worldCupMatch.infoText);
            } else {
                holder.heatView.setStarInfo(worldCupMatch.starType, worldCupMatch.starLevel, worldCupMatch.starText);
            }
        } else {//精彩预告
            // Non-live rows reuse the first background and zero progress, and the heat view shows
            // a countdown text formatted from beginOffset.
            holder.topView.setBackgroundDrawable(
                    mContext.getResources().getDrawable(backgroundIds[0]));
            //进度
            holder.progressView.setProgress(0);
            //倒计时时间
            holder.heatView.setInfoText(mContext.getResources().getString(R.string.program_begin_offset_info, worldCupMatch.beginOffset));
        }

        return convertView;
    }

    /**
     * Caches the child lookups, so findViewById runs only once per inflated view rather than on
     * every bind.
     */
    final class ViewHolder {
        View topView;
        TextView titleView;
        TextView startTimeView;
        View bottomView;
        MarkView heatView;
        TextView epgTitleView;
        TextView highlightView;
        ProgressView progressView;
        View shadowView;
    }
}
