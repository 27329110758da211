package com.alvilin.worldcup.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row that takes focus itself and marks one child as selected, instead of letting
 * children take focus.
 */
public class WorldCupLinearView extends LinearLayout
{
  /**
   * Static, so the index is shared by every row; constructing any row resets it to 0.
   */
  private static int focusIndex = 0;
  private View focusedChild;

  public WorldCupLinearView(Context paramContext)
  {
    super(paramContext);
    init();
  }

  public WorldCupLinearView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init();
  }

  public WorldCupLinearView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init();
  }

  private void init()
  {
    setFocusable(true);
    focusIndex = 0;
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    switch (paramInt)
    {
    // D-pad left and right move the selection inside the row; the event still goes on to super
    // unconsumed.
    case 21:
      moveFocus(false);
      break;
    case 22:
      moveFocus(true);
      break;
    // Center and Enter go to the selected child on both down and up, because a view only clicks on
    // key up after its key down.
    case 23:
    case 66:
      if ((this.focusedChild != null) && (this.focusedChild.onKeyDown(paramInt, paramKeyEvent)))
        return true;
      break;
    default:
      break;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    switch (paramInt)
    {
    case 23:
    case 66:
      if ((this.focusedChild != null) && (this.focusedChild.onKeyUp(paramInt, paramKeyEvent)))
        return true;
    default:
      return super.onKeyUp(paramInt, paramKeyEvent);
    }
  }

  protected void onFocusChanged(boolean paramBoolean, int paramInt, Rect paramRect)
  {
    super.onFocusChanged(paramBoolean, paramInt, paramRect);
    if (paramBoolean)
    {
      int i = getChildCount();
      // Clamps to the last child. With no children the index becomes -1 and nothing is selected.
      if (focusIndex >= i)
        focusIndex = i - 1;
      this.focusedChild = getChildAt(focusIndex);
      if (this.focusedChild != null)
        this.focusedChild.setSelected(true);
    }
    else if (this.focusedChild != null)
    {
      this.focusedChild.setSelected(false);
    }
  }

  private void moveFocus(boolean paramBoolean)
  {
    int i = getChildCount();
    if (paramBoolean)
    {
      // Stops at either end without wrapping.
      if (focusIndex >= -1 + i)
        return;
      focusIndex = (1 + focusIndex);
    }
    else
    {
      if (focusIndex <= 0)
        return;
      focusIndex--;
    }
    if (this.focusedChild != null)
      this.focusedChild.setSelected(false);
    this.focusedChild = getChildAt(focusIndex);
    if (this.focusedChild != null)
      this.focusedChild.setSelected(true);
  }
}
