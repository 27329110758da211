/*
 * A keyboard layout that maps hardware key codes for letters, digits, delete and KEYCODE_UNKNOWN
 * to key views in the layout. A physical key press can then move focus to the matching on-screen
 * key or fetch that key's label. The same map lets one click listener be attached to every mapped
 * key. The keys listed in RIGHT_LINE_ID can also have their right-hand focus pointed at a given
 * view.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class InputKeyBoard extends ScaleLayoutParamsLinearLayout{

    /**
     * Static and shared by every instance; keys are KeyEvent codes and values are view ids looked
     * up with findViewById, and each caller skips an id that has no view in this layout.
     */
    private static final  HashMap<Integer, Integer> KEYCODE_MAP = new HashMap<Integer, Integer>();
    /**
     * Built on the first setRightLineKeyNextFocusView call and reused after that, so key views
     * added to the layout later are not included.
     */
    private ArrayList<View> mRightLineKeys;
    
    private final int[] RIGHT_LINE_ID = {
            R.id.key_f,
            R.id.l,
            R.id.r,
            R.id.x,
            R.id.num_4,
            R.id.num_0};
    

    static {
        KEYCODE_MAP.put(KeyEvent.KEYCODE_A, R.id.a);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_B, R.id.b);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_C, R.id.c);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_D, R.id.d);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_E, R.id.e);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_F, R.id.key_f);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_G, R.id.g);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_H, R.id.h);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_I, R.id.i);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_J, R.id.j);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_K, R.id.k);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_L, R.id.l);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_M, R.id.m);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_N, R.id.n);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_O, R.id.o);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_P, R.id.p);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Q, R.id.q);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_R, R.id.r);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_S, R.id.s);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_T, R.id.t);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_U, R.id.u);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_V, R.id.v);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_W, R.id.w);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_X, R.id.x);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Y, R.id.y);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Z, R.id.z);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_1, R.id.num_1);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_2, R.id.num_2);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_3, R.id.num_3);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_4, R.id.num_4);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_5, R.id.num_5);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_6, R.id.num_6);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_7, R.id.num_7);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_8, R.id.num_8);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_9, R.id.num_9);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_0, R.id.num_0);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_DEL, R.id.delete_key);
        // KEYCODE_UNKNOWN maps to the clean key, so any event that reports that code reaches it.
        KEYCODE_MAP.put(KeyEvent.KEYCODE_UNKNOWN, R.id.clean_key);
    }

    public InputKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public InputKeyBoard(Context context) {
        super(context);
    }

    /**
     * 获得输入法键盘的文字.
     * @param pKc keycode
     * @return 文字
     */
    public String getStringByKeyCode(int pKc) {
        // Returns null for unmapped codes, for the delete and clean keys, for a missing or
        // non-TextView key, and for a label that is not a plain String, such as a Spannable. A key
        // that is found takes focus as a side effect.
        if (KEYCODE_MAP.containsKey(pKc)) {
            int id = KEYCODE_MAP.get(pKc);
            if (id == R.id.delete_key || R.id.clean_key == id) {
                return null;
            }
            View v = findViewById(id);
            if (v instanceof TextView) {
                v.requestFocus();
                CharSequence cs = ((TextView) v).getText();
                if (cs instanceof String) {
                    String keyStr = (String) cs;
                    return keyStr;
                }
            }
        }
        return null;
    }
    
    /**
     * Only moves focus, and unlike getStringByKeyCode it also does this for the delete and clean
     * keys.
     */
    public void onKeyPressed(int pKc) {
        if (KEYCODE_MAP.containsKey(pKc)) {
            View v = findViewById(KEYCODE_MAP.get(pKc));
            if (null != v) {
                v.requestFocus();
            }
        }
    }

    /**
     * Attaches the listener to every mapped key, delete and clean included; ids with no view in
     * this layout are ignored.
     */
    public void setClicklistenerForKeybordView(OnClickListener l) {
        Collection<Integer> ids = KEYCODE_MAP.values();
        for (Integer id : ids) {
            View v = findViewById(id);
            if (null != v) {
                v.setOnClickListener(l);
            }
        }
    }

    public void setRightLineKeyNextFocusView(View v) {
        if (mRightLineKeys == null) {
            mRightLineKeys = new ArrayList<View>();
            for (int id: RIGHT_LINE_ID) {
                View view = findViewById(id);
                if (view != null) {
                    mRightLineKeys.add(view);
                }
            }
        }
        // v must not be null; every right-column key that was found gets v's id as its
        // next-focus-right target.
        int id = v.getId();
        for (View view : mRightLineKeys) {
            view.setNextFocusRightId(id);
        }
    }
}
