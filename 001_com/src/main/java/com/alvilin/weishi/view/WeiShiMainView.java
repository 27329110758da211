/*
 * Hosts the program screen: a horizontal list of video cards fed by a WeiShiAdapter, a tab bar, a
 * prompt text and a load icon. onFinishInflate builds the adapter around the ImageLoader and the
 * list, so every other method expects inflation to have happened. Most public methods forward
 * directly to the list, the tab layout or the adapter. The view's own state is a Handler that
 * hides the prompt on a timer; its messages are cleared when the view leaves the window.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.weishi.model.TabInfo;
import com.alvilin.weishi.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class WeiShiMainView extends ScaleLayoutParamsRelativeLayout {
    private HorizontalListView listView;
    private WeiShiTabLayout tabLayout;
    private TextView prompt;
    private LoadIcon loadIcon;

    /**
     * Obtained from ImageLoader.getInstance and handed to the adapter; getImageLoader returns this
     * same object.
     */
    private ImageLoader imageLoader;

    private WeiShiAdapter adapter;

    public WeiShiMainView(Context context) {
        super(context);
    }

    public WeiShiMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiShiMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.listView = (HorizontalListView) findViewById(R.id.list_view);
        this.tabLayout = (WeiShiTabLayout) findViewById(R.id.tab_layout);
        this.prompt = (TextView) findViewById(R.id.prompt);
        this.loadIcon = (LoadIcon) findViewById(R.id.loadIcon);

        this.imageLoader = ImageLoader.getInstance(getContext());
        this.adapter = new WeiShiAdapter(this.imageLoader, getContext(), this.listView);

        this.listView.setAdapter(this.adapter);
        // The gap between cards comes from a dimension resource, converted to whole pixels.
        this.listView.setDividerWidth(getContext().getResources().getDimensionPixelSize(R.dimen.weishi_item_view_devider_width));
    }

    /**
     * Showing the prompt starts a hide timer. Calling this again while the prompt is shown
     * restarts the full three seconds.
     */
    public final void setPromptVisible(boolean visible) {
        if (visible) {
            this.prompt.setVisibility(VISIBLE);

            // hide the prompt again after three seconds
            this.messageHandler.removeMessages(1);
            // Removing any pending message 1 first keeps at most one hide queued. The prompt
            // therefore stays up three seconds after the latest call.
            this.messageHandler.sendEmptyMessageDelayed(1, 3000L);
        } else {
            this.prompt.setVisibility(INVISIBLE);
        }
    }

    /**
     * Created during construction and bound to the constructing thread's looper. Message 1 is the
     * only what value handled; other values are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int msgId = msg.what;

            switch (msgId) {
            case 1:
                setPromptVisible(false);
                break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it cannot touch the prompt after the view is detached.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public final void setListHidden(boolean hidden) {
        if (hidden)
            this.listView.setVisibility(View.INVISIBLE);
        else
            this.listView.setVisibility(View.VISIBLE);
    }

    public final void setListScrollListener(HorizontalListView.OnScrollListener scrollListener) {
        this.listView.setOnScrollListener(scrollListener);
    }

    /**
     * The loading state is read from the load icon's visibility, so it reflects whatever call last
     * set that visibility.
     */
    public final boolean isLoading() {
        return this.loadIcon.getVisibility() == VISIBLE;
    }

    /**
     * A null list is replaced by an empty one, and the adapter's data is marked invalidated so the
     * list drops its views. A non-null list goes straight to the adapter.
     */
    public final void setItems(ArrayList<VideoItem> videoItems) {
        if (videoItems != null) {
            this.adapter.setItems(videoItems);
        } else {
            this.adapter.setItems(new ArrayList<VideoItem>());
            this.adapter.notifyDataSetInvalidated();
        }
    }

    public final void focusList() {
        this.listView.requestFocus();
    }

    /**
     * Null or empty lists are ignored, so the adapter is not touched.
     */
    public final void appendItems(ArrayList<VideoItem> videoItems) {
        if ((videoItems != null) && (!videoItems.isEmpty()))
            this.adapter.appendItems(videoItems);
    }

    public final void setTags(ArrayList<TabInfo> tabs) {
        this.tabLayout.setTabs(tabs);
    }

    public final void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.listView.setOnItemClickListener(itemClickListener);
    }

    public final void focusFirstTab() {
        this.tabLayout.focusFirstTab();
    }

    public final void setTabSelectListener(WeiShiTabLayout.TabSelectListener listener) {
        this.tabLayout.setTabSelectListener(listener);
    }

    public final void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.listView.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Showing passes a null message to showLoading and makes the icon visible. Hiding only calls
     * hideLoading and sets no visibility itself.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            this.loadIcon.showLoading(null);
            this.loadIcon.setVisibility(VISIBLE);
        } else {
            this.loadIcon.hideLoading();
        }
    }

    public final int getItemCount() {
        return this.adapter.getCount();
    }

    public final void selectItem(int index) {
        this.listView.setSelection(index);
    }

    public final void setAdapterIndex(int index) {
        this.adapter.setSelectedIndex(index);
    }

    public final int getSelectedIndex() {
        return this.adapter.getSelectedIndex();
    }

    public final ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public final void updateItems(int start, int end) {
        this.adapter.updateItems(start, end);
    }

    public final void clearItems() {
        this.adapter.clear();
    }

    /**
     * Returns null for any position outside 0 to count-1. For example, with 5 items both -1 and 5
     * give null.
     */
    public final VideoItem getItemAt(int position) {
        int count = this.adapter.getCount();
        VideoItem item = null;
        if (position >= 0 && position < count)
            item = adapter.getItem(position);
        return item;
    }

    public final List<String> getTimeSlots(int start, int end,
            int mode) {
        return this.adapter.getTimeSlots(start, end, mode);
    }

    /**
     * Shows the failure string through the same showLoading call used for loading, without
     * changing the icon's visibility.
     */
    public final void showLoadFailed() {
        this.loadIcon.showLoading(this.getResources().getString(R.string.loading_program_failed));
    }
}
