package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.DailyBonus;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.util.List;

/** The days of the check-in calendar. */
public class BonusAdapter extends RVAdapter<DailyBonus> {

    public BonusAdapter(Context context, List<DailyBonus> data) {
        super(context, data);
    }

    @Override
    public RVHolder<DailyBonus> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVDailyBonusHolder(mContext,
                (RelativeLayout) mInflater.inflate(R.layout.wawa_item_daily_bonus, parent, false), null, false, false);
    }
}
