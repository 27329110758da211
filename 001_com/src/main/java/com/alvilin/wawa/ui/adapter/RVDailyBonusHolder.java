/*
 * Binds one DailyBonus entry to a list row. The constructor looks up the row background, check
 * mark, center icon and the two text views once. bindData then fills both texts from the item and
 * restyles those views through setViewStatus, based on the item's state code. The Context is kept
 * only to read strings, colors and drawables while binding.
 */
package com.alvilin.wawa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.DailyBonus;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

public class RVDailyBonusHolder extends RVHolder<DailyBonus> {

  private Context mContext;
  private RelativeLayout rlMain;
  private ImageView mIvChecked;
  private ImageView mIvCenter;
  private TextView mTvStatus;
  private TextView mTvCount;

  public RVDailyBonusHolder(Context context, RelativeLayout layout, String nextFocusUp,
      boolean chooseStyle, boolean doubleClickStyle) {
    super(layout, nextFocusUp, chooseStyle, doubleClickStyle);

    mContext = context;
    rlMain = (RelativeLayout) layout.findViewById(R.id.daily_bonus_main);
    mIvChecked = (ImageView) layout.findViewById(R.id.daliy_bonus_list_image_status);
    mIvCenter = (ImageView) layout.findViewById(R.id.daliy_bonus_list_image);
    mTvStatus = (TextView) layout.findViewById(R.id.daliy_bonus_list_status);
    mTvCount = (TextView) layout.findViewById(R.id.daliy_bonus_list_count);

    initView(layout, nextFocusUp, chooseStyle, doubleClickStyle);
  }

  @Override
  public void bindData(DailyBonus data, int position) {
    // A null item changes nothing, so the row keeps whatever the holder showed before.
    if (data != null) {
      // Both texts come from localized templates, with the item's status text and bonus count
      // passed as the format arguments.
      mTvStatus.setText(String.format(mContext.getResources().getString(R.string.daily_bonus_item_status), data.getStatusText()));
      mTvCount.setText(String.format(mContext.getResources().getString(R.string.daily_bonus_item_bonus_count), data.getBonusCount()));
      setViewStatus(data.getState());
    }
  }

  /**
   * 0: 已完成
   * 1: 当前的
   * 2: 未开始
   */
  private void setViewStatus(int status) {
    // States 0 and 1 share the light background, the light count background and the gold icon, and
    // differ only in whether the check mark shows. State 2 switches all three to their dark or
    // gray versions and is the only case that sets a status text color. Any other value matches no
    // case and leaves every view as it was.
    switch (status) {
      case 0:
        rlMain.setBackgroundResource(R.drawable.wawa_daily_bonus_item_bg_light);
        mIvChecked.setVisibility(View.VISIBLE);
        mTvCount.setBackgroundResource(R.drawable.wawa_daily_bonus_item_count_bg_light);
        mIvCenter.setImageResource(R.drawable.wawa_icon_daily_bonus_gold);
        break;
      case 1:
        rlMain.setBackgroundResource(R.drawable.wawa_daily_bonus_item_bg_light);
        mIvChecked.setVisibility(View.GONE);
        mTvCount.setBackgroundResource(R.drawable.wawa_daily_bonus_item_count_bg_light);
        mIvCenter.setImageResource(R.drawable.wawa_icon_daily_bonus_gold);
        break;
      case 2:
        rlMain.setBackgroundResource(R.drawable.wawa_daily_bonus_item_bg_dark);
        mIvChecked.setVisibility(View.GONE);
        mTvCount.setBackgroundResource(R.drawable.wawa_daily_bonus_item_count_bg_dark);
        mIvCenter.setImageResource(R.drawable.wawa_icon_daily_bonus_gray);
        mTvStatus.setTextColor(mContext.getResources().getColor(R.color.color_gray_ad));
        break;
    }
  }

  @Override
  public void onItemSelect(View v) {

  }

  @Override
  public void onItemClick(View v) {
  }

  @Override
  public void destory() {

  }
}
