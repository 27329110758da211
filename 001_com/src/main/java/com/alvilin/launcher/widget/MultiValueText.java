/*
 * Shows one label from a pair of parallel name and value arrays, and lets the user step through
 * them with the D-pad left and right keys or by touching the left or right half of the view.
 * setNamesAndValues stores the arrays and clears the selection. After that, setCurrentValue picks
 * a value, or the first click picks the first one. Each step goes through onPressed, which moves
 * the index with wraparound and passes the new value to the private setCurrentValue; that method
 * sets the text and notifies the listener. The pressed side and the single-value flag feed
 * getBGDrawableState, which drawableStateChanged applies to the background.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

/**
 * 文件描述：多值TextView
 */
public class MultiValueText extends ScaleTextView implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "MultiValueText";
    
    /**
     * Called with a null picker, this view, the value held before the change (null for the first
     * change after new arrays) and the new value. It runs before the view stores the new value.
     */
    public static interface OnValueChangeListener{
        public void onValueChange(View picker, View view, String oldVal, String newVal);
    }
    
    
    /**
     * Entry i is shown when values[i] is selected, so the public setCurrentValue accepts the
     * arrays only when they have the same non-zero length.
     */
    private String[] mNames;
    private String[] mValues;
    
    private String mCurrVal;
    /**
     * INVALID_INDEX (-1) means nothing is selected yet. It is reset each time new arrays are set.
     */
    private int mCurrValIndex = INVALID_INDEX;
    
    private boolean mEditable = true;
    
    private OnValueChangeListener mValueChangeListener;
    
    /**
     * onPressed keeps at most one of these two true, and getBGDrawableState uses them to pick the
     * background state.
     */
    private boolean mPressedLeft = false;
    private boolean mPressedRight = false;
    private boolean mSingleValue = false;//只有一个值，无法编辑

    public MultiValueText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MultiValueText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }
    
    /**
     * Any earlier selection is dropped. A value found in both the old and the new arrays therefore
     * still counts as a change on the next setCurrentValue.
     */
    public void setNamesAndValues(String[] names, String[] values){
        mNames = names;
        mValues = values;
        mCurrVal = null;
        mCurrValIndex = INVALID_INDEX;
        
        // Null, empty or one-entry names all count as a single value; only two or more names allow
        // stepping.
        if(mNames != null && mNames.length > 1){
            mSingleValue = false;
        }else{
            mSingleValue = true;
        }
        
        setSingleValue(mSingleValue);
        
        refreshDrawableState();
    }
    
    public void setOnValueChangeListener(OnValueChangeListener listener){
        mValueChangeListener = listener;
    }
    
    @Override
    protected void drawableStateChanged() {
        // Only the background gets a state here, and it is the array from getBGDrawableState
        // rather than the view's own drawable state.
        Drawable bg = getBackground();
        if(bg != null && bg.isStateful()){
            bg.setState(getBGDrawableState());
        }
    }
    
    public String getCurrentValue(){
        try {
            // Before any value is chosen the index is INVALID_INDEX, so the lookup throws, the
            // exception is caught and null is returned. Null values also give null.
            return mValues == null ? null : mValues[mCurrValIndex];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return null;
    }
    
    /**
     * 设置当前的值，缺省一个默认值
     * @param value
     */
    public void setCurrentValue(String value){
        // create=true checks the arrays, and force=false notifies the listener only when the value
        // differs from the current one.
        setCurrentValue(true, false, value);
    }
    
    /**
     * 设置当前值
     * @param create 是否检查名称和值
     * @param force 强制设置
     * @param value 当前值
     */
    private void setCurrentValue(boolean create, boolean force, String value){
        if(null == value){
            value = "";
        }
        boolean change = false;
        int index = -1;
        String[] names = mNames;
        String[] values = mValues;
        if(create){
            change = true;
        }
        // Only the public path checks. A failed check throws IllegalArgumentException before the
        // arrays are read.
        if(change && !check(names, values)){
            throw new IllegalArgumentException("Invalid names and values in MultiValueText.");
        }
        
        for(int i = values.length - 1; i >= 0; i--){
            if(values[i].equals(value)){
                index = i;
                break;
            }
        }
        
        // An unknown value is replaced by values[0] with force set, so the listener fires even if
        // that value was already current. values[0] matches at least itself, so a single recursive
        // call finishes the work.
        if(index < 0){
            LogUtil.w(TAG, "MultiValueText can't find val: " + value);
            setCurrentValue(false, true, values[0]);
            return;
        }
        
        setText(names[index]);
        
        // Selecting the current value again notifies no one unless force is set. The text is set
        // either way.
        if(force || !value.equals(mCurrVal)){
            if(mValueChangeListener != null){
                mValueChangeListener.onValueChange(null, this, mCurrVal, value);
            }
        }
        
        mCurrVal = value;
        mCurrValIndex = index;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event first goes to the superclass onTouchEvent, which is where taps become clicks
        // for onClick. If that method declines the event, false is returned and no stepping
        // happens.
        if(!super.onTouchEvent(event)){
            return false;
        }
        int action = event.getAction();
        if(mEditable){
            switch (action) {
            case MotionEvent.ACTION_MOVE://deal same with MotionEvent.ACTION_DOWN
            case MotionEvent.ACTION_DOWN:
                // mKeyDown limits each touch to one step: after the first DOWN or MOVE, later MOVE
                // events are swallowed until UP or CANCEL clears the flag.
                if(mKeyDown){
                    return true;
                }
                mKeyDown = true;
                int x = (int)event.getX();
                // x equal to half the width counts as left. With a width of 200, x from 0 to 100
                // steps left and 101 to 200 steps right. A point outside the view steps nowhere
                // but still sets mKeyDown.
                if(x >= 0 && x <= getWidth() / 2){
                    onPressed(true,true);
                }else if(x >= getWidth() / 2 && x <= getWidth()){
                    onPressed(false, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                mKeyDown = false;
                // Release clears the pressed flags without changing the value.
                onPressed(false,false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mKeyDown = false;
                onPressed(false, false);
                return true;
            default:
                break;
            }
        }
        return true;
    }
    
    private boolean mKeyDown = false;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mEditable){
            int keyCode = event.getKeyCode();
            // Every DOWN, including key repeats, steps once; UP only clears the pressed flag. Left
            // and right keys are consumed here and never reach the superclass.
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                onPressed(true, event.getAction() == KeyEvent.ACTION_UP?false:true);
                return true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                onPressed(false, event.getAction() == KeyEvent.ACTION_UP?false:true);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onClick(View v) {
        // A click with no selection yet picks the first value and forces the listener call.
        // Invalid arrays are left alone.
        if(mCurrValIndex == INVALID_INDEX && check(mNames, mValues)){
            LogUtil.w(TAG, "MultiValueText has not set default value.");
            setCurrentValue(false, true, mValues[0]);
        }
        refreshDrawableState();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus redraws the background, but the pressed flags are kept.
        if(!hasFocus && mEditable){
            refreshDrawableState();
        }
    }
    
    /**
     * 检测值
     */
    private boolean check(String[] names, String[] values){
        // True only for non-null arrays of equal, non-zero length.
        return names != null && 
                values != null && 
                names.length == values.length &&
                names.length > 0;
    }
    
    private int[] getBGDrawableState(){
        // Priority order: single value, then left pressed, then right pressed, then editable, then
        // the empty state.
        if(mSingleValue){
            return STATE_SINGLE_VALUE;
        }
        if(mEditable){
            if(mPressedLeft){
                return STATE_EDITABLE_LEFT;
            }else if(mPressedRight){
                return STATE_EDITABLE_RIGHT;
            }
            return STATE_EDITABLE;
        }
        return STATE_NORMAL;
    }
    
    /**
     * Steps only when pressed and there are at least two names, wrapping in both directions. With
     * size 3, index 0 stepped left gives 2 and index 2 stepped right gives 0. With no selection
     * (-1), left gives the last entry and right gives 0. It always returns true.
     */
    private boolean onPressed(boolean left,boolean pressed){
        if(mSingleValue){
            return true;
        }
        String[] names = mNames;
        String[] values = mValues;
        int size = names.length;
        int index = mCurrValIndex;
        if(pressed && size > 1){
            if(left){
                index = index > 0?index:size;
                index = index - 1;
            }else{
                index = index + 1;
                index = index >= size?0:index;
            }
            setCurrentValue(false, false, values[index]);
        }
        if(left){
            mPressedLeft = pressed;
            mPressedRight = false;
        } else {
            mPressedLeft = false;
            mPressedRight = pressed;
        }
        // The click sound plays on every press, key repeats included.
        if(pressed){
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        refreshDrawableState();
        return true;
    }
    
    
    private void setSingleValue(boolean single){
        // Single-value text uses the faded color; otherwise the normal settings color is used.
        if(single){
            setTextColor(getResources().getColor(R.color.settings_font_color_fade));
        }else{
            setTextColor(getResources().getColor(R.color.settings_font_color));
        }
    }
    
    /**
     * Background states returned by getBGDrawableState. The left and right arrays each add one
     * entry to the editable one.
     */
    private static final int[] STATE_EDITABLE_LEFT = new int[]{2130968721,2130968894};
    private static final int[] STATE_EDITABLE_RIGHT = new int[]{2130968721,2130968895};
    private static final int[] STATE_EDITABLE = new int[]{2130968721};
    private static final int[] STATE_SINGLE_VALUE = new int[]{2130968983};
    private static final int[] STATE_NORMAL = new int[0];
    private static final int INVALID_INDEX = -1;
    
}
