/*
 * Shows one of a list of named values and lets the user cycle through them. setEntries stores
 * parallel arrays of display names and values. setValue or a left/right step picks one value, and
 * its name becomes the text. D-pad left/right keys and touches on the left or right padding strip
 * both go through stepSelection, which wraps around the list and sets the pressed-side flags.
 * drawableStateChanged maps those flags, the single-value flag and interactive onto custom
 * background states. applyValue is the one place that changes currentValue and selectedIndex and
 * calls the OnValueChangedListener.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.base.util.Logger;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleTextView;

public class MultiValueText extends ScaleTextView implements View.OnClickListener, View.OnFocusChangeListener{

	/**
	 * Position of currentValue in values, or -1 when nothing has been chosen since the last
	 * setEntries; onClick uses -1 to decide whether to apply a default.
	 */
	private int selectedIndex = -1;
	private String currentValue;
	private String[] entries;
	private String[] values;
	
	private boolean interactive = true;
	private boolean pressedLeft = false;
	private boolean pressedRight = false;
	/**
	 * True when there are fewer than two entries; it turns off stepping and selects the
	 * single-value background and the faded text colour.
	 */
	private boolean singleValue = false;
	/**
	 * Set on the first DOWN or MOVE of a touch so that later MOVE events do not step again;
	 * cleared on UP or CANCEL.
	 */
	private boolean touchHeld = false;
	
    public interface OnValueChangedListener {
        void onValueChanged(View v, String oldValue, String newValue);
    }
	
	private OnValueChangedListener listener;
	
	private Context context;
	
	/** 可点击时的状态 */
	private static final int[] STATE_EDITABLE = {R.attr.editable};
	/** 左键按下的状态 */
	private static final int[] STATE_EDITABLE_PRESSED_LEFT = {R.attr.editable, R.attr.pressed_left};
	/** 右键按下的状态 */
	private static final int[] STATE_EDITABLE_PRESSED_RIGHT = {R.attr.editable, R.attr.pressed_right};
	/** 按下状态 */
	private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
	/** 可聚焦时的状态 */
	private static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
	/** 可选择数据数量小于2时的状态 */
	private static final int[] STATE_SINGLE_VALUE = {R.attr.single_value};
	/** 空状态 */
	private static final int[] STATE_NONE = {};
	
	
	public MultiValueText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnClickListener(this);
        setOnFocusChangeListener(this);
	}
	
	public MultiValueText(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	@Override
    protected void drawableStateChanged() {
		// The single-value state wins over all others; otherwise a left press wins over a right
		// press, and a non-interactive view gets the empty state. setState replaces the drawable's
		// whole state with the chosen array.
		final Drawable background = getBackground();
		if (background != null && background.isStateful()) {
			final int[] state;
			if (singleValue) {
				state = STATE_SINGLE_VALUE;	
			} else {
				if (interactive) {
					if (pressedLeft) {
						state = STATE_EDITABLE_PRESSED_LEFT;					
					} else if (pressedRight) {
						state = STATE_EDITABLE_PRESSED_RIGHT;
					} else {
						state = STATE_EDITABLE;
					}
				} else {
					state = STATE_NONE;
				}
			}
			background.setState(state);
		}
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(interactive){
			final int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
                // Any action other than UP counts as a press, so each repeated key-down steps
                // again, and UP only clears the pressed look; the key is consumed in both cases.
                return stepSelection(true, event.getAction() != KeyEvent.ACTION_UP);
			case KeyEvent.KEYCODE_DPAD_RIGHT: 
                return stepSelection(false, event.getAction() != KeyEvent.ACTION_UP);
			}
		}
		   
		return super.dispatchKeyEvent(event);
	}
	
	@Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
    	// The base touch handling runs first, and if it does not consume the event nothing below
    	// runs.
    	if (!super.onTouchEvent(event)) {
            return false;
        }
    	
    	if (interactive) {
    		switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_MOVE:
    		    if (touchHeld) {
    		    	// just hold, no more action.
    		    	return true;
    		    }
    		    touchHeld = true;
    		    final int touchX = (int) event.getX();
    			// Only a touch inside the left padding steps back and only a touch inside the
    			// right padding steps forward; a touch on the text area sets touchHeld without
    			// stepping.
    			if (touchX >= 0 && touchX <= getPaddingLeft()){
    			    stepSelection(true, true);
    			} else if (touchX >= getWidth() - getPaddingRight() && touchX <= getWidth()) {
    				stepSelection(false, true);
    			}
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:
    		    touchHeld = false;
    			// With down false no value changes; the call only clears both pressed flags and
    			// refreshes the background.
    			stepSelection(false, false);
    			break;
    		}
    	}
    	return true;
    }
	
	   public final void setOnValueChangedListener(OnValueChangedListener listener) {
	       this.listener = listener;
	   }
	   
	   /**
	    * 设置多值控件的名称和值。值的数量必须和名称的数量一样。
	    */
	   public final void setEntries(String[] entries, String[] values) {
	       this.entries = entries;
	       this.values = values;
	       
	       // The old selection is dropped, but the text keeps its old content until setValue or a
	       // step applies a value.
	       currentValue = null;
	       selectedIndex = -1;
	       
	       // if data list has an invalid size , switch to single value state
	       singleValue = !(entries != null && entries.length > 1);
	       if(singleValue){
	    	   setTextColor(getResources().getColor(R.color.settings_font_color_fade));
	       }else{
	    	   setTextColor(getResources().getColor(R.color.settings_font_color));
	       }
	       
	       refreshDrawableState();
	   }
	   
	   public final void setValue(String value) {
		   applyValue(true, false, value);
	   }
	   
	   private void applyValue(boolean checkValidity, boolean forceToListener, String value) {
	       // Runs at most two passes: when a value is not in values, the second pass looks for
	       // values[0] instead.
	       while (true) {
		       if (value == null) {
		    	   value = "";
		       }
		       
		       String[] e = entries;
		       String[] v = values;
			   
		       if (checkValidity && !hasValidEntries(e, v)) {
		           throw new IllegalArgumentException("Invalid names and values in MultiValueText.");
		       }
		       
		       int index = -1;
		       // Searches from the end, so if values holds duplicates the last matching position
		       // is selected.
		       for (int i = v.length - 1; i >= 0; i--) {
		           if (v[i].equals(value)) {
		               index = i;
		               break;
		           }
		       }
		       
		       if (index >= 0) {
			       setText(e[index]);
			       // The listener hears only real changes unless forced, and receives the previous
			       // value, which is null for the first selection after setEntries.
			       if (forceToListener || !value.equals(currentValue)) {
			           final OnValueChangedListener lst = listener;
			           if (lst != null) {
			               lst.onValueChanged(this, currentValue, value);
			           }
			       }
			       currentValue = value;
			       selectedIndex = index;
			       return;
		       }
		       
		       Logger.d("MultiValueText", "MultiValueText can't find val: " + value);
		       // reset 值: retry with the first value and always notify the listener
		       forceToListener = true;
		       // Fallback: an unknown value selects the first entry and notifies the listener even
		       // if that entry is already current.
		       value = v[0];
		       checkValidity = false;
	       }
	   }
	   
	   /**
	    * 往左边或者右边移动一步来改变数据
	    * @param toCtrlLeftSide 按下的部分true 左边 false 右边
	    * @param down 是否切换到按下的状态
	    */
	   private boolean stepSelection(final boolean toCtrlLeftSide, final boolean down) {
		   final boolean handled = true;
		   
		   if(!singleValue){
			   String[] e = entries;
			   final String[] v = values;
			   final int n = e.length;
			   int i = selectedIndex;
			   if (down && n > 1) {
			       if (toCtrlLeftSide) {
			           // Left wraps from 0 (or -1) to n-1; with n = 3 and i = 0 the new index is
			           // 2.
			           i = (i > 0 ? i : n) - 1;
			       } else {
			           // Right wraps from n-1 to 0; with i = -1 the new index is 0, so the first
			           // right step with nothing selected picks the first entry.
			           i = (++i < n ? i : 0);
			       }
			       applyValue(false, false, v[i]);
			   }
			   if (toCtrlLeftSide) {
			       pressedLeft  = down;
			       pressedRight = false;
			   } else {
			       pressedLeft  = false;
			       pressedRight = down;
			   }
			   refreshDrawableState();
		   }
	       return handled;
	   }
	   
	   private static boolean hasValidEntries(String[] entries, String[] values) {
	       return entries != null && values != null && entries.length == values.length && entries.length > 0;
	   }

		@Override
		public void onClick(View v) {
		    // A click before any value is set selects the first entry and notifies the listener;
		    // later clicks only refresh the background.
		    if (selectedIndex == -1 && hasValidEntries(entries, values)) {
		        // 如果没有数据也没有数据显示，提供默认值
	            Logger.d("MultiValueText", "MultiValueText has not set default value.");
	            applyValue(false, true, values[0]);
		    }
			refreshDrawableState();
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 移动焦点的事件，失去焦点，恢复初始UI
			if(!hasFocus){
				if(interactive){
					refreshDrawableState();
				}
			}
		}

}
