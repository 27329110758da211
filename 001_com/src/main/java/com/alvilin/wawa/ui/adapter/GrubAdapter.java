package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.List;

/** All the player's grabs, caught or not. */
public class GrubAdapter extends RVAdapter<GrubItem> {

    public GrubAdapter(Context context, List<GrubItem> data) {
        super(context, data);
    }

    @Override
    public RVHolder<GrubItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVGrubHolder(mRequestManager, mOptions,
                mInflater.inflate(R.layout.wawa_item_history_grub, parent, false), null, false, false);
    }
}
