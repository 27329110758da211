package com.alvilin.livevideo.adapter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.entity.livevideo.VoucherHistoryItem;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.TvodHistoryItem;

/**
 * The purchase-history grid: a record becomes a TvodHistoryItem card that opens its programme
 * when clicked; the grid's title row and its empty header become plain text rows.
 */
public class VoucherHistoryPresenter extends Presenter {
    private final ImageLoadManager imageLoad;
    private final View.OnClickListener clickListener;

    public VoucherHistoryPresenter(ImageLoadManager imageLoad, View.OnClickListener clickListener) {
        this.imageLoad = imageLoad;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvod_history_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TvodHistoryItem card = (TvodHistoryItem) viewHolder.view;
        boolean record = item instanceof VoucherHistoryItem;
        card.setFocusable(record);
        card.findViewById(R.id.tvod_record).setVisibility(record ? View.VISIBLE : View.GONE);
        TextView title = (TextView) card.findViewById(R.id.tvod_row_title);
        title.setVisibility(record ? View.GONE : View.VISIBLE);
        if (record) {
            card.setData((VoucherHistoryItem) item, imageLoad);
        } else {
            title.setText(String.valueOf(item));
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((TvodHistoryItem) viewHolder.view).recycleView();
    }
}
