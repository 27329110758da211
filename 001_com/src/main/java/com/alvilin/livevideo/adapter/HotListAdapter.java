/*
 * Builds a vertical list of category rows, each holding a title, a video count and a horizontal
 * HListView of posters that its own inner ProgramItemAdapter fills. The outer getView hands a
 * category's videos to the row's inner adapter and restores the row's horizontal offset from
 * scrollPositions, which saveScrollPositions fills while the vertical list scrolls. Selecting a
 * row sets selected, and reportListClick later reads that as the statistics entrance name when an
 * inner item is clicked. Selecting an inner item rewrites the row's count text through the count
 * view stored as the HListView's tag, and it moves the window of posters that gets bound, which
 * ends at selectedPosition plus preloadCount.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageLoadCallback;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.HListView;
import com.alvilin.livevideo.widget.TagIconHelper;
import com.alvilin.livevideo.widget.VerticalListView;
import com.alvilin.ui.widget.ScaleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotListAdapter extends BaseAdapter
        implements VerticalListView.OnScrollListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "HotListAdapter";
    Context context;
    private ArrayList<Category> items;
    private LayoutInflater inflater;
    /**
     * Maps a row index to the horizontal offset (getCurrentX) of that row's HListView, so a
     * recycled row view can be put back at the offset its category had; keys are adapter
     * positions, not child indexes.
     */
    private Map<Integer, Integer> scrollPositions;
    /**
     * Sets how far past the selected item posters are bound: the inner getView binds only
     * positions below selectedPosition + preloadCount. Being static, it is shared by every inner
     * adapter.
     */
    private static int preloadCount = 6;

    /**
     * Category of the row last reported by onItemSelected, or null when that position was out of
     * range; reportListClick takes its name from here.
     */
    private Category selected = null;

    public HotListAdapter(Context context) {
        scrollPositions = new HashMap<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotListHolder holder;
        LogUtil.d(TAG, "getView position = " + position);
        if (convertView == null) {
            // A new row view gets its own ProgramItemAdapter, which serves as adapter, click
            // listener and selection listener; the holder keeps it with the view when the view is
            // recycled to other positions.
            convertView = inflater.inflate(R.layout.hotlist_item, null);
            convertView.setEnabled(true);
            holder = new HotListHolder();
            holder.title = (ScaleTextView) convertView.findViewById(R.id.hotlist_title);
            holder.countText = (ScaleTextView) convertView.findViewById(R.id.hotlist_count);
            holder.list = (HListView) convertView.findViewById(R.id.hotlist_list);

            ProgramItemAdapter wrapAdapter = new ProgramItemAdapter();

            holder.list.setAdapter(wrapAdapter);
            // The count view is stored as the HListView's tag because the inner adapter's
            // selection callbacks receive only the AdapterView and read the view back from it to
            // rewrite the text.
            holder.list.setTag(holder.countText);

            holder.list.setOnItemClickListener(wrapAdapter);
            holder.list.setOnItemSelectedListener(wrapAdapter);

            convertView.setTag(holder);
        } else {
            holder = (HotListHolder) convertView.getTag();
        }

        if (holder != null) {
            // items is read without a null check; the list asks for views only below getCount,
            // which stays 0 until setData stores items.
            Category category = items.get(position);
            holder.title.setText(category.name);

            int count = category.videos.size();
            // The unselected count text has the form 共N部, for example 共12部 for twelve videos; the
            // inner onItemSelected replaces it with a position/total form.
            holder.countText.setText("共" + count + "部");

            // setItems notifies the inner adapter only when the video list instance changes, so
            // rebinding the same category does not refresh the inner list.
            if (holder.list != null && holder.list.getAdapter() != null) {
                ((ProgramItemAdapter) holder.list.getAdapter()).setItems(items.get(position).videos);

                // The first and last rows get different flags from the middle rows. The first test
                // wins, so a one-row list passes (false, true), and in a two-row list row 0 gets
                // (false, true) and row 1 gets (true, false).
                if (position <= 0) {
                    holder.list.setItemTag(position, false, true);
                } else if (position >= (items != null ? items.size() : 0) - 1) {
                    holder.list.setItemTag(position, true, false);
                } else {
                    holder.list.setItemTag(position, false, false);
                }

                // Restores the saved horizontal offset; a row with no entry keeps whatever offset
                // the recycled HListView already had.
                if (scrollPositions.get(position) != null) {
                    holder.list.setCurrentX(scrollPositions.get(position));
                }
            }
        }
        return convertView;
    }

    class HotListHolder {
        ScaleTextView title;
        ScaleTextView countText;
        HListView list;
    }

    /**
     * Null or empty input is ignored and the previous list stays. Offsets are seeded to 0 for each
     * index only on the first non-empty call; later calls keep the stored offsets, so extra rows
     * in a longer list have no entry until one is saved for them.
     */
    public void setData(ArrayList<Category> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LogUtil.d(TAG, "setData datasize = " + items.size());
        if (this.items == null) {
            for (int i = 0; i < items.size(); i++) {
                scrollPositions.put(i, 0);
            }
        }
        this.items = items;
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {
    }

    @Override
    public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
        // Image requests for this context are paused each time the selected row changes.
        ImageLoaderManager.getInstance().pauseRequests(context);
        selected = (items != null && items.size() > position ? items.get(position) : null);
    }

    private void reportListClick(int position, Video program) {
        // Depends on onItemSelected having set selected. The name, with "" prefixed so a null name
        // becomes the text null, serves both as the pushed entrance and as the list name in the
        // reported parameters.
        String name = ""+selected.name;
        PathStatistics.getInstance().pushEntrance(name).choosePath();
        HashMap<String, Object> params = PathStatistics.getInstance().createListBasicParams(name, position, program);
        PathStatistics.getInstance().onListActivity(params);
    }

    class ProgramItemAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
        /**
         * Video list of the category bound to this row; it is the same instance as that Category's
         * videos, not a copy.
         */
        private ArrayList<Video> items;
        /**
         * Last inner position reported by onItemSelected and the base of the preload window. It
         * starts at 0, so at first only positions 0 to 5 are bound.
         */
        private int selectedPosition = 0;
        private Video current;
        /**
         * Size of the list at the last setItems call; both count text forms use it.
         */
        private int itemCount;

        private void setItems(ArrayList<Video> items) {
            if (items == null) {
                return;
            }
            // Only a different list instance triggers notifyDataSetChanged, while itemCount is
            // refreshed on every call.
            if (this.items != items) {
                this.items = items;
                notifyDataSetChanged();
            }
            itemCount = items.size();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Video; onItemClick reads the video from items
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProgramItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hotlist_program, null);
                holder = new ProgramItemHolder();
                holder.poster = (RecycleSafeImageView) convertView.findViewById(R.id.program_image);
                holder.title = (MarqueeTextView) convertView.findViewById(R.id.program_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.tag_icon);
                holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
                convertView.setTag(holder);
            } else {
                holder = (ProgramItemHolder) convertView.getTag();
            }
            // only items near the selected one are bound
            if (position >= selectedPosition + preloadCount) {
                // With selectedPosition 2 and preloadCount 6, positions 0 to 7 are bound, and
                // position 8 onward is returned as inflated or recycled, without new data.
                return convertView;
            }
            LogUtil.d(TAG, convertView.hashCode() + ":Item getView position = " + position);

            if (holder != null) {
                current = items.get(position);
                if (current != null) {
                    final ProgramItemHolder itemHolder = holder;
                    // The poster is displayed into the poster view. The success callback also sets
                    // the same drawable as the title's background, unless it is a BitmapDrawable
                    // whose bitmap is already recycled, in which case it only logs an error.
                    final String url = items.get(position).poster;
                    ImageRequest.Builder builder = new ImageRequest.Builder();
                    builder.setImageUrl(url);
                    builder.setCallback(new ImageLoadCallback(){

                                @Override
                                public void onLoadSuccess(Drawable drawable) {
                                    TextView mTitle = itemHolder.title;
                                    if(null != mTitle){
                                        if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap().isRecycled()) {
                                            LogUtil.e(TAG,"onSuccess error poster bitmap is recycled url =" + url);
                                        }else{
                                            mTitle.setBackground(drawable);
                                        }
                                    }

                                }

                                @Override
                                public void onLoadFailed(String errorMsg) {
                                }
                            });
                    builder.setDiskCacheStrategy(3);
                    ImageLoaderManager.getInstance().displayImage(
                            context, holder.poster,builder.build());

                    holder.title.setText(current.title);

                    Video tagInfo = current;
                    TextView tagTextView = holder.tagText;
                    ImageView iconView = holder.icon;

                    if (tagInfo == null) {
                        return convertView;
                    }
                    // The tag text starts hidden. It is shown again only if no tag icon is
                    // displayed and cornerTagText is non-empty.
                    if(null != tagTextView){
                        tagTextView.setVisibility(View.GONE);
                    }

                    // When showTagIcon reports that it showed an icon, the text tag stays hidden
                    // and binding ends here.
                    if(TagIconHelper.showTagIcon(iconView, tagInfo.vipTypes)){
                        return convertView;
                    }

                    // cornerTagText carries the tag text and cornerTagType names its colour. An
                    // unrecognised colour falls back to red.
                    if(tagTextView != null && StringUtil.isNotEmpty(tagInfo.cornerTagText)){
                        tagTextView.setVisibility(View.VISIBLE);
                        if("green".equalsIgnoreCase(tagInfo.cornerTagType)){
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_green_4);
                        }else if("red".equalsIgnoreCase(tagInfo.cornerTagType)){
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_red_4);
                        }else if("blue".equalsIgnoreCase(tagInfo.cornerTagType)){
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_blue_4);
                        }else if("orange".equalsIgnoreCase(tagInfo.cornerTagType)){
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_orange_4);
                        }else if("purple".equalsIgnoreCase(tagInfo.cornerTagType)){
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_purple_4);
                        }else {
                            tagTextView.setBackgroundResource(R.drawable.icon_episode_tag_bg_red_4);
                        }
                        tagTextView.setText(tagInfo.cornerTagText);
                        // A one-character tag gets 16 scaled units of padding on each side; longer
                        // text gets 7.
                        if(tagInfo.cornerTagText.length() == 1){
                            tagTextView.setPadding(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
                        }else {
                            tagTextView.setPadding(ScaleUtil.scale(7), 0, ScaleUtil.scale(7), 0);
                        }
                    }else if(null != tagTextView){
                        tagTextView.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        class ProgramItemHolder {
            RecycleSafeImageView poster;
            MarqueeTextView title;
            TextView tagText;
            ImageView icon;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // When nothing is selected, the count returns to the plain total form, for example 共8部
            // for eight items.
            if (adapterView == null) {
                return;
            }
            Object tag = adapterView.getTag();
            if (tag != null && tag instanceof ScaleTextView) {
                ScaleTextView textView = (ScaleTextView) tag;
                String countItem = "共" + itemCount + "部";
                textView.setText(countItem);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int

                position, long id) {
            ImageLoaderManager.getInstance().pauseRequests(context);
            Object tag = adapterView.getTag();
            if (tag != null && tag instanceof ScaleTextView) {
                ScaleTextView textView = (ScaleTextView) tag;
                // Selecting position 2 of 10 shows 3/10 with the 3 in colour #f1614b; the position
                // is shown one-based.
                String countItem = "<font color='#f1614b'>" + (position + 1) + "</font>/" + itemCount;
                textView.setText(Html.fromHtml(countItem));
            }
            // Storing the position moves the preload window, so items up to selectedPosition +
            // preloadCount - 1 are bound on later getView calls.
            this.selectedPosition = position;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Video program = items.get(position);
            if (program != null) {
                // The extras name the previous page as toplist and carry the video title. The
                // click is reported to statistics before the info activity opens.
                Bundle extras = new Bundle();
                extras.putString("intent.extra.PRE_PAGE", "toplist");
                extras.putString("intent.extra.pre_info", program.title);
                reportListClick(position, program);

                ProgramUtil.openProgramInfoActivity(context, program, extras, TAG);
            }
        }
    }

    public void saveScrollPositions(VerticalListView listView,
                                    VerticalListView.OnScrollListener.ScrollState scrollState) {
        // Offsets are recorded only while the scroll state is not SCROLL_STATE_IDLE.
        if (scrollState != VerticalListView.OnScrollListener.ScrollState.SCROLL_STATE_IDLE) {
            // Each visible child i maps to adapter position topIndex + i; with topIndex 4, the
            // third child (i = 2) is stored under key 6. Children without a hotlist_list view are
            // skipped.
            int topIndex = listView.getTopIndex();
            for (int i = 0; i < listView.getChildCount(); i++) {
                View childAt = listView.getChildAt(i);

                HListView hListView = (HListView) childAt.findViewById(R.id.hotlist_list);

                if (hListView != null) {
                    int hListCurrentX = hListView.getCurrentX();
                    scrollPositions.put(topIndex + i, hListCurrentX);
                }
            }
        }
    }
}
