package com.alvilin.worldcup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import app.display.scale.ScaleUtils;
import com.alvilin.livevideo.R;
import com.alvilin.worldcup.model.WorldCupGroup;

/**
 * One group: a title and its videos laid out in rows of columnCount.
 */
public class WorldCupVideoItemContainerView extends ScaleLayoutParamsLinearLayout
{
  private LinearLayout contentLayout;
  private ImageLoader imageLoader;
  private int itemHeight;
  private int itemMargin;
  private int itemWidth;
  private TextView titleView;
  private int defaultPadding;
  private int titleMarginLeft;
  private static int columnCount = 5;

  public WorldCupVideoItemContainerView(Context paramContext)
  {
    super(paramContext);
  }

  public WorldCupVideoItemContainerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public WorldCupVideoItemContainerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  // lays the group's videos out in rows of columnCount items
  public final void bindGroup(WorldCupGroup paramWorldCupGroup)
  {
    if (paramWorldCupGroup != null)
    {
      this.titleView.setText(paramWorldCupGroup.title);
      int i = paramWorldCupGroup.videos.size();
      WorldCupLinearView localWorldCupLinearView = null;
      // j is 1 only for the first row; k is the column within the current row, from 1 to
      // columnCount; n marks the first column.
      int j = 1;
      int k = 0;
      for (int m = 0; m < i; m++)
      {
        k++;
        int n = 0;
        // Past the last column a new row starts. With 12 videos and 5 columns the rows hold 5, 5
        // and 2.
        if (k > columnCount)
        {
          k = 1;
          j = 0;
          localWorldCupLinearView = null;
        }
        if (k == 1)
          n = 1;
        if (localWorldCupLinearView == null)
        {
          int i2 = 0;
          // A row started when no more than columnCount videos remain is the last row and gets
          // bottom padding. With 12 videos that is the row starting at m = 10; with exactly 10 it
          // is the second row.
          if (i - m <= columnCount)
            i2 = 1;
          localWorldCupLinearView = new WorldCupLinearView(getContext());
          // The row fills the width and wraps its height; orientation 0 is horizontal.
          LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, -2);
          if (i2 != 0)
            localWorldCupLinearView.setPadding(0, 0, 0, this.defaultPadding);
          localWorldCupLinearView.setOrientation(0);
          localWorldCupLinearView.setLayoutParams(localLayoutParams2);
          this.contentLayout.addView(localWorldCupLinearView);
        }
        WorldCupVideoItemView localWorldCupVideoItemView = (WorldCupVideoItemView)View.inflate(getContext(), R.layout.worldcup_video_item_view, null);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
        localLayoutParams1.rightMargin = this.itemMargin;
        // The first row is spaced from the title by defaultPadding and later rows by itemMargin;
        // the first column is indented by titleMarginLeft.
        if (j != 0)
          localLayoutParams1.topMargin = this.defaultPadding;
        else
          localLayoutParams1.topMargin = this.itemMargin;
        if (n != 0)
          localLayoutParams1.leftMargin = this.titleMarginLeft;
        localWorldCupVideoItemView.setLayoutParams(localLayoutParams1);
        // The loader must be set before bindVideo, which uses it at once.
        localWorldCupVideoItemView.setImageLoader(this.imageLoader);
        localWorldCupVideoItemView.bindVideo(paramWorldCupGroup.videos.get(m));
        localWorldCupLinearView.addView(localWorldCupVideoItemView);
      }
    }
  }

  public final void focusFirstItem()
  {
    // The first child is the first row, which takes focus and then selects its own child.
    View localView = this.contentLayout.getChildAt(0);
    if (localView != null)
      localView.requestFocus();
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.titleView = ((TextView)findViewById(R.id.title));
    this.contentLayout = ((LinearLayout)findViewById(R.id.content_linear));
    // bindGroup depends on these fields, so the view must be inflated from its layout before use.
    this.itemHeight = ScaleUtils.scaleY(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_height));
    this.itemWidth = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_width));
    this.itemMargin = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_margin));
    this.defaultPadding = ScaleUtils.scaleY(getResources().getDimensionPixelSize(R.dimen.world_cup_default_padding));
    this.titleMarginLeft = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.mf_title_margin_left));
  }

  public final void setImageLoader(ImageLoader paramImageLoader)
  {
    this.imageLoader = paramImageLoader;
  }
}
