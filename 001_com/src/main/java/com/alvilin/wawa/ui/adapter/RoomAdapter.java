package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.List;
import java.util.Map;

/** The rooms of the list; each room's status icon is the one the screen keeps for its id. */
public class RoomAdapter extends RVAdapter<RoomBean> {

    public interface ItemListener {
        void onItemClickListener(int position);

        void onItemSelectListener(int position);
    }

    public interface OnItemListener extends ItemListener {
    }

    private final Map<String, ImageView> mStatusViews;
    private final ItemListener mListener;

    public RoomAdapter(Context context, List<RoomBean> data, Map<String, ImageView> statusViews, OnItemListener listener) {
        super(context, data);
        mStatusViews = statusViews;
        mListener = listener;
    }

    @Override
    public RVHolder<RoomBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.wawa_item_room, parent, false);
        return new RVRoomHolder(mListener, mRequestManager, mOptions, layout, null, false, false);
    }

    @Override
    public void onBindViewHolder(RVHolder<RoomBean> holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView status = mStatusViews.get(getItem(position).getRoomId());
        RelativeLayout layout = (RelativeLayout) holder.itemView;
        if (status != null && status.getParent() != layout) {
            if (status.getParent() != null) {
                ((ViewGroup) status.getParent()).removeView(status);
            }
            layout.addView(status);
        }
    }
}
