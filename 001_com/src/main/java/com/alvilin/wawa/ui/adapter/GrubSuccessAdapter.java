package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.List;

/** The player's prizes and their delivery. */
public class GrubSuccessAdapter extends RVAdapter<GrubItem> {

    public GrubSuccessAdapter(Context context, List<GrubItem> data) {
        super(context, data);
    }

    @Override
    public RVHolder<GrubItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVGrubSuccessHolder(mRequestManager, mOptions,
                mInflater.inflate(R.layout.wawa_item_history_grub, parent, false), null, false, false);
    }
}
