package com.alvilin.livevideo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputKeyBoardTest {

    private static TextView key(InputKeyBoard board, int id, String text) {
        TextView v = new TextView(board.getContext());
        v.setId(id);
        v.setText(text);
        v.setFocusable(true);
        board.addView(v);
        return v;
    }

    @Test
    public void hardwareKeysReachTheirOnScreenKeys() {
        Context context = RuntimeEnvironment.application;
        InputKeyBoard board = new InputKeyBoard(context);
        key(board, R.id.a, "A");
        TextView f = key(board, R.id.key_f, "F");
        TextView zero = key(board, R.id.num_0, "0");
        key(board, R.id.delete_key, "Del");
        View list = new View(context);
        list.setId(R.id.keyboard);

        assertEquals("A", board.getStringByKeyCode(KeyEvent.KEYCODE_A));
        assertEquals("0", board.getStringByKeyCode(KeyEvent.KEYCODE_0));
        assertNull(board.getStringByKeyCode(KeyEvent.KEYCODE_DEL));
        assertNull(board.getStringByKeyCode(KeyEvent.KEYCODE_B));
        assertNull(board.getStringByKeyCode(KeyEvent.KEYCODE_DPAD_UP));

        board.setRightLineKeyNextFocusView(list);
        assertEquals(R.id.keyboard, f.getNextFocusRightId());
        assertEquals(R.id.keyboard, zero.getNextFocusRightId());

        board.setClicklistenerForKeybordView(v -> { });
        assertTrue(f.hasOnClickListeners());
    }
}
