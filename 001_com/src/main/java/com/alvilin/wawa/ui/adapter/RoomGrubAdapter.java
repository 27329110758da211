package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.List;

/** The latest grabs in a room: who and when. */
public class RoomGrubAdapter extends RVAdapter<GrubItem> {

    public RoomGrubAdapter(Context context, List<GrubItem> data) {
        super(context, data);
    }

    @Override
    public RVHolder<GrubItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVRoomGrubHolder(mInflater.inflate(R.layout.wawa_item_room_grub, parent, false), null, false, false);
    }
}
