package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.GridView;

import com.alvilin.common.widget.BaseGridView;

import java.lang.reflect.Field;

/**
 * The focus state fields are static, so every ChoiceGridView shares one focused line, direction
 * and default flag. Resetting one resets all of them.
 */
public class ChoiceGridView extends BaseGridView {

    /**
     * Cached on the first reflective lookup so later fallbacks skip getDeclaredField.
     */
    private Field mNumColumnsField = null;
   
    /** 是否默认状态 */
    static boolean sIsDefaultStatus = true;
    /** 是否在最左一列往左移出焦点 */
    private static boolean sIsLfetOut = false;
    /**
     * 聚焦行
     * <p/>
     * 0 表示默认状态；其它大于 0 的数字表示焦点所处的行。<br />
     */
    private static int sFocusedLine = 0;

    /**
     * Simple constructor to use when creating a view from code.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public ChoiceGridView(Context context) {
        super(context);
        addFocusedChangedListener();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * 
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public ChoiceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFocusedChangedListener();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will
     *            be applied (beyond what is included in the theme). This may
     *            either be an attribute resource, whose value will be retrieved
     *            from the current theme, or an explicit style resource.
     */
    public ChoiceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addFocusedChangedListener();
    }

    /**
     * 添加聚焦改变的监听器
     */
    private void addFocusedChangedListener() {
        setOnFocusChangeListener(new FocusedChangedListener(this));
    }

    /**
     * 将当前状态改成默认状态
     */
    public static void changeToDefaultStatus() {
        sFocusedLine = 0;
        sIsLfetOut = false;
        sIsDefaultStatus = true;
    }

    /**
     * 确认焦点所在行以及即将移走的方向
     * 
     * @param columnNum The number of columns
     */
    final void confirmLineAndDirection(int selctedItemPos, int nextItemSelection,
        int columnNum) {
        // 只有在非默认状态下才设置正确的焦点位置与移动方向
        if (!sIsDefaultStatus) {
            int currentLine = (nextItemSelection - selctedItemPos) / columnNum + 1;
            sFocusedLine = currentLine;
            // True when the next position falls in the first column, e.g. 8 with 4 columns.
            if (nextItemSelection % columnNum == 0) {
                sIsLfetOut = true;
            } else {
                sIsLfetOut = false;
            }
        }
    }
    
    /**
     * 通过反射获得 {@link GridView#getNumColumns()} 方法的返回值
     * 
     * @return 通过反射调用返回的 {@linkplain GridView#getNumColumns() 列数}
     */
    private int getReflectNumComlumns() {
        try {
            Field field = mNumColumnsField;
            if(field == null) {
                // Reads GridView's private mNumColumns. Any failure, including a renamed field,
                // yields -1.
                field = GridView.class.getDeclaredField("mNumColumns");
                field.setAccessible(true);
                mNumColumnsField = field;
            }
            return (Integer) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 当 {@link KeyEvent#KEYCODE_DPAD_RIGHT} 按下时根据选中项与列数设置一个正确的结束项
     * 
     * @param keyCode 事件的 keycode
     * 
     * @return 当 {@code keysCode} == {@link KeyEvent#KEYCODE_DPAD_RIGHT} 且需要设置结束项时返回
     *          {@code true}，其它情况返回 {@code false}
     */
    private boolean setRightPosition(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int count = getAdapter().getCount();
            int numColumns = getNumColumns();
            // Right on the last item of a partial last row jumps up a row. With count 10 and 4
            // columns, position 9 moves to 6.
            if (getSelectedItemPosition() == count - 1 && count % numColumns != 0) {
                setSelection(count - numColumns);
                return true;
            }
        }
        return false;
    }

    /**
     * <P>
     * 设置即将要聚焦的条目。<br/>
     * 未记录聚焦行时选中第一个，否则按聚焦行与移出方向选择对应的 item。
     * <p />
     * 
     * @param nextItemSelection The position of the next selection
     * @param column The number of columns
     */
    final void setSelection(int nextItemSelection, int column) {
        int itemCount = getAdapter().getCount();

        if (sFocusedLine > 0) {
            if (sIsLfetOut) {
                int nextItemPosition = sFocusedLine * column + nextItemSelection - 1;
                if (nextItemPosition >= itemCount) {
                    // Past the end, the count is cut to full rows. With 10 items and 4 columns it
                    // becomes 8, and item 7, the end of the last full row, is selected.
                    if (itemCount % column != 0 && itemCount > column) {
                        itemCount = (itemCount / column) * column;
                    }
                    setSelection(itemCount - 1);
                } else {
                    setSelection(nextItemPosition);
                }
            } else {
                int nextItemPosition = (sFocusedLine - 1) * column + nextItemSelection;
                if (nextItemPosition >= itemCount) {
                    // With 10 items and 4 columns, rows is 2 and item 8 is selected. With 8 items,
                    // rows is 1 and item 4 is selected, the start of the last full row.
                    int rows = itemCount / column - (itemCount % column == 0 ? 1 : 0);
                    // 直接跳到最后一行
                    setSelection(rows * column);
                } else {
                    setSelection(nextItemPosition);
                }
            }
        } else {
            // No line has been recorded yet, so focus starts at the first item.
            setSelection(0);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up counts only on ACTION_DOWN, while down counts on both actions. The event still goes
        // to super, but it is reported as consumed either way, so the parent never moves focus out
        // vertically.
        if ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
                super.dispatchKeyEvent(event);
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    public int getNumColumns() {
        // Falls back to reflection on platforms where GridView lacks getNumColumns().
        try {
            return super.getNumColumns();
        } catch (NoSuchMethodError error) {
            Log.w("ChoiceGridView", "NoSuchMethodError: getNumColumns() I");
            return getReflectNumComlumns();
        }
    }

    /**
     * Only ACTION_DOWN can lose focus: left in the first column or right in the last one. On a
     * partial last row, the final item is not in the last column, so right does not count there.
     */
    public boolean isLosesFocus(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int columnCount = getNumColumns();
            int position = getSelectedItemPosition();
            int positionInColumn = position % columnCount;
            int keyCode = event.getKeyCode();
            // 在每行最左往左或者最右往右时失去焦点
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    && positionInColumn == 0
                    || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            && positionInColumn == columnCount - 1);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key handled by setRightPosition is consumed and never reaches the grid's own handling.
        if (!setRightPosition(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
