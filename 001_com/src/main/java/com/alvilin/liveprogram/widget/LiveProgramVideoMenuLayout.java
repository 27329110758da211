/*
 * Option menu with two ArrowView selectors, one for screen ratio and one for definition, populated
 * by setData from a map holding "ratio", "definition" and "definitions". Each selector turns a
 * picked position into a value through two index-aligned lists, labels for display and values for
 * the listener, and reports that value to OptionMenuListener. Key handling goes through an
 * externally supplied key listener. Key events are offered to it first, and every selection or
 * touch calls it with KEYCODE_UNKNOWN and a null event so the owner can close the menu.
 * onFinishInflate must have found both views before setData runs, and onDestroy cancels their
 * pending scrolls.
 */
package com.alvilin.liveprogram.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.widget.ArrowView;
import app.parameter.ParameterAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveProgramVideoMenuLayout extends LinearLayout {
    public static final String TAG = "LiveProgramVideoMenuLayout";

	private ArrowView mRatioView;
	private ArrowView mDefinitionView;
	
	// screen modes, in the same order as SCREEN_NOTICE
	static final ArrayList<Integer> SCREEN_MODES = new ArrayList<Integer>();
    static {
        // Mode values, index-aligned with SCREEN_NOTICE; the index chosen in the selector is
        // looked up here.
        SCREEN_MODES.add(0);
        SCREEN_MODES.add(1);
        SCREEN_MODES.add(2);
        SCREEN_MODES.add(3);
        SCREEN_MODES.add(4);
    }
    public static final ArrayList<String> SCREEN_NOTICE = new ArrayList<String>();
    static {
        // Labels are resolved once, when the class loads, through the application context.
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_best_fit));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_4_3));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_16_9));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_full_screen));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_crop));
    }
    /**
     * Definition levels accepted by setData, index-aligned with mDefinitionNotices; setData
     * appends, so calling it twice adds the entries again.
     */
    List<Integer> mDefinitions = new ArrayList<Integer>();
    private List<String> mDefinitionNotices = new ArrayList<String>();

    OptionMenuListener mListener;

    public LiveProgramVideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LiveProgramVideoMenuLayout(Context context) {
        super(context);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRatioView = (ArrowView) findViewById(R.id.ratio);
		mDefinitionView = (ArrowView) findViewById(R.id.definition);
	}

	public void setData(Map<String, Object> map) {
		try {
		    // Unboxing casts: a missing key or a non-Integer value throws and is caught below, so
		    // a missing "ratio" leaves both selectors uninitialised.
		    int ratio = (Integer) map.get("ratio");
            initRatioView(ratio);
            int definition = (Integer) map.get("definition");
            List<Integer> defs = (List<Integer>) map.get("definitions");
            if(defs != null) {
                for(int v : defs) {
                    // Levels without a display name are dropped from both lists together, which
                    // keeps their indexes aligned.
                    String  title = ParameterAgent.getDefinitionName(getContext(), v);
                    if(title != null) {
                        mDefinitions.add(v);
                        mDefinitionNotices.add(title);
                    }
                }
            }
            initDefinitionView(definition);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
    public interface OptionMenuListener {
        void onRatioChange(int ratio, String title);

        void onDefinitionChange(int def);
    }
	
	/**
	 * Stored here instead of being handed to View, so only dispatchKeyEvent and onKey invoke it.
	 */
	private View.OnKeyListener mOnKeyListener;
	@Override
	public void setOnKeyListener(View.OnKeyListener onKeyListener) {
	    mOnKeyListener = onKeyListener;
	}
	
	public void setOptionMenuDataChangeListener(OptionMenuListener listener) {
        mListener = listener;
    }

	/**
	 * Unknown ratios fall back to the first mode.
	 */
	private int getRatioIndex(int ratio) {
        for(int i = 0; i < SCREEN_MODES.size(); i++) {
            if(ratio == SCREEN_MODES.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unknown levels select index 0: definitions [4, 2] with definition 3 preselect 4; with no
     * definitions the index 0 has no entry behind it.
     */
    private int getDefinitionIndex(int definition) {
        for(int i = 0; i < mDefinitions.size(); i++) {
            if(definition == mDefinitions.get(i)) {
                return i;
            }
        }
        return 0;
    }

    private void initDefinitionView(int definition) {
        mDefinitionView.setItems(mDefinitionNotices, getDefinitionIndex(definition));
        mDefinitionView.setListener(
                new ArrowView.OnIndexChangedListener() {

                    @Override
                    public void onIndexChanged(ArrowView view, int pos) {
                        // Out-of-range positions wrap to 0, and the menu is signalled before any
                        // value is reported.
                        if (pos >= mDefinitionNotices.size()) {
                            pos = 0;
                        }
                        onKey(null); // 延时让layout消失
                        if (pos <0 || pos >= mDefinitions.size()) {
                            return;
                        }
                        if (mListener != null) {
                            mListener.onDefinitionChange(mDefinitions.get(pos));
                        }
                    }
                });
    }

    private void initRatioView(int ratio) {
        mRatioView.setItems(SCREEN_NOTICE, getRatioIndex(ratio));
        mRatioView.setListener(new ArrowView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(ArrowView view, int pos) {
                if (pos >= SCREEN_NOTICE.size()) {
                    pos = 0;
                }
                onKey(null); // 延时让layout消失
                if (pos < 0 || pos >= SCREEN_MODES.size()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onRatioChange(SCREEN_MODES.get(pos),
                            SCREEN_NOTICE.get(pos));
                }
            }
        });
    }
    
	private void dismissMenuDelay() {
	    onKey(null);
	}
	
    /**
     * Returns false when no listener is set; the event passed on may be null.
     */
    private boolean onKey(KeyEvent event) {
        if (mOnKeyListener != null) {
            return mOnKeyListener.onKey(this, KeyEvent.KEYCODE_UNKNOWN, event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (mOnKeyListener != null) {
            handled = mOnKeyListener.onKey(this, KeyEvent.KEYCODE_UNKNOWN, event);
        }
        if (handled) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, including touches on the selectors, signals the listener first and is then
        // dispatched normally.
        dismissMenuDelay();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Call when the menu is discarded so neither selector keeps a queued scroll.
     */
    public void onDestroy() {
        if (mDefinitionView != null) {
            mDefinitionView.cancelPendingScroll();
        }
        if (mRatioView != null) {
            mRatioView.cancelPendingScroll();
        }
    }
}
