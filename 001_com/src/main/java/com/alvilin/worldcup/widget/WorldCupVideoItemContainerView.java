/*
 * A titled section that lays a WorldCupGroup's videos out as WorldCupLinearView rows inside the
 * content layout, each row holding up to columnCount items. onFinishInflate must run first,
 * because it finds the views and reads the scaled sizes. setImageLoader must come before
 * bindGroup, which gives the loader to every item. After binding, focusFirstItem focuses the first
 * row.
 */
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
  /**
   * Static, so every container uses the same number of columns.
   */
  private static int columnCount = 5;

  public WorldCupVideoItemContainerView(Context context)
  {
    super(context);
  }

  public WorldCupVideoItemContainerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public WorldCupVideoItemContainerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  // lays the group's videos out in rows of columnCount items
  public final void bindGroup(WorldCupGroup group)
  {
    // A null group leaves the view unchanged, including the title.
    if (group != null)
    {
      this.titleView.setText(group.title);
      int videoCount = group.videos.size();
      WorldCupLinearView row = null;
      // firstRow is 1 only for the first row; column is the column within the current row, from 1
      // to columnCount; firstColumn marks the first column.
      int firstRow = 1;
      int column = 0;
      for (int index = 0; index < videoCount; index++)
      {
        column++;
        int firstColumn = 0;
        // The sixth item starts a new row: the column returns to 1, the first-row flag clears, and
        // row is set to null so a new row is created.
        if (column > columnCount)
        {
          column = 1;
          firstRow = 0;
          row = null;
        }
        if (column == 1)
          firstColumn = 1;
        if (row == null)
        {
          int lastRow = 0;
          // A row started when no more than columnCount videos remain is the last row and gets
          // bottom padding. With 12 videos that is the row starting at index = 10; with exactly 10
          // it is the second row.
          if (videoCount - index <= columnCount)
            lastRow = 1;
          row = new WorldCupLinearView(getContext());
          // The row fills the width and wraps its height.
          LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          if (lastRow != 0)
            row.setPadding(0, 0, 0, this.defaultPadding);
          row.setOrientation(LinearLayout.HORIZONTAL);
          row.setLayoutParams(rowParams);
          this.contentLayout.addView(row);
        }
        // The right margin is always itemMargin. The top margin is defaultPadding in the first row
        // and itemMargin after it, and only the first column gets titleMarginLeft. With 7 videos,
        // indices 0–4 fill row one, 5–6 fill row two, and indices 0 and 5 get the left margin.
        WorldCupVideoItemView itemView = (WorldCupVideoItemView)View.inflate(getContext(), R.layout.worldcup_video_item_view, null);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
        itemParams.rightMargin = this.itemMargin;
        if (firstRow != 0)
          itemParams.topMargin = this.defaultPadding;
        else
          itemParams.topMargin = this.itemMargin;
        if (firstColumn != 0)
          itemParams.leftMargin = this.titleMarginLeft;
        itemView.setLayoutParams(itemParams);
        itemView.setImageLoader(this.imageLoader);
        itemView.bindVideo(group.videos.get(index));
        row.addView(itemView);
      }
    }
  }

  public final void focusFirstItem()
  {
    // Focusing the first row makes it select its child at the shared focus index.
    View firstRow = this.contentLayout.getChildAt(0);
    if (firstRow != null)
      firstRow.requestFocus();
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.titleView = ((TextView)findViewById(R.id.title));
    this.contentLayout = ((LinearLayout)findViewById(R.id.content_linear));
    // Heights and vertical padding are scaled with scaleY, widths and horizontal margins with
    // scaleX.
    this.itemHeight = ScaleUtils.scaleY(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_height));
    this.itemWidth = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_width));
    this.itemMargin = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.world_cup_video_item_margin));
    this.defaultPadding = ScaleUtils.scaleY(getResources().getDimensionPixelSize(R.dimen.world_cup_default_padding));
    this.titleMarginLeft = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.mf_title_margin_left));
  }

  public final void setImageLoader(ImageLoader imageLoader)
  {
    this.imageLoader = imageLoader;
  }
}
