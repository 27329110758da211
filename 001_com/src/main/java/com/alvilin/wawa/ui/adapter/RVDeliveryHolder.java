/*
 * Shows one delivery record in a list item. The constructor looks up the status text, order id
 * text, doll image and two row layouts once. `bindData` picks the status label and which of the
 * two layouts is visible from the record's status code. It then loads the record's image into the
 * item through the shared Glide request manager, using the options passed in. The click, select
 * and destory hooks do nothing, apart from a console print on click.
 */
package com.alvilin.wawa.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.DeliveryItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

public class RVDeliveryHolder extends RVHolder<DeliveryItem> {

    /**
     * Request options from the caller, applied to every image load in `bindData`.
     */
    protected com.bumptech.glide.request.RequestOptions options;
    private LinearLayout mLLQueue;
    private LinearLayout mLLReceiving;
    private ImageView mIvDollImg;
    private TextView mTvStatus;
    private TextView mTvOrderId;
    private TextView title;
    private RequestManager mRequestManager;

    /**
     * Keeps the caller's request manager and options, and resolves each child view once so that
     * `bindData` can reuse them on every bind without searching the layout again.
     */
    public RVDeliveryHolder(RequestManager requestManager, com.bumptech.glide.request.RequestOptions options, View itemView, String pageName, boolean canSelectToDelete, boolean canSelectFavor) {
        super(itemView, pageName, canSelectToDelete, canSelectFavor);

        mRequestManager = requestManager;
        this.options = options;
        mLLQueue = (LinearLayout) itemView.findViewById(R.id.history_delivery_item_ll_queue);
        mLLReceiving = (LinearLayout) itemView.findViewById(R.id.history_delivery_item_ll_receiving);
        mIvDollImg = (ImageView) itemView.findViewById(R.id.history_delivery_item_doll_img);
        mTvStatus = (TextView) itemView.findViewById(R.id.history_delivery_item_order_status);
        mTvOrderId = (TextView) itemView.findViewById(R.id.history_delivery_item_order_id);
    }


    @Override
    public void onItemClick(View view) {
        System.out.println("click item");

    }

    @Override
    public void onItemSelect(View view) {

    }

    @Override
    public void destory() {
    }

    /**
     * bind view with data
     *
     * @param item
     * @param position
     */
    @Override
    public void bindData(DeliveryItem item, int position) {

        if (item != null) {
            // Status codes are compared as strings. "1" shows only the queue layout. "2" and "3"
            // show only the receiving layout plus the order id. Any other code shows a fixed
            // unknown-status label and hides both layouts.
            if (item.getStatus().equals("1")) {
                //queueing
                mTvStatus.setText("待发货");
                mLLQueue.setVisibility(View.VISIBLE);
                mLLReceiving.setVisibility(View.GONE);
            } else if (item.getStatus().equals("2")) {
                // Example: status "2" with an empty order id sets the order id view to "", hides
                // `mLLQueue` and shows `mLLReceiving`.
                mTvStatus.setText("待收货");
                // The order id is written only when non-empty. Otherwise the text view is
                // cleared.
                if (!TextUtils.isEmpty(item.getOrderId())) {
                    mTvOrderId.setText(item.getOrderId());
                } else {
                    mTvOrderId.setText("");
                }
                //shipped, awaiting receipt
                mLLQueue.setVisibility(View.GONE);
                mLLReceiving.setVisibility(View.VISIBLE);
            } else if (item.getStatus().equals("3")) {
                mTvStatus.setText("已送达");
                // Status "3" differs from "2" only in its label. It writes or clears the order id
                // the same way and shows the same layout.
                if (!TextUtils.isEmpty(item.getOrderId())) {
                    mTvOrderId.setText(item.getOrderId());
                } else {
                    mTvOrderId.setText("");
                }
                //goods delivered
                mLLQueue.setVisibility(View.GONE);
                mLLReceiving.setVisibility(View.VISIBLE);
            }
            else {
                mTvStatus.setText("未知状态");
                mLLQueue.setVisibility(View.GONE);
                mLLReceiving.setVisibility(View.GONE);
            }
            // The image load runs for every non-null item, whatever its status, so each bind
            // replaces the image left by the previous record.
            mRequestManager.load(item.getImageUrl()).apply(options)
                    .listener(new com.bumptech.glide.request.RequestListener() {
                        @Override
                        public final boolean a(Object model) {
                            return false;
                        }

                        @Override
                        public final boolean a(GlideException e) {
                            return false;
                        }
                    })
                    .into(mIvDollImg);
        }
    }
}
