package com.alvilin.worldcup.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.util.AnimUtils;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class WorldCupGameItemView extends ScaleLayoutParamsRelativeLayout
{
  public WorldCupGameItemView(Context paramContext)
  {
    super(paramContext);
  }

  public WorldCupGameItemView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public WorldCupGameItemView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Selection, not focus, drives the zoom: selecting starts the zoom-in animation and deselecting
   * clears it.
   */
  public void setSelected(boolean paramBoolean)
  {
    super.setSelected(paramBoolean);
    if (paramBoolean)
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
