/*
 * Binds a GrubItem to a compact row showing a user name and a time.
 */
package com.alvilin.wawa.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.util.TimeUtil;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

public class RVRoomGrubHolder extends RVHolder<GrubItem> {

  private TextView mTvName;
  private TextView mTvTime;

  public RVRoomGrubHolder(View layout, String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
    super(layout, nextFocusUp, chooseStyle, doubleClickStyle);

    mTvName = (TextView)layout.findViewById(R.id.room_item_grub_user_name);
    mTvTime = (TextView)layout.findViewById(R.id.room_item_grub_time);
  }

  @Override
  public void bindData(GrubItem data, int position) {
    if (data != null) {
      // A null or empty name leaves the previous text in place. Otherwise a comma is appended, so
      // "abc" shows as "abc,".
      if (!TextUtils.isEmpty(data.getUserName())) {
        mTvName.setText(data.getUserName()+",");
      }

      // TimeUtil.formatTime runs twice on the same input, and the text is set only when the first
      // result is non-empty.
      if (!TextUtils.isEmpty(TimeUtil.formatTime(data.getTime()))) {
        mTvTime.setText(TimeUtil.formatTime(data.getTime()));
      }
    }
  }

  @Override
  public void onItemSelect(View v) {

  }

  @Override
  public void onItemClick(View v) {
    System.out.println("click item");
  }

  @Override
  public void destory() {

  }
}
