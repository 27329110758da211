/*
 * Horizontal row of pre-inflated DefinitionView children that shows one entry per Source and
 * tracks which entry is selected. setSources binds titles and resolution labels to the first
 * children and hides the rest. After that, left/right keys move the selection through
 * setSelection(boolean), which notifies the OnItemSelectListener, while setSelection(int) moves it
 * without notifying. mCurrentSelectPosition and mCurrentSelectView are kept in step so the old
 * highlight can be cleared before a new one is set. Only setSources attaches the click listener to
 * the children, so setClickListener has to be called before it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import app.parameter.ParameterAgent;

import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.List;

public class DefinitionLayout extends ScaleLayoutParamsLinearLayout {

    private static final String TAG = "DefinitionLayout";

    private List<Source> mSources;

    /**
     * Stays -1 until setSources or setSelection(int) picks an entry; afterwards it is the child
     * index of mCurrentSelectView.
     */
    private int mCurrentSelectPosition = -1;
    private DefinitionView mCurrentSelectView;

    private OnItemSelectListener mSelectListener;
    private View.OnClickListener mClickListener;

    /**
     * setSources rejects a list smaller than this, so an empty list leaves the row unchanged.
     */
    private static final int SIZE_ONE = 1; // 清晰度数量最少为1个

    public DefinitionLayout(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinitionLayout(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefinitionLayout(Context context) {
        super(context);
    }

    /**
     * Up and down presses are consumed while the row is visible, so focus cannot leave it
     * vertically. When the row is hidden the case falls into default and the event is dispatched
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (getVisibility() == VISIBLE) {
                    return true;
                }
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public int getCurrentSelectPosition() {
        return mCurrentSelectPosition;
    }

    /**
     * Returns null rather than throwing when no sources are bound or the index is outside
     * 0..size-1.
     */
    public Source getSources(int index) {
        Source source = null;
        if (mSources != null && index >= 0 && index < mSources.size()) {
            source = mSources.get(index);
        }
        return source;
    }

    /**
     * Returns -1 before any sources are bound, so a check such as index < size fails for every
     * non-negative index.
     */
    public int getSourcesSize() {
        if (mSources != null) {
            return mSources.size();
        }
        else return -1;
    }

    /**
     * Left and right move the selection by one step and consume the press only while the row is
     * visible. Enter and center are passed to the selected child, and the child's result becomes
     * the return value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (getVisibility() == VISIBLE) {
                    setSelection(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getVisibility() == VISIBLE) {
                    setSelection(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (getVisibility() == VISIBLE && mCurrentSelectView != null) {
                    return mCurrentSelectView.onKeyDown(keyCode, event);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left and right key-ups are swallowed while visible, to match onKeyDown. When the row is
     * hidden they fall through to the Enter case, whose visibility test also fails, so super
     * handles them.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getVisibility() == VISIBLE) {
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (getVisibility() == VISIBLE && mCurrentSelectView != null) {
                    return mCurrentSelectView.onKeyUp(keyCode, event);
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Marks the child at position as selected without calling the select listener. Positions
     * outside the bound list are ignored.
     */
    public void setSelection(int position) {
        if (mSources != null) {
            int count = mSources.size();
            if (position >= 0 && position < count) {
                DefinitionView newSelectView = (DefinitionView) getChildAt(position);
                if (mCurrentSelectView != null) {
                    mCurrentSelectView.setSelected(false);
                }
                mCurrentSelectView = newSelectView;
                mCurrentSelectView.setSelected(true);
                mCurrentSelectPosition = position;
            }
        }
    }

    /**
     * Rejects null or empty lists, lists longer than the number of children, and a selectPosition
     * outside the list, keeping the old state. Example: with four children, three sources and
     * selectPosition 1, children 0-2 are shown, child 3 is hidden and child 1 is selected.
     */
    public void setSources(List<Source> sources, int selectPosition) {
        if (sources == null) {
            return ;
        }
        int childCount = getChildCount();
        int size = sources.size();
        if (size > childCount || selectPosition < 0 || selectPosition >= size || size < SIZE_ONE) {
            return ;
        }
        DefinitionView definitionView;
        for (int i = 0; i < childCount; i++) {
            definitionView = (DefinitionView) getChildAt(i);
            // Children cannot take focus, so key events stay with this layout and are handled in
            // its own key methods.
            definitionView.setFocusable(false);
            definitionView.setFocusableInTouchMode(false);
            definitionView.setClickable(true);
            definitionView.setOnClickListener(mClickListener);
            definitionView.setTag(i);
            if (i < size) {
                definitionView.setVisibility(VISIBLE);
                Source source = sources.get(i);
                String title = ParameterAgent.getDefinitionName(getContext(), source.definition);
                if (i == selectPosition) {
                    if (mCurrentSelectView != null) {
                        mCurrentSelectView.setSelected(false);
                    }
                    mCurrentSelectView = definitionView;
                    mCurrentSelectView.setSelected(true);
                    mCurrentSelectPosition = i;
                }
                definitionView.setDefinitionInfo(title, definition2String(source.definition));
            } else {
                definitionView.setVisibility(GONE);
            }
        }
        // Stored only after every child is bound, so getSources and the key handlers never see a
        // list the views do not yet show.
        mSources = sources;
    }

    /**
     * The position is stepped first and checked second. A step out of range is clamped back
     * without changing the highlight or notifying. Example: with three sources at position 2, a
     * right press gives 3, which is reset to 2.
     */
    private void setSelection(boolean isRightDirection) {
        if (mSources == null) {
            return ;
        }
        if (isRightDirection) {
            mCurrentSelectPosition++;
        } else {
            mCurrentSelectPosition--;
        }
        int count = mSources.size();
        if (mCurrentSelectPosition >= 0 && mCurrentSelectPosition < count) {
            DefinitionView newSelectView = (DefinitionView) getChildAt(mCurrentSelectPosition);
            if (mCurrentSelectView != null) {
                mCurrentSelectView.setSelected(false);
            }
            mCurrentSelectView = newSelectView;
            mCurrentSelectView.setSelected(true);
            if (mSelectListener != null) {
                mSelectListener.onItemSelect(mCurrentSelectView, mCurrentSelectPosition);
            }
        } else {
            if (mCurrentSelectPosition < 0) {
                mCurrentSelectPosition = 0;
            } else if (mCurrentSelectPosition >= count) {
                mCurrentSelectPosition = count - 1;
            }
        }
    }

    /**
     * 画质转为文字显示
     */
    private String definition2String(int definition) {
        // Values 1 to 4 map to a bracketed resolution label, and any other value gives an empty
        // label. For example, definition 3 yields "(720P)".
        String res = "";
        switch (definition) {
            case 1:
                res = "(360P)";
                break;
            case 2:
                res = "(480P)";
                break;
            case 3:
                res = "(720P)";
                break;
            case 4:
                res = "(1080P)";
                break;
        }
        return res;
    }

    /**
     * Fired only by left/right navigation, with the newly selected child and its index.
     */
    public interface OnItemSelectListener {

        void onItemSelect(View view, int position);
    }
}
