package com.alvilin.livevideo.adapter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.entity.livevideo.VoucherItem;
import com.alvilin.livevideo.R;

/**
 * A voucher card of the VIP account screen: its title and subtitle; a voucher that cannot be used
 * is dimmed. A click goes to the screen's listener, which finds the card by its position.
 */
public class VoucherPresenter extends Presenter {
    private final View.OnClickListener clickListener;

    public VoucherPresenter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_voucher_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        VoucherItem voucher = (VoucherItem) item;
        ((TextView) viewHolder.view.findViewById(R.id.voucher_title)).setText(voucher.getTitle());
        ((TextView) viewHolder.view.findViewById(R.id.voucher_subtitle)).setText(voucher.getSubtitle());
        viewHolder.view.setAlpha(voucher.isUsable() ? 1f : 0.5f);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
