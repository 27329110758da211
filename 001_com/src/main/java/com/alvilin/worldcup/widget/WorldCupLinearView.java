/*
 * A focusable horizontal row that keeps d-pad focus on itself and highlights one child at a time
 * by selecting it, without giving children real focus. Left and right move the highlighted index.
 * Enter and center are forwarded to the highlighted child, so its click handling runs while the
 * row holds focus.
 */
package com.alvilin.worldcup.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class WorldCupLinearView extends LinearLayout
{
  /**
   * Static, so all rows share it: the column reached in one row is the column highlighted when
   * another row gains focus, and constructing any row resets it to 0.
   */
  private static int focusIndex = 0;
  private View focusedChild;

  public WorldCupLinearView(Context context)
  {
    super(context);
    init();
  }

  public WorldCupLinearView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public WorldCupLinearView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    setFocusable(true);
    focusIndex = 0;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_DPAD_LEFT:
      // Left and right still reach super.onKeyDown after the move.
      moveFocus(false);
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      moveFocus(true);
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
      // Center and Enter go to the highlighted child first, and return true only if the child
      // consumes them.
      if ((this.focusedChild != null) && (this.focusedChild.onKeyDown(keyCode, event)))
        return true;
      break;
    default:
      break;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
      // There is no break here: an unconsumed key falls through to the default case.
      if ((this.focusedChild != null) && (this.focusedChild.onKeyUp(keyCode, event)))
        return true;
    default:
      return super.onKeyUp(keyCode, event);
    }
  }

  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
  {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (gainFocus)
    {
      int childCount = getChildCount();
      // The shared index is clamped to this row's size: 3 children with index 4 gives 2. With no
      // children it becomes -1, getChildAt returns null and nothing is selected.
      if (focusIndex >= childCount)
        focusIndex = childCount - 1;
      this.focusedChild = getChildAt(focusIndex);
      if (this.focusedChild != null)
        this.focusedChild.setSelected(true);
    }
    else if (this.focusedChild != null)
    {
      this.focusedChild.setSelected(false);
    }
  }

  private void moveFocus(boolean next)
  {
    int childCount = getChildCount();
    if (next)
    {
      // Movement stops at the ends: with 5 children, right from index 4 and left from 0 do
      // nothing.
      if (focusIndex >= -1 + childCount)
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
