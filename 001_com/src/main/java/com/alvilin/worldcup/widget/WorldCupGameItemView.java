/*
 * A relative-layout tile that plays a zoom-in animation while selected and clears its animation
 * when deselected.
 */
package com.alvilin.worldcup.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.util.AnimUtils;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class WorldCupGameItemView extends ScaleLayoutParamsRelativeLayout
{
  public WorldCupGameItemView(Context context)
  {
    super(context);
  }

  public WorldCupGameItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public WorldCupGameItemView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Selection, not focus, drives the animation, so the highlight follows whatever code calls
   * setSelected.
   */
  public void setSelected(boolean selected)
  {
    super.setSelected(selected);
    if (selected)
    {
      AnimUtils.startAnimation(getContext(), this, R.anim.my_fav_zoom_in);
    }
    else
    {
      getContext();
      clearAnimation();
    }
  }
}
