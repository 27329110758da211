/*
 * Drives a vertical TV grid of programs. The constructor scales the spacing values, installs the
 * spacing decoration, layout manager and a ReplaceProgramAdapter, and registers itself as the
 * adapter's item and select listener. Clicks, selections and select callbacks become calls on one
 * ProgramActionListener: open a program, load more starting at the current item count, or report
 * the visible range. Data goes in through setProgramData and addPrograms and is read back through
 * getPrograms, and release detaches the listener so later callbacks do nothing.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseListAdapter;
import com.alvilin.livevideo.widget.tvrecyclerview.GlideListAdapter;
import com.alvilin.livevideo.widget.tvrecyclerview.TvGridLayoutManager;
import com.alvilin.livevideo.widget.tvrecyclerview.TvRecyclerView;
import com.alvilin.ui.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public final class ProgramContent implements GlideListAdapter.OnSelectListener,
        BaseListAdapter.OnItemListener {
    
    private static final String TAG = "ProgramContent";
    private Context context;
    private TvRecyclerView recyclerView;
    private int topSpacing;
    private int bottomSpacing;
    private int lastRowSpacing;
    private List<VideoInfo> programs = new ArrayList<VideoInfo>();
    private ReplaceProgramAdapter adapter;
    private ProgramActionListener listener;
    
    /**
     * Last range passed to onScrollCollect; -1 means nothing has been reported since construction
     * or since the last reset.
     */
    private int reportedFirstPosition = -1;
    private int reportedVisibleCount = -1;
    
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    private int visibleCount = -1;

    public interface ProgramActionListener {
        public void onItemViewClick(VideoInfo program, int index);
        public void onRecommendViewClick(VideoInfo recommendVideo, int index);
        public void onLoadMore(int start);
        public void onScrollCollect(int firstVisiblePosition, int visibleCount);
    }
    
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        
        private int defaultOffset = 5;
        private boolean enabled;
        
        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.enabled =false;
        }

        /**
         * Chooses offsets by adapter position. With a recommend section, positions 0 to 2 get no
         * offset, 3 to 7 get topSpacing above and bottomSpacing below, and the rest get spacing
         * above. Without one, positions 0 to 4 get lastRowSpacing below and the rest get spacing
         * above. The cast requires the grid's adapter to be a ReplaceProgramAdapter.
         */
        @Override
        public void a(Rect outRect, View view, RecyclerView parent) {
            int childPosition = parent.getChildAdapterPosition(view);
            ReplaceProgramAdapter adapter =(ReplaceProgramAdapter)parent.getAdapter();
            if(adapter.hasRecommend()){
                if(childPosition == 0 || childPosition == 1 || childPosition ==2){
                    // the first three items keep no offset
                }else if(childPosition == 3 || childPosition == 4 || childPosition ==5 || childPosition ==6 || childPosition == 7){
                    outRect.top = topSpacing;
                    outRect.bottom = bottomSpacing;
                }else{
                    outRect.top = spacing;
                }
            }else{
                if(childPosition == 0 || childPosition == 1 || childPosition ==2 || childPosition ==3 || childPosition ==4 ){
                    outRect.bottom = lastRowSpacing;
                }else{
                    outRect.top = spacing;
                }
            }
        }
    }
    
    public ProgramContent(Context context, TvRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        float horizontalSpacing = context.getResources().getDimension(R.dimen.lpl_grid_horizontal_spacing);
        float verticalSpacing =  context.getResources().getDimension(R.dimen.lpl_grid_vertical_spacing);
        // The resource dimensions are scaled to the screen in the same way as the fixed values
        // below, so all offsets share one scale.
        verticalSpacing = ViewScaler.scaleHeight((int)verticalSpacing);
        horizontalSpacing = ViewScaler.scaleWidth((int)horizontalSpacing);
        topSpacing = ViewScaler.scaleHeight(13);
        bottomSpacing = ViewScaler.scaleHeight(22);
        lastRowSpacing = ViewScaler.scaleHeight(19);
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int)verticalSpacing));
        recyclerView.setFocusable(false);
        recyclerView.setKeyEventHandler(false, true, true, true);
        TvGridLayoutManager layoutManager = new TvGridLayoutManager(context, 15);
        layoutManager.setOrientation(TvGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSelectedItemAtCentered(true);
        recyclerView.setHandlerFocusIn(true);
        recyclerView.setHandlerFocusPosition(true);
        
        adapter = new ReplaceProgramAdapter(context, layoutManager, programs);
        adapter.setOnItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(adapter.getOnScrollListener());
        // Assigning onSelectListener registers onSelect with the adapter, while setOnItemListener
        // above registers onItemClick and onItemSelected.
        adapter.onSelectListener =this;
    }

    @Override
    public void onItemClick(View itemView, int index) {
        Log.i(TAG,"-------------clicked---------------");
        // The item is looked up by the clicked index, and a null item or a missing listener makes
        // the click a no-op.
        final VideoInfo video = (VideoInfo)adapter.getItems().get(index);
        if(video == null || listener == null) {
            return;
        }
        // view type 1 marks a recommended program
        if(adapter.getItemViewType(index) == 1) {
            listener.onRecommendViewClick(video, index);
        } else {
            listener.onItemViewClick(video, index);
        }
    }

    @Override
    public void onItemSelected(int position) {
        Log.i(TAG,"position-->"+position + "--total--"+adapter.getItemCount()+"--listener--"+(this.listener !=null));
        // Loads more once the selection enters the last 20 items. With 100 items, position 81
        // calls onLoadMore(100) and position 80 does nothing. The start passed is the current
        // count, so the requested page begins right after the last loaded item.
        if(position > adapter.getItemCount() - 20 && listener != null) {
            listener.onLoadMore(adapter.getItemCount());
        }
    }

    @Override
    public void onSelect(int firstVisiblePosition) {
        final int loadCount = 20;
        // Covers a list short enough to be seen from the top. With first visible 0 and 30 items, a
        // last visible position of 9 or more (30 - 20 - 1) requests more from 30.
        if(firstVisiblePosition == 0 && recyclerView.getLastVisiblePosition() >= adapter.getItemCount() - loadCount -1){
            if (listener != null) {
                listener.onLoadMore(adapter.getItemCount());
            }
        }
        
        this.firstVisiblePosition = this.recyclerView.getFirstVisiblePosition();
        this.lastVisiblePosition = recyclerView.getLastVisiblePosition();
        // The range is inclusive, so first 5 and last 19 give a count of 15.
        this.visibleCount = this.lastVisiblePosition -this.firstVisiblePosition +1;
        // Reports only when the start or size of the visible range changes, so repeated select
        // callbacks on the same range send a single onScrollCollect.
        if(reportedFirstPosition != this.firstVisiblePosition || reportedVisibleCount!= this.visibleCount){
            this.reportedFirstPosition = this.firstVisiblePosition;
            this.reportedVisibleCount = this.visibleCount;
            LogUtil.logVerboseInDebug(TAG, "send pre collectPVEvent for scroll:"+this.firstVisiblePosition+","+this.lastVisiblePosition+","+this.visibleCount);
            if(listener != null){
                listener.onScrollCollect(this.firstVisiblePosition,this.visibleCount);
            }
        }
    }
    
    /**
     * Makes the next onSelect report the visible range even if it has not changed.
     */
    public void resetReportedRange(){
        reportedFirstPosition = reportedVisibleCount = -1;
    }
    
    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    public void setProgramData(EpisodeList<VideoInfo> programColl) {
        adapter.setData(programColl);
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        adapter.clearItems();
    }
    
    public int getItemCount() {
        return adapter.getItemCount();
    }

    public void addPrograms(List<VideoInfo> dataList) {
        adapter.addRecommendItems(dataList);
    }
    
    public void bindRecyclerView() {
        adapter.refreshImages(recyclerView);
    }
    
    /**
     * Copies up to count items starting at start, stopping at the adapter's item count. With 100
     * items, start 95 and count 10 return positions 95 to 99, and a start at or past the count
     * gives an empty list.
     */
    public List<VideoInfo> getPrograms(int start, int count) {
        ReplaceProgramAdapter programAdapter = adapter;
        LogUtil.d("ReplaceProgramAdapter", "getPrograms");
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        int total = programAdapter.getItemCount();
        int end = start + count;
        for (; start < end && start < total; start++) {
            list.add(programAdapter.programs.get(start));
        }
        return list;
    }
    
    public int getFirstVisiblePosition(){
        return this.recyclerView.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition(){
        return this.recyclerView.getLastVisiblePosition();
    }
    
    /**
     * Dropping the listener turns later clicks, selections and scroll reports into no-ops, and the
     * reset makes a later session report its first range again.
     */
    public void release(){
        this.listener = null;
        this.resetReportedRange();
    }
    

}
