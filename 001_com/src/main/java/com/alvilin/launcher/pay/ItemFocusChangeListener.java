/*
 * Restyles a card when it gains or loses focus, matching the focused and unfocused looks set in
 * ItemAdapter.onBindViewHolder. On gain it tells the adapter's ItemFocusListener, raises the card,
 * scales it to 1.08 over 150 ms and records it as the adapter's currentAnimator and selectedItem.
 * On loss it lowers the card and scales it back to 1.0. The holder and itemHolder fields are the
 * same object, passed once untyped and once cast.
 */
package com.alvilin.launcher.pay;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvilin.launcher.R;

class ItemFocusChangeListener implements View.OnFocusChangeListener {
    final ItemAdapter adapter;
    final RecyclerView.ViewHolder holder;
    final ItemAdapter.ItemViewHolder itemHolder;

    ItemFocusChangeListener(ItemAdapter adapter2, RecyclerView.ViewHolder holder2, ItemAdapter.ItemViewHolder itemHolder2) {
        adapter = adapter2;
        holder = holder2;
        itemHolder = itemHolder2;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int position = holder.getAdapterPosition();
        // Skips holders no longer bound to a valid item, for example with NO_POSITION (-1) or
        // after the list shrank.
        if (position >= 0 && position < adapter.getItemCount()) {
            if (hasFocus) {
                itemHolder.background.setBackgroundResource(R.drawable.bg_vip_item_selected);
                itemHolder.priceText.setTextColor(adapter.context.getResources().getColor(R.color.white));
                itemHolder.originalPriceText.setTextColor(adapter.context.getResources().getColor(R.color.white));
                itemHolder.subtitleText.setVisibility(View.VISIBLE);
                itemHolder.titleText.setVisibility(View.VISIBLE);
                itemHolder.nameText.setVisibility(View.GONE);
                itemHolder.selectedIndicator.setVisibility(View.VISIBLE);
                itemHolder.footer.setVisibility(View.VISIBLE);
                if (adapter.itemFocusListener != null) {
                    adapter.itemFocusListener.onItemFocus(adapter.items.get(position));
                }
                // The holder is looked up again from the list, and the raise, the scale and
                // selectedItem are applied only when it is laid out.
                ItemAdapter.ItemViewHolder viewHolder = (ItemAdapter.ItemViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(holder.getAdapterPosition());
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.bringToFront();
                    if (Build.VERSION.SDK_INT >= 21) {
                        viewHolder.itemView.setElevation(1000.0F);
                        viewHolder.itemView.setZ(1000.0F);
                    }

                    adapter.currentAnimator = adapter.animateScale(viewHolder.itemView, 1.0F, 1.08F, 1.0F, 1.08F, 150);
                    // Tag 1 tells onBindViewHolder that this card was enlarged, so a later
                    // unfocused rebind can reset its scale.
                    viewHolder.itemView.setTag(1);
                    adapter.selectedItem = adapter.items.get(position);
                }
            } else {
                itemHolder.background.setBackgroundResource(R.drawable.bg_vip_item);
                itemHolder.priceText.setTextColor(adapter.context.getResources().getColor(R.color.version_state));
                itemHolder.originalPriceText.setTextColor(adapter.context.getResources().getColor(R.color.version_valid));
                itemHolder.subtitleText.setVisibility(View.GONE);
                itemHolder.titleText.setVisibility(View.GONE);
                itemHolder.nameText.setVisibility(View.VISIBLE);
                itemHolder.selectedIndicator.setVisibility(View.GONE);
                itemHolder.footer.setVisibility(View.GONE);
                ItemAdapter.ItemViewHolder viewHolder = (ItemAdapter.ItemViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(itemHolder.getAdapterPosition());
                if (viewHolder != null && viewHolder.itemView != null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Z drops to 1 rather than 0, still far below the 1000 a focused card
                        // gets.
                        viewHolder.itemView.setElevation(1.0F);
                        viewHolder.itemView.setZ(1.0F);
                    }

                    adapter.animateScale(viewHolder.itemView, 1.08F, 1.0F, 1.08F, 1.0F, 150);
                    // Tag 0 marks the card as back at normal scale.
                    viewHolder.itemView.setTag(0);
                }
            }

        }
    }
}
