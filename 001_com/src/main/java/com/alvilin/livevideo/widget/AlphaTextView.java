/*
 * Animates a text view's alpha between unselected, selected and focused levels, with levels,
 * duration and colors read from the AlphaTextView styleable attributes. Focus and selection
 * changes each start a fill-after AlphaAnimation from the last target level (currentAlpha) to the
 * new one, so the transitions chain smoothly. While the view is focused, focus wins over
 * selection. lockAnimation suppresses focus-driven animation until the view is next selected.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class AlphaTextView extends ScaleTextView {

    private int animationDuration = 100;
    private float unselectedAlpha = 0.27f;
    private float selectedAlpha = 1.0f;
    private float focusedAlpha = 1.0f;
    /**
     * Target alpha of the last started animation; -1 means none has run yet, so the first
     * transition starts from unselectedAlpha.
     */
    private float currentAlpha = -1.0f;

    private int textColor = Color.BLACK;
    private int highlightColor = Color.WHITE;

    /**
     * Set by lockAnimation and cleared only by setSelected(true); while set, focus changes start
     * no animation.
     */
    private boolean focusLocked;

    public AlphaTextView(Context context) {
        this(context, null);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.AlphaTextView);
                // Styleable indexes are read by position: 0 duration, 1 unselected, 3 selected, 2
                // focused, 4 text color, 5 highlight color; any missing attribute keeps its field
                // default.
                animationDuration = a.getInt(0, animationDuration);
                unselectedAlpha = a.getFloat(1, unselectedAlpha);
                selectedAlpha = a.getFloat(3, selectedAlpha);
                focusedAlpha = a.getFloat(2, focusedAlpha);
                textColor = a.getColor(4, textColor);
                highlightColor = a.getColor(5, highlightColor);
            } finally {
                if (a != null) {
                    // Recycled in finally so the TypedArray is returned even if a read throws.
                    a.recycle();
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setTextColor(textColor);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!focusLocked) {
            setTextColor(Color.WHITE);
            // First transition: with defaults, gaining focus animates 0.27 to 1.0 over 100 ms.
            if (currentAlpha == -1) {
                currentAlpha = unselectedAlpha;
            }
            Animation animation = null;
            if (gainFocus) {
                animation = new AlphaAnimation(currentAlpha, focusedAlpha);
                currentAlpha = focusedAlpha;
            } else {
                // On losing focus, a selected view settles at selectedAlpha instead of dropping to
                // unselectedAlpha.
                if (isSelected()) {
                    animation = new AlphaAnimation(currentAlpha, selectedAlpha);
                    currentAlpha = selectedAlpha;
                } else {
                    animation = new AlphaAnimation(currentAlpha, unselectedAlpha);
                    currentAlpha = unselectedAlpha;
                }
            }

            animation.setDuration(animationDuration);
            // Fill-after keeps the end alpha once the animation finishes; without it the view
            // would snap back to full opacity.
            animation.setFillAfter(true);
            animation.setFillEnabled(true);

            startAnimation(animation);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (currentAlpha == -1) {
            setTextColor(Color.WHITE);
            currentAlpha = unselectedAlpha;
        }
        // A focused view keeps its focused alpha; only currentAlpha's chain is skipped, so the
        // next focus loss animates from focusedAlpha.
        if (!isFocused()) {
            Animation animation = null;
            if (selected) {
                animation = new AlphaAnimation(currentAlpha, selectedAlpha);
                currentAlpha = selectedAlpha;
            } else {
                animation = new AlphaAnimation(currentAlpha, unselectedAlpha);
                currentAlpha = unselectedAlpha;
            }
            animation.setDuration(animationDuration);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            startAnimation(animation);
        }
        if (selected) {
            // Selecting the view releases a lock set by lockAnimation.
            focusLocked = false;
        }
    }

    public final void lockAnimation() {
        focusLocked = true;
    }

    public final boolean isAnimationLocked() {
        return focusLocked;
    }

}
