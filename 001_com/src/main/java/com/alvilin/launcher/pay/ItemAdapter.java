/*
 * Binds a list of Product cards into a focusable list, showing the price with a half-size ¥ sign
 * and a struck-through original price when the two differ. Each bind styles the card for its
 * current focus state and attaches a fresh ItemFocusChangeListener. That listener restyles and
 * scales cards as focus moves and writes currentAnimator and selectedItem back into this adapter.
 * findSelectedPosition then uses selectedItem to recover the last focused product's index after a
 * reload.
 */
package com.alvilin.launcher.pay;

import app.pay.Product;

import shared.util.text.helper.LogHelper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Last focus-in scale animation, set by ItemFocusChangeListener and cancelled in setItems.
     */
    AnimatorSet currentAnimator;
    ItemFocusListener itemFocusListener;
    List<Product> items;
    Context context;
    private LayoutInflater inflater;
    RecyclerView recyclerView;
    /**
     * Product of the most recently focused card, written by ItemFocusChangeListener.
     */
    Product selectedItem;

    public ItemAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemAdapter.ItemViewHolder viewHolder = (ItemAdapter.ItemViewHolder) holder;
        Product product = this.items.get(position);
        // Price and original price are compared below with equals on the values g.priceFromCents
        // returns.
        Object price = g.priceFromCents(product.getPrice());
        SpannableString ss = new SpannableString(LogHelper.concat("\u00a5", price));
        // Shrinks only the first character, the ¥ sign, to half size.
        ss.setSpan(new RelativeSizeSpan(0.5F), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.priceText.setText(ss);
        Object originalPrice = g.priceFromCents(product.getOriginPrice());
        viewHolder.originalPriceText.setText("\u00a5" + originalPrice);
        viewHolder.nameText.setText(product.getProductName());
        viewHolder.titleText.setText(product.getProductName());

        if (!TextUtils.isEmpty(product.getDescription())) {
            viewHolder.subtitleText.setText(product.getDescription());
        } else {
            viewHolder.subtitleText.setText("");
        }

        // When the prices match, the original price is hidden and the price is centred in the
        // card; otherwise it is centred only horizontally. The -1 passed to addRule is
        // RelativeLayout.TRUE.
        if (price.equals(originalPrice)) {
            viewHolder.originalPriceText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.priceText.getLayoutParams();
            if (lp != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            }
        } else {
            viewHolder.originalPriceText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.priceText.getLayoutParams();
            if (lp != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }
        }

        // Mirrors the styling in ItemFocusChangeListener so that a rebound or recycled card
        // matches its current focus state.
        if (viewHolder.itemView.hasFocus()) {
            viewHolder.background.setBackgroundResource(R.drawable.bg_vip_item_selected);
            viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.originalPriceText.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder.subtitleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            viewHolder.footer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.background.setBackgroundResource(R.drawable.bg_vip_item);
            viewHolder.priceText.setTextColor(this.context.getResources().getColor(R.color.version_state));
            viewHolder.originalPriceText.setTextColor(this.context.getResources().getColor(R.color.version_valid));
            viewHolder.subtitleText.setVisibility(View.GONE);
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.selectedIndicator.setVisibility(View.GONE);
            viewHolder.footer.setVisibility(View.GONE);
            Object obj = viewHolder.itemView.getTag();
            // Tag 1 marks a card left enlarged by a focus gain; a zero-length animation snaps its
            // scale back to 1.0.
            if (obj != null && (int) obj == 1) {
                animateScale(viewHolder.itemView, 1.08F, 1.0F, 1.08F, 1.0F, 0);
            }
        }

        if (TextUtils.isEmpty(product.getDiscount())) {
            viewHolder.tagText.setVisibility(View.GONE);
        } else {
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText(LogHelper.newBuilder("").append(product.getDiscount()).toString());
        }

        viewHolder.itemView.clearAnimation();
        // Replaced on every bind so that the listener refers to this holder and reads its current
        // adapter position.
        viewHolder.itemView.setOnFocusChangeListener(new ItemFocusChangeListener(this, holder, viewHolder));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_vip, null));
        TextPaint paint = viewHolder.originalPriceText.getPaint();
        // Set once per holder, because the holder's views are reused across binds.
        paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return viewHolder;
    }

    public void setItems(List<Product> list) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Cancels the running focus animation before the old items are dropped.
        this.items = list;
    }

    /**
     * Matches by product type instead of identity, so a freshly loaded list still finds the last
     * focused product; it returns 0 when nothing is selected or nothing matches.
     */
    public int findSelectedPosition() {
        if (selectedItem != null && this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                Product product = this.items.get(i);
                if (product != null && !TextUtils.isEmpty(product.getProductType()) && this.selectedItem.getProductType().equals(product.getProductType())) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Starts a scale animation on the view and returns the running animator set.
     */
    public AnimatorSet animateScale(View view, float scaleXFrom, float scaleXTo, float scaleYFrom, float scaleYTo, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{scaleXFrom, scaleXTo});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{scaleYFrom, scaleYTo});
        // A duration of 0 jumps straight to the end values.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
        return animatorSet;
    }

    public void setOnItemFocusListener(ItemFocusListener listener) {
        this.itemFocusListener = listener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        View background;
        TextView priceText;
        TextView originalPriceText;
        TextView nameText;
        TextView titleText;
        TextView subtitleText;
        View selectedIndicator;
        private TextView tagText;
        View footer;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.bg);
            priceText = (TextView) itemView.findViewById(R.id.price);
            originalPriceText = (TextView) itemView.findViewById(R.id.original_price);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            nameText = (TextView) itemView.findViewById(R.id.name);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
            tagText = (TextView) itemView.findViewById(R.id.tag);
            footer = itemView.findViewById(R.id.footer);
        }
    }

    /**
     * Called with the product whenever a card gains focus.
     */
    public interface ItemFocusListener {
        void onItemFocus(Product product);
    }
}
