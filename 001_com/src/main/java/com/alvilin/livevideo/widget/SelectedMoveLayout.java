/*
 * Shows a horizontal row of provider items built from a list, and marks one selected item with a
 * SelectedMoveHighlight drawn behind or in front of the children. DPAD left/right or a click moves
 * the selection through selectItem, which moves the highlight, tells the SelectionListener about
 * the change unless forced, and records selectedIndex. ENTER and DPAD_CENTER report the current
 * index as chosen. While the highlight is moving, every key except BACK is swallowed. setProviders
 * must run before any selection works, because itemCount starts at -1 and bounds every index.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.remote.types.Provider;

import java.util.List;

public class SelectedMoveLayout extends LinearLayout implements View.OnClickListener {
    /**
     * 1 draws the highlight before the children, so it sits behind them, and 0 draws it after
     * them, so it sits on top.
     */
    private int drawOrder = 1;
    /**
     * -1 until setProviders runs, so selectItem rejects every index before then.
     */
    private int itemCount = -1;
    private int selectedIndex = -1;
    private LayoutInflater layoutInflater;
    private SelectedMoveScrollView.SelectionListener selectionListener;
    private SelectedMoveHighlight highlighter;

    public SelectedMoveLayout(Context context) {
        this(context, null);
    }

    public SelectedMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no attributes no highlighter is created, so nothing is highlighted and no key
        // events are swallowed.
        if (attrs != null) {
            TypedArray args = null;
            try {
                // Styleable indices: 0 draw order (default 1), 1 move distance (default 20), 2
                // move speed (default 3), 3 highlight drawable.
                args = context.obtainStyledAttributes(attrs, R.styleable.f);
                drawOrder = args.getInt(0, 1);
                Drawable drawable = args.getDrawable(3);
                int moveSpeed = args.getInt(2, 3);
                int moveDistance = args.getInt(1, 20);
                highlighter = new SelectedMoveHighlight(this, drawable, moveSpeed, moveDistance);
                // LinearLayout normally skips its own drawing, so this flag is cleared to keep the
                // highlight drawn.
                setWillNotDraw(false);
            } finally {
                args.recycle();
            }
        }
    }

    /**
     * swallow key events while the highlight is moving, except BACK.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return (highlighter != null && highlighter.isMoving() && keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) ? true
                : super.dispatchKeyEvent(keyEvent);
    }

    protected void dispatchDraw(Canvas canvas) {
        if (highlighter == null) {
            super.dispatchDraw(canvas);
        } else if (drawOrder == 1) {
            highlighter.draw(canvas);
            super.dispatchDraw(canvas);
        } else if (drawOrder == 0) {
            super.dispatchDraw(canvas);
            highlighter.draw(canvas);
        }
    }

    public void onClick(View v) {
        // indexOfChild returns -1 for a view that is not a child, and selectItem rejects that
        // index.
        int selItem = indexOfChild(v);
        // A click reports a choice only if the selection actually changes. Clicking the item that
        // is already selected returns false, so onItemChosen is not called.
        if (selectionListener != null && selectItem(selItem, false)) {
            selectionListener.onItemChosen(selItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selectionListener != null) {
                    // Reports -1 if nothing has been selected since the last setProviders.
                    selectionListener.onItemChosen(selectedIndex);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At either end selectItem refuses the index, and the key is still consumed
                // because ret stays true.
                selectItem(selectedIndex - 1, false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectItem(selectedIndex + 1, false);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Up events are consumed for the same keys that onKeyDown handles, so they do not reach
        // other handlers.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public final View getSelectedView() {
        return highlighter.getCurrentView();
    }

    public final void setProviders(List<Provider> providers, ImageLoader imageLoader) {
        int size = providers.size();
        removeAllViewsInLayout();
        // Clears the highlight so it does not point at a child that has been removed.
        moveHighlight(null);
        // Reset so the next selectItem(0) is not rejected as a repeat of the old index.
        selectedIndex = -1;
        if (size == 0) {
            this.itemCount = 0;
        } else {
            this.itemCount = size;
            for (int i=0; i<size; i++) {
                Provider provider = providers.get(i);
                // Inflated against this layout without attaching, so it gets LinearLayout params;
                // addView attaches it below.
                View view = layoutInflater.inflate(R.layout.layout_video_source_item, this, false);
                ((TextView) view.findViewById(R.id.program_title)).setText(provider.title);
                ImageView iconImg = (ImageView) view.findViewById(R.id.source_icon_img);
                // Shows the loading drawable until the icon arrives.
                imageLoader.loadImage(provider.iconUrl, iconImg, R.drawable.source_loading_bg);
                view.setOnClickListener(this);
                view.setSelected(false);
                addView(view);
            }
        }
    }

    public final boolean selectItem(int index, boolean force) {
        // Example: itemCount 5 and selectedIndex 4, so DPAD_RIGHT asks for 5 and the call returns
        // false with no change.
        if (index >= 0 && index < itemCount && selectedIndex != index) {
            View view = getChildAt(index);
            if (view != null) {
                moveHighlight(view);
                // With force set the move is silent; SelectedMoveScrollView.selectItem uses this
                // for selections made by code.
                if (!force && selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
                selectedIndex = index;
                return true;
            }
        }
        return false;
    }

    public final void setSelectionListener(SelectedMoveScrollView.SelectionListener listener) {
        selectionListener = listener;
    }

    private void moveHighlight(View view) {
        if (highlighter != null) {
            highlighter.moveTo(view);
        }
    }
}
