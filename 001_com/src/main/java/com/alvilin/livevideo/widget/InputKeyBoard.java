package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class InputKeyBoard extends ScaleLayoutParamsLinearLayout{

    /**
     * Maps hardware keycodes to the ids of on-screen key views. DEL and UNKNOWN map to keys that
     * produce no character.
     */
    private static final  HashMap<Integer, Integer> KEYCODE_MAP = new HashMap<Integer, Integer>();
    private ArrayList<View> mRightLineKeys;
    
    /**
     * Right-column keys. Several of these ids are also KEYCODE_MAP values, for F, L, R, X, 4 and
     * 0.
     */
    private final int[] RIGHT_LINE_ID = {
            2131362107,
            2131362251,
            2131362500,
            2131362801,
            2131362395,
            2131362391};
    

    static {
        KEYCODE_MAP.put(KeyEvent.KEYCODE_A, 2131361792);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_B, 2131361880);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_C, 2131361930);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_D, 2131361992);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_E, 2131362036);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_F, 2131362107);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_G, 2131362147);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_H, 2131362189);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_I, 2131362202);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_J, 2131362247);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_K, 2131362248);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_L, 2131362251);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_M, 2131362333);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_N, 2131362365);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_O, 2131362401);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_P, 2131362412);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Q, 2131362492);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_R, 2131362500);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_S, 2131362545);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_T, 2131362622);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_U, 2131362719);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_V, 2131362737);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_W, 2131362786);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_X, 2131362801);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Y, 2131362802);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Z, 2131362803);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_1, 2131362392);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_2, 2131362393);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_3, 2131362394);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_4, 2131362395);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_5, 2131362396);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_6, 2131362397);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_7, 2131362398);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_8, 2131362399);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_9, 2131362400);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_0, 2131362391);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_DEL, 2131362004);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_UNKNOWN, 2131361963);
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
        // Returns null for unmapped codes, for the DEL and UNKNOWN entries, and when the view is
        // missing, is not a TextView, or holds non-String text such as a Spanned. When a key is
        // found it also receives focus.
        if (KEYCODE_MAP.containsKey(pKc)) {
            int id = KEYCODE_MAP.get(pKc);
            if (id == 2131362004 || 2131361963 == id) {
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
    
    public void onKeyPressed(int pKc) {
        // Only moves focus to the matching key, and unmapped codes are ignored.
        if (KEYCODE_MAP.containsKey(pKc)) {
            View v = findViewById(KEYCODE_MAP.get(pKc));
            if (null != v) {
                v.requestFocus();
            }
        }
    }

    public void setClicklistenerForKeybordView(OnClickListener l) {
        Collection<Integer> ids = KEYCODE_MAP.values();
        // Only mapped keys get the listener, and ids absent from this layout are skipped.
        for (Integer id : ids) {
            View v = findViewById(id);
            if (null != v) {
                v.setOnClickListener(l);
            }
        }
    }

    public void setRightLineKeyNextFocusView(View v) {
        // Built once. Later calls reuse the list, so ids that were missing on the first call stay
        // excluded.
        if (mRightLineKeys == null) {
            mRightLineKeys = new ArrayList<View>();
            for (int id: RIGHT_LINE_ID) {
                View view = findViewById(id);
                if (view != null) {
                    mRightLineKeys.add(view);
                }
            }
        }
        // v must be non-null. Every right-column key then moves focus right to it.
        int id = v.getId();
        for (View view : mRightLineKeys) {
            view.setNextFocusRightId(id);
        }
    }
}
