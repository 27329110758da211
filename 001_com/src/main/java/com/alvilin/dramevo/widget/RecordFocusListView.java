/*
 * ListView for remote-control use that moves its selection one row per up or down press, ignores
 * presses closer than 100 ms apart, and scrolls the new row to a fixed top offset. Item views must
 * implement ItemStateListener. The list listens to its own selection and clicks. It highlights the
 * selected row only while it holds focus, and it marks the last clicked row. Extra click handlers
 * added through addOnItemClickListener run before the clicked state is updated.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordFocusListView extends ListView implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Pixel offset from the list's top where a newly selected row is placed; being public and
     * static, a change affects every instance.
     */
    public static int FOCUS_STAY_TOP_SPACE = 346;
    private static final String TAG = "RecordFocusListView";
    private boolean mHasFocus;
    private ItemStateListener mLastSelected;
    private ItemStateListener mLastClicked;
    private List<OnItemClickListener> mOnItemClickListeners = new ArrayList<OnItemClickListener>();

    private long mLastHandleTime = 0;

    public interface ItemStateListener {
        void onSelected(boolean selected) ;
        void onClicked(boolean selected) ;
    }

    public RecordFocusListView (Context context) {
        super(context) ;
    }

    public RecordFocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordFocusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr) ;
    }

    /**
     * The previous row is unmarked only when it differs from current, so passing the same row just
     * marks it again.
     */
    private void updateSelected (ItemStateListener current) {
        if (mLastSelected != null && mLastSelected != current) {
            mLastSelected.onSelected(false);
        }
        if (current != null)
            current.onSelected(true);
    }

    public void addOnItemClickListener (OnItemClickListener onItemClickListener) {
        if (onItemClickListener != null)
            mOnItemClickListeners.add(onItemClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //优化当用户长按导致按键切换很快的问题
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //计算上一个按键和当前的时间差，小于100ms，则不做任何处理
                long now = System.currentTimeMillis();
                // A press within 100 ms of the last handled one is consumed without moving, so a
                // held key advances at most about ten rows per second.
                if (now - mLastHandleTime < 100) {
                    return true;
                }
                mLastHandleTime = now;
                // Example: row 4 selected and DPAD_DOWN gives 5; with 6 rows it moves, with 5 rows
                // nothing moves but the key is still consumed.
                int position = getSelectedItemPosition();
                int incr = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;
                position = position + incr;
                if (position >= 0 && position < getCount()) {
                    // A visible target row is first selected at its current top so it does not
                    // jump, then scrolled smoothly to FOCUS_STAY_TOP_SPACE.
                    View v = getChildAt(position - getFirstVisiblePosition());
                    setSelectionFromTop(position, v == null ? FOCUS_STAY_TOP_SPACE : v.getTop());
                    smoothScrollToPositionFromTop(position, FOCUS_STAY_TOP_SPACE);
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Left and right are returned unconsumed without reaching ListView, so they never move
            // this list's selection.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public void initSelectItem (int selection) {
        int count = getCount();
        // Only positions 1 to count minus 1 are applied; 0, negatives and values past the end are
        // ignored.
        if (selection > 0 && selection < count) {
            LogHelper.logValue("initSelectItem:", selection, TAG);
            setSelectionFromTop(selection, RecordFocusListView.FOCUS_STAY_TOP_SPACE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Calling setOnItemSelectedListener or setOnItemClickListener from outside replaces this
        // wiring, so extra click handlers go through addOnItemClickListener.
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The focus flag and the selection are captured before super runs, so the prior row is
        // restored below at its own top.
        mHasFocus = gainFocus;
        int selection = getSelectedItemPosition();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            View v = getSelectedView();
            if (v != null) {
                setSelectionFromTop(selection, v.getTop());
                updateSelected (mLastSelected);
            }
        } else {
            if (mLastSelected != null) {
                mLastSelected.onSelected(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        for (OnItemClickListener listener : mOnItemClickListeners) {
            listener.onItemClick(parent, v, position, id);
        }

        if (mLastClicked != null) {
            mLastClicked.onClicked(false);
        }
        // Every item view must implement ItemStateListener, or this cast throws
        // ClassCastException.
        mLastClicked = (ItemStateListener)v;
        mLastClicked.onClicked(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (mHasFocus)
            updateSelected((ItemStateListener)v);
        mLastSelected = (ItemStateListener)v;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
