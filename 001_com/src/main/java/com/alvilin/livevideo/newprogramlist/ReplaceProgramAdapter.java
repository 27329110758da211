/*
 * TvDataAdapter over Video items for a program grid. Items with a nonzero rank are head entries
 * that use view type 1 and a larger layout; other items use the regular layout. prependItems
 * inserts one batch of head videos and marks them with rank 1. clearItems empties the list and
 * lets heads be added again. The constructor also installs a span-size lookup on the grid.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.ProgramItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseViewHolder;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReplaceProgramAdapter extends TvDataAdapter {

    private Context context;

    /**
     * Set once a head batch has been prepended; it blocks further prepends until clearItems or a
     * null or empty batch resets it.
     */
    private boolean headAdded;

    /**
     * Installs a ProgramSpanSizeLookup built on this adapter, so that lookup decides the grid's
     * span sizes.
     */
    public ReplaceProgramAdapter(Context context, GridLayoutManager mainGridLayoutManager, List<Video> data, ImageLoadManager imageLoadManager) {
        super(context, data, imageLoadManager);
        this.context = context;

        // 设置spanSize
        mainGridLayoutManager.setSpanSizeLookup(new ProgramSpanSizeLookup(this));

    }

    @Override
    protected void onBindItem(BaseViewHolder holder, int position) {
        View view = holder.itemView;
        // Binds only ProgramItemView roots and passes the base adapter's config field along.
        if (view instanceof ProgramItemView) {
            ((ProgramItemView) view).updateData((Video) getData().get(position), config);
        }
    }

    @Override
    protected String getTitle(Object data) {
        Video video = (Video) data;
        // The poster field serves as the title; a null item yields null.
        return video != null ? video.poster : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Any nonzero rank marks a head item; prependItems sets the rank to 1.
        final boolean isHead = ((Video) getData().get(position)).rank == 0 ? false : true;
        if (isHead) {
            return 1;// 头部的viewType为1
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderProgram viewHolderProgram;
        if (viewType == 1) {
            //加载大图
            View view = LayoutInflater.from(context).inflate(R.layout.program_replace_head_item, parent, false);
            viewHolderProgram = new ViewHolderProgram(view);
        } else if (viewType == 0) {//加载小图
            View view = LayoutInflater.from(context).inflate(getPlaceholderLayoutId(), parent, false);
            viewHolderProgram = new ViewHolderProgram(view);
        } else {//其他也直接处理为一般小图
            View view = LayoutInflater.from(context).inflate(getPlaceholderLayoutId(), parent, false);
            viewHolderProgram = new ViewHolderProgram(view);
        }
        return viewHolderProgram;
    }

    private int getPlaceholderLayoutId() {

        return R.layout.program_replace_item;
    }

    @Override
    protected void onItemRecycled(BaseViewHolder holder) {
        ((ProgramItemView) holder.itemView).viewRecycler();
    }

    /**
     * Holder for both head and regular items; it forwards clicks and gained focus, with the
     * adapter position, to the base adapter's itemListener.
     */
    public class ViewHolderProgram extends BaseViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public ViewHolderProgram(View itemView) {
            super(itemView);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) itemListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus notifies the listener and switches the view to its focused look;
            // losing focus only restores the normal look.
            if (hasFocus) {
                if (itemListener != null) itemListener.onItemFocus(v, getAdapterPosition());
                ((ProgramItemView) itemView).onFocusShow();
            } else {
                ((ProgramItemView) itemView).onNormalShow();
            }
        }
    }

    /**
     * 添加头部节目
     *
     * @param items 需要添加的节目数据
     */
    public void prependItems(List<Video> items) {
        // A null or empty batch resets headAdded, so a later non-empty batch will still be
        // inserted.
        if (items == null) {
            headAdded = false;
            return;
        }
        if (items.size() == 0) {
            headAdded = false;
            return;
        }
        // A second batch is ignored while heads are present.
        if (headAdded) {
            return;
        }
        headAdded = true;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            // Marks each prepended video as a head by setting its rank, which changes the caller's
            // objects too.
            items.get(index).rank = 1;
        }
        // Inserts at index 0 and keeps the batch order ahead of the existing items; for example,
        // heads [a, b] with data [x] give [a, b, x].
        getData().addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * 获取从start起，数量为count的节目
     */
    public List<Video> getItems(int start, int count) {
        List<Video> items = new ArrayList<Video>();
        int totalCount = getItemCount();
        // Stops at start + count or at the item count, whichever comes first; for example, start 8
        // and count 5 with 10 items returns items 8 and 9.
        for (int index = start, max = start + count; index < max && index < totalCount; index++) {
            items.add((Video) getData().get(index));
        }
        return items;
    }

    public void clearItems() {
        if (getData() != null) {
            getData().clear();
            notifyDataSetChanged();
        }
        // Reset even when the data list is null, so a later prepend can run.
        headAdded =false;
    }

    @Override
    protected Object getItem(int position) {
        // A null data list yields null; the position is not range-checked here.
        return getData() != null ? getData().get(position) : null;
    }
}
