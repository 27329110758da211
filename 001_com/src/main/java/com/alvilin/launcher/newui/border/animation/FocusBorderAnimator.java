/*
 * Moves and resizes a focus border view onto whichever view gains focus and plays a shimmer sweep
 * over it. onFocusGained calls the onBorderFocus hook, scales the focused view, then calls
 * applyBorder. Subclasses implement applyBorder to work out the border's offset and size and pass
 * them to animateFocus, which runs the move-and-resize set and the shimmer together. draw paints
 * the shimmer each frame. setFocusBorderView must be called before any focus event, since
 * setBorderColor and getRelativeRect use that view directly.
 */
package com.alvilin.launcher.newui.border.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.alvilin.launcher.newui.border.FocusBorderView;
import com.alvilin.launcher.newui.border.scale.ScaleView;

import java.util.ArrayList;
import java.util.List;

public class FocusBorderAnimator extends BorderAnimator {
    private FocusBorderView focusBorderView;
    protected AnimatorSet animatorSet;
    /**
     * A single helper is reused for every focus change; it is pointed at the current target before
     * the width and height animators drive it.
     */
    protected ScaleView scaleView = new ScaleView(null);
    private ShimmerEffect shimmer = new ShimmerEffect();

    @Override
    public boolean draw(Canvas canvas) {
        shimmer.draw(canvas);
        return true;
    }

    @Override
    public void onFocusLost(View view, float scaleX, float scaleY) {
        if (view != null) {
            onBorderNormal(view);
            view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(300).start();
        }
    }

    public void setShape(int shape){
        shimmer.setShape(shape);
    }

    public FocusBorderView getFocusBorderView() {
        return focusBorderView;
    }

    protected void animateFocus(View target, int x, int y, int fromw, int fromh, int tow, int toh) {
        // Cancelling the previous set first stops a half-finished move from competing with the new
        // one when focus changes quickly.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Given only one value, each ObjectAnimator starts from the property's current value, so
        // the border moves from wherever it is now to x and y.
        ObjectAnimator x1 = ObjectAnimator.ofFloat(target, "translationX", x);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(target, "translationY", y);
        scaleView.setView(target);
        ObjectAnimator w = ObjectAnimator.ofInt(scaleView, "width", fromw, tow);
        ObjectAnimator h = ObjectAnimator.ofInt(scaleView, "height", fromh, toh);
        List<Animator> listAnimators = new ArrayList<>();
        AnimatorSet animatorSetMoveAndScale = new AnimatorSet();
        // attachView must run before createAnimator, because createAnimator sizes the sweep from
        // the width and height stored here.
        shimmer.attachView(focusBorderView, tow, toh);
        AnimatorSet animatorSetTogether = new AnimatorSet();
        animatorSetTogether.playTogether(x1, y1, w, h);
        animatorSetTogether.setInterpolator(new DecelerateInterpolator(1.0f));
        animatorSetTogether.setDuration(300);
        // The move starts 50 ms after start and lasts 300 ms with a decelerating curve. The
        // shimmer, started by the same outer set, waits for its own 400 ms delay.
        animatorSetTogether.setStartDelay(50);
        listAnimators.add(animatorSetTogether);
        listAnimators.add(shimmer.createAnimator());
        animatorSetMoveAndScale.playTogether(listAnimators);
        animatorSet = animatorSetMoveAndScale;
        animatorSet.start();
    }

    protected void scaleTo(View view, float scaleX, float scaleY) {
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(300).start();
    }

    @Override
    public void setFocusBorderView(FocusBorderView borderView) {
        this.focusBorderView = borderView;
    }

    @Override
    public void setBorderColor(int color) {
        focusBorderView.setBackgroundColor(color);
    }

    @Override
    public void onAttachBorderView(FocusBorderView focusBorderView) {
    }

    @Override
    public void onFocusGained(View view, float scaleX, float scaleY) {
        if (view != null) {
            onBorderFocus(view);
            scaleTo(view, scaleX, scaleY);
            try {
                // Exceptions from applyBorder, such as a failed cast, are printed and swallowed,
                // so the scaling already started still completes.
                applyBorder(view, focusBorderView, scaleX, scaleY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Implemented by subclasses.
    protected void onBorderFocus(View focusView) {
        // The base body throws a NullPointerException, so any animator that handles focus events
        // must override this hook and the two below.
        throw null;
    }

    // Implemented by subclasses.
    protected void onBorderNormal(View normalView) {
        throw null;
    }

    // Implemented by subclasses.
    public void applyBorder(View focusView, View targetView, float scaleX, float scaleY) {
        throw null;
    }

    public Rect getRelativeRect(View targetView) {
        ViewGroup viewGroup = (ViewGroup) focusBorderView.getParent();

        // Offsetting an empty rect into the parent's coordinates gives the target's top-left
        // corner there. offsetDescendantRectToMyCoords throws IllegalArgumentException if the
        // target is not a descendant of that parent.
        Rect targetRect = new Rect();
        viewGroup.offsetDescendantRectToMyCoords(targetView, targetRect);
        return targetRect;
    }
}
