/*
 * Shows a check result as a left-hand status icon plus a text line. setState picks the icon for
 * the state and a text stored earlier through setStateTexts. setStateText takes the text directly.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class FaultCheckItemView extends ScaleTextView {

    /**
     * Read by iconFor in enum order: normal uses index 0, fail 1, checking 2.
     */
    private static final int[] icons = {
            R.drawable.icon_check_success,
            R.drawable.icon_check_failed,
            R.drawable.icon_checking
    };

    public FaultCheckItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FaultCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaultCheckItemView(Context context) {
        super(context);
    }

    public static enum State {
        normal, fail, checking
    }

    /**
     * The given text is shown as is and leaves the stored per-state texts unchanged.
     */
    public final void setStateText(State state, String text) {
        showIconAndText(iconFor(state), text);
    }

    public final void setState(State state) {
        int id = 0;
        String text = null;

        // If no texts were ever registered, text stays null and still replaces what is shown.
        id = iconFor(state);
        if (stateTexts != null) {
            switch (state) {
            case normal:
                text = stateTexts.normalText;
                break;

            case fail:
                text = stateTexts.failText;
                break;

            case checking:
                text = stateTexts.checkingText;
                break;
            }
        }

        showIconAndText(id, text);
    }

    /**
     * A null state makes the switch throw NullPointerException.
     */
    private static int iconFor(State state) {
        int id = 0;
        switch (state) {
        case normal:
            id = icons[0];
            break;

        case fail:
            id = icons[1];
            break;

        case checking:
            id = icons[2];
            break;
        }
        return id;
    }

    private void showIconAndText(int icon, String text) {
        // Forces the view visible, so a hidden item appears the first time a state is set.
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
        // The icon goes in the left slot at its intrinsic size, and the other three slots are
        // cleared.
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        setText(text);
    }

    private StateTexts stateTexts;

    /**
     * Arguments come in checking, normal, fail order, unlike the enum. An id of 0 leaves that
     * state's text null.
     */
    public final void setStateTexts(int checkingTextId, int normalTextId, int failTextId) {
        String checkingText = null;
        String normalText = null;
        String failText = null;

        Resources res = getContext().getResources();
        if (checkingTextId != 0) {
            checkingText = res.getString(checkingTextId);
        }

        if (normalTextId != 0) {
            normalText = res.getString(normalTextId);
        }

        if (failTextId != 0) {
            failText = res.getString(failTextId);
        }

        setStateTexts(checkingText, normalText, failText);
    }

    /**
     * Creates the holder on first use, then overwrites all three texts, so a later call clears
     * texts it omits.
     */
    private void setStateTexts(String checkingText, String normalText, String failText) {
        if (stateTexts == null) {
            stateTexts = new StateTexts();
        }

        stateTexts.checkingText = checkingText;
        stateTexts.normalText = normalText;
        stateTexts.failText = failText;
    }

    final class StateTexts {
        String checkingText;
        String normalText;
        String failText;
    }

}
