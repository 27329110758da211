/*
 * Keeps one selected child in a row of items and moves that selection with the left and right
 * D-pad keys. selectedIndex is the shared state: dispatchSetSelected(true) resets it to the first
 * child, and dispatchKeyEvent steps it one child at a time, passing the key to normal dispatch
 * only at either end so focus can leave the row.
 */
package com.alvilin.livevideo.program;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ProgramItemsLayout extends LinearLayout {
    /**
     * Index of the child shown as selected, or -1 for none; getChildAt returns null for -1 or past
     * the end, hence the null checks below.
     */
    private int selectedIndex = -1;

    public ProgramItemsLayout(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    public ProgramItemsLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public ProgramItemsLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int childCount = getChildCount();
        int kc = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (kc == KeyEvent.KEYCODE_DPAD_LEFT) {
                // At the first child or with nothing selected, the selection is cleared and the
                // key passes on so focus can move left out of the row.
                if (selectedIndex <= 0) {

                    View leftV = getChildAt(selectedIndex);
                    if (leftV != null) {

                        leftV.setSelected(false);
                    }
                    selectedIndex = -1;

                    return super.dispatchKeyEvent(event);
                }

                // Otherwise the key is consumed; for example index 2 becomes 1, deselecting child
                // 2 and selecting child 1.
                View leftV = getChildAt(selectedIndex);
                if (leftV != null) {
                    leftV.setSelected(false);
                }
                selectedIndex--;
                View rightV = getChildAt(selectedIndex);
                if (rightV != null) {

                    rightV.setSelected(true);
                }
                return true;
            }
            if (kc == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // At the last child the index is clamped and the key passes on; with no children
                // it stays -1, while from -1 with children the code below selects child 0.
                if (selectedIndex >= childCount - 1) {

                    selectedIndex = childCount - 1;
                    return super.dispatchKeyEvent(event);
                }

                View leftV = getChildAt(selectedIndex);
                if (leftV != null) {
                    leftV.setSelected(false);
                }
                selectedIndex++;
                View rightV = getChildAt(selectedIndex);
                if (rightV != null) {
                    rightV.setSelected(true);
                }
                return true;
            }
        }

        else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (kc == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // A right key release that finds nothing selected while children exist selects the
                // first child and consumes the release.
                if (childCount > 0 && selectedIndex == -1) {
                    selectedIndex++;
                    View rightV = getChildAt(selectedIndex);
                    if (rightV != null) {
                        rightV.setSelected(true);
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {

        // Selecting the row marks only the first child; deselecting uses the default, which clears
        // every child.
        if (selected) {
            selectedIndex = 0;
            View first = getChildAt(selectedIndex);
            if (first != null) {
                first.setSelected(selected);
            }
        } else {
            super.dispatchSetSelected(selected);
        }
    }
}
