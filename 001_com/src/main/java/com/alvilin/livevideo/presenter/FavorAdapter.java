/*
 * RecyclerView adapter showing bookmark entries, each a DataHelper.DataWrapper, in
 * MyFavorBaseItemView rows inflated from item_layout_newfavor. Binding passes the wrapper and the
 * base adapter's config to the item view, and recycling lets the view release its content. Each
 * holder forwards clicks and focus gains, with its adapter position, to the shared itemListener,
 * and switches the view between its focus and normal looks.
 */
package com.alvilin.livevideo.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.livevideo.widget.MyFavorBaseItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseCategoryAdapter;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseViewHolder;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;

public class FavorAdapter extends TvDataAdapter {

    private Context mContext;

    public FavorAdapter(Context context, ImageLoadManager imageManager) {
        super(context, imageManager);
        mContext = context;
    }

    @Override
    protected Object getItem(int position) {
        // Null when the base list is unset; otherwise position must lie within the list.
        return getItems() != null ? getItems().get(position) : null;
    }

    @Override
    protected String getTitle(Object item) {
        String title = null;
        // Items must be DataWrapper or this cast throws; a null item gives a null title.
        DataHelper.DataWrapper wrapper = (DataHelper.DataWrapper) item;
        if (wrapper != null) {
            title = wrapper.getBookmark().name;
        }
        return title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_newfavor, parent, false);
        return new ViewHolderFavor(view);
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, int position) {
        MyFavorBaseItemView itemView = (MyFavorBaseItemView) holder.itemView;
        // Reads getItems() directly, so the list must be set whenever binding happens.
        itemView.updateData((DataHelper.DataWrapper)getItems().get(position), config);
    }

    @Override
    protected void onItemRecycled(BaseViewHolder holder) {
        MyFavorBaseItemView itemView = (MyFavorBaseItemView) holder.itemView;
        itemView.viewRecycler();
    }

    public class ViewHolderFavor extends BaseViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public ViewHolderFavor(View itemView) {
            super(itemView);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at event time, so a listener set after the holder was created is still used;
            // with none set, the click only does nothing.
            BaseCategoryAdapter.ItemEventListener listener = FavorAdapter.this.itemListener;
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while adapter updates are
                // pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gains reach the listener; losing focus just restores the normal look.
            if (hasFocus) {
                BaseCategoryAdapter.ItemEventListener listener = FavorAdapter.this.itemListener;
                if (listener != null) {
                    listener.onItemFocus(v, getAdapterPosition());
                }
                ((MyFavorBaseItemView)itemView).onFocusShow();
            } else {
                ((MyFavorBaseItemView)itemView).onNormalShow();
            }
        }
    }
}
