/*
 * Provides an on-screen letter keyboard whose keys are views inflated from a layout and wired up
 * through KEYCODE_MAP. The map's keys become the views' tags and are what mCurrentIndex stores,
 * with -1 meaning no key is current. A click makes a key current, moves focus to it and passes its
 * text to the registered SearchBarListener. The focus handler paints the current key in a fixed
 * color, even while focus sits on another key. start() makes the entry under key 0 current and
 * tells the listener.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SearchBar extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener{
    private SearchBarListener listener;
    /**
     * Maps each key code, plus the literal 0, to a key view id; these keys are the tag values and
     * the only values mCurrentIndex takes besides -1.
     */
    private static final HashMap<Integer, Integer> KEYCODE_MAP;
    static 
    {
        KEYCODE_MAP = new HashMap<Integer, Integer>();
        KEYCODE_MAP.put(KeyEvent.KEYCODE_A, R.id.keyboard_a);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_B, R.id.keyboard_b);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_C, R.id.keyboard_c);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_D, R.id.keyboard_d);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_E, R.id.keyboard_e);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_F, R.id.keyboard_f);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_G, R.id.keyboard_g);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_H, R.id.keyboard_h);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_I, R.id.keyboard_i);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_J, R.id.keyboard_j);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_K, R.id.keyboard_k);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_L, R.id.keyboard_l);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_M, R.id.keyboard_m);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_N, R.id.keyboard_n);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_O, R.id.keyboard_o);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_P, R.id.keyboard_p);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Q, R.id.keyboard_q);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_R, R.id.keyboard_r);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_S, R.id.keyboard_s);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_T, R.id.keyboard_t);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_U, R.id.keyboard_u);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_V, R.id.keyboard_v);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_W, R.id.keyboard_w);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_X, R.id.keyboard_x);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Y, R.id.keyboard_y);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Z, R.id.keyboard_z);
        KEYCODE_MAP.put(0, R.id.keyboard_0);
    }
    /**
     * Tag of the current key, or -1 before start() or the first click; every lookup through
     * KEYCODE_MAP that uses it is skipped while it is -1.
     */
    private int mCurrentIndex = -1;
    private int mTargetIndex = -1;
    
    /**
     * 得到当前焦点所在的位置
     * @return the mCurrentIndex
     */
    private int getCurrentFocusViewTarget() {
	return mCurrentIndex;
    }

    /**
     * this describes a interface set its listener should be implements
     *
     */
    public interface SearchBarListener {
	/**
	 * onKeywordSelected notices the listener that user has type down the Keys
	 * @param keyword list the keyword(s) user type
	 */
	public void onKeywordSelected(String keyword);
	/**
	 * it will called when the SearchBar is start initialized and layout's well
	 */
	public void onStarted();
    }

    /**
     * init the SearchBar, let its can be focused support OnFocusChangeListener interface
     * @param context
     */
    public SearchBar(Context context, AttributeSet attrs,int defStyle) {
	super(context, attrs,defStyle);
	initView(context);
    }
    
    public SearchBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView(context);
    }

    public SearchBar(Context context) {
	super(context);
	initView(context);
    }
    
    /**
     * set OnClickListener to the SearchBar
     * @param listener
     */
    private void setClicklistenerForKeybordView(OnClickListener listener) {
	// Views not present in the inflated layout are skipped, so the map may list more keys than the
	// layout holds.
	Set<Integer> keys = KEYCODE_MAP.keySet();
	for (Iterator<Integer> iterator = keys.iterator(); iterator
		.hasNext();) {
	    int keyValue = (int) iterator.next();
	    View v = findViewById(KEYCODE_MAP.get(keyValue));
	    if (v != null) {
		// The tag is the map key, for example KEYCODE_C for keyboard_c, which onClick and
		// onFocusChange later compare against mCurrentIndex.
		v.setTag(keyValue);
		v.setOnClickListener(listener);
		v.setOnFocusChangeListener(this);
	    }
	}
    }
    
    /**
     * 设置当前focus所在view的位置
     * @param currentFocus the mCurrentIndex to set
     */
    private void setCurrentFocusViewTarget(int currentFocus) {
	this.mCurrentIndex = currentFocus;
    }
    
       
    /**
     * Set up the UI elements.
     */
    public void initView(Context context) {
	// Inflation must come before the wiring below, because setClicklistenerForKeybordView looks
	// the key views up with findViewById.
	LayoutInflater.from(context).inflate(R.layout.search_bar,
		this);
	setOnFocusChangeListener(this);
	setClicklistenerForKeybordView(this);
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
	// Clicking the key that is already current does nothing, so the listener is not notified twice
	// for the same key.
	if(mCurrentIndex == (Integer)view.getTag()){ 
	    return;
	} else {
	    // The text is read before any colors change; it is only reported below when it is a
	    // String, not some other CharSequence.
	    Object obj = ((TextView)view).getText();
	    // The old current key goes back to the normal selector colors before the new key takes
	    // over.
	    if(mCurrentIndex != -1){
		((TextView) findViewById(KEYCODE_MAP.get(mCurrentIndex)))
		.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
	    }		
	    setCurrentFocusViewTarget((Integer) view.getTag());
	    // Requesting focus runs onFocusChange, which paints the new key with the selector and the
	    // old one in the fixed color.
	    view.requestFocus();
	    if(obj instanceof String){
		listener.onKeywordSelected((String)obj);
	    }
	}
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	if (hasFocus) {
	    // While focus moves around, the current key keeps the fixed color so the user can still
	    // see which key is chosen.
	    if (mCurrentIndex != -1) {
		((TextView) findViewById(KEYCODE_MAP.get(mCurrentIndex)))
			.setTextColor(getResources().getColor(
				R.color.color_bleu));
	    }
	    ((TextView) view).setTextColor(getResources().getColorStateList(
		    R.color.text_color_selector));
	} else {
	    ((TextView) view).setTextColor(getResources().getColorStateList(
		    R.color.text_color_selector));
	    // A key that loses focus keeps the fixed color when it is the current one; every other key
	    // goes back to the selector colors.
	    if (mCurrentIndex == (Integer) view.getTag()) {
		((TextView) view).setTextColor(getResources().getColor(
			R.color.color_bleu));
	    }
	}
    }
    
    /**
     * saveTargetIndex is used to save the current target focused item's position
     */
    public void saveTargetIndex() {
	// Nothing to save before any key is current.
	if(mCurrentIndex == -1) {
	    return;
	}
	mTargetIndex = mCurrentIndex;
	TextView targetTextView = (TextView) findViewById(KEYCODE_MAP
		.get(mCurrentIndex));
	targetTextView.setTextColor(getResources().getColor(
		R.color.color_bleu));
	
    }

    /** supported the SearchBarListener register
     * 
     * @param listener 
     */
    public void setSearchBarInfoListener(SearchBarListener listener) {
	this.listener = listener;
    }
    
    /**
     * 初始化UI坐标
     */
    public void start() {
	// Index 0 is the map key for keyboard_0, so that view is painted as the current key before the
	// listener learns the bar is ready.
	mCurrentIndex = 0;
	((TextView) findViewById(KEYCODE_MAP.get(mCurrentIndex)))
	    .setTextColor(getResources().getColor(
		R.color.color_bleu));
	if(listener != null) {
	    listener.onStarted();
	}
    }
}
