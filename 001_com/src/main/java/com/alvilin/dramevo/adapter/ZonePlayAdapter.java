/*
 * Shows episodes in a list and marks one selected episode with a playing animation. The selection
 * is held in selectedItem and matched by object identity. setItems scrolls back to it, getView
 * shows the animation on its row, and onItemClick or setSelectedItem change it. Either change then
 * calls refreshAnimVisibility, which updates only the rows on screen without a full redraw. That
 * method reads rows back from the RecordFocusListView held here, so this must be the list the
 * adapter serves.
 */
package com.alvilin.dramevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.dramevo.widget.RecordFocusListView;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZonePlayAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private List<Episode> items = new ArrayList<Episode>();
    private Context context;

    public ZonePlayAdapter(Context mContext, RecordFocusListView listView) {
        this.listView = listView;
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    private final RecordFocusListView listView;

    /**
     * The collection must not be null. After the reload the selected episode is placed
     * FOCUS_STAY_TOP_SPACE from the top. If it is null or absent, indexOf gives -1 and max turns
     * that into 0, so the list goes back to its first row.
     */
    public void setItems(Collection<Episode> mItems) {
        items.clear();
        items.addAll(mItems);
        notifyDataSetChanged();
        listView.setSelectionFromTop(Math.max(items.indexOf(selectedItem), 0), RecordFocusListView.FOCUS_STAY_TOP_SPACE); // 恢复选中项
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convert, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convert == null) {
            convert = inflater.inflate(R.layout.zone_play_episode_item, viewGroup, false);
            holder = new ViewHolder(convert);
            convert.setTag(holder);

        } else {
            holder = (ViewHolder) convert.getTag();
        }
        Episode item = items.get(i);
        holder.title.setText(item.subtitle);

        holder.subTitle.setText(item.releaseDate);
        // updateTime is treated as seconds and scaled to milliseconds; the long literal makes the
        // product long, e.g. 1500000000 becomes 1500000000000.
        holder.duration.setText(DateTimeUtil.formatTimeDynamic(item.updateTime * 1000L));
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(item.playUrl);
        builder.setDiskCacheStrategy(3);
        ImageLoaderManager.getInstance().displayImage(context, holder.poster, new ImageRequest(builder));
        // Identity comparison, so an equal but distinct Episode from a new list does not count as
        // selected.
        holder.anim.setVisibility((selectedItem == item) ? View.VISIBLE : View.GONE);
        holder.vipIcon.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);
        return convert;
    }

    static class ViewHolder {

        TextView title;
        TextView subTitle;
        TextView duration;
        ImageView poster;
        ImageView anim;

        ImageView vipIcon;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The click position indexes items directly, so list positions and adapter positions must
        // coincide.
        selectedItem = items.get(position);
        refreshAnimVisibility();
    }

    private void refreshAnimVisibility() {
        // Only on-screen rows exist as children, and a row's child index is its position minus the
        // first visible one, e.g. position 7 with 5 first visible is child 2. Offscreen rows pick
        // up the mark when getView binds them.
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        for (int position = firstVisiblePos; position <= lastVisiblePos; position++) {
            try {
                boolean visibility;
                if(selectedItem != null && selectedItem == listView.getItemAtPosition(position)) {
                    visibility = true;
                } else {
                    visibility = false;
                }
                ViewHolder tagOfPosition = (ViewHolder) listView.getChildAt(position - firstVisiblePos).getTag();
                tagOfPosition.anim.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null item clears the mark on every visible row.
     */
    public void setSelectedItem(Episode item) {
        selectedItem = item;
        refreshAnimVisibility();
    }
    private Episode selectedItem;

}
