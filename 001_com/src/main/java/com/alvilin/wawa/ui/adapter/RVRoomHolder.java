/*
 * Binds a RoomBean to a room tile and forwards focus and click events. The constructor stores the
 * listener, the Glide manager and the request options, and finds the name, status, price and image
 * views. bindData fills the name and price and loads the image. onItemSelect and onItemClick hand
 * the holder's adapter position to RoomAdapter.ItemListener, which must resolve the item from that
 * position itself.
 */
package com.alvilin.wawa.ui.adapter;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

public class RVRoomHolder extends RVHolder<RoomBean> {

  /**
   * Can be null; both event methods check it before calling, so a holder without a listener
   * ignores focus and clicks.
   */
  private RoomAdapter.ItemListener listener;
  private RequestManager mRequestManager;
  protected RequestOptions options;
  TextView mMachineName;
  ImageView mStatus;
  TextView mPrice;
  ImageView mImage;

  public RVRoomHolder(RoomAdapter.ItemListener listener, RequestManager mRequestManager, RequestOptions options, RelativeLayout layout,
                      String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
    super(layout, nextFocusUp, chooseStyle, doubleClickStyle);
    this.mRequestManager = mRequestManager;
    this.options = options;
    mMachineName = (TextView) layout.findViewById(R.id.main_item_doll_name_tv);
    mStatus = (ImageView) layout.findViewById(R.id.main_item_game_status_img);
    mPrice = (TextView) layout.findViewById(R.id.main_item_cost_price_tv);
    mImage = (ImageView) layout.findViewById(R.id.main_item_doll_img);
    this.listener = listener;
    initView(layout, nextFocusUp, chooseStyle, doubleClickStyle);
  }

  @Override
  public void bindData(RoomBean itemText, int position) {
    // A null bean leaves the name, price and image from the previous binding untouched.
    if (itemText != null) {
      mMachineName.setText(itemText.getName());
      mPrice.setText(itemText.getPrice());
      // The listener returns false for both success and failure, so Glide still applies its usual
      // result handling to mImage.
      mRequestManager.load(itemText.getImageUrl())
          .apply(options)
          .listener(new RequestListener<Drawable>() {

            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
              return false;
            }

            @Override
            public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
              return false;
            }
          }).into(mImage);
    }
  }

  @Override
  public void onItemSelect(View v) {
    // Passes only the adapter position, not the RoomBean, to the selection callback.
    if (listener != null)
      listener.onItemSelectListener(getAdapterPosition());
  }

  @Override
  public void onItemClick(View v) {
    // Like selection, a click reports the current adapter position to the listener.
    if (listener != null)
      listener.onItemClickListener(getAdapterPosition());
  }

  @Override
  public void destory() {

  }
}
