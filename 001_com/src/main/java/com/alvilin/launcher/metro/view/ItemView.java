/*
 * A clickable, focusable tile that wraps one view built from an ItemData and forwards clicks to
 * it. setItemData swaps the child for itemData.createView. performClick plays a click sound and
 * calls onItemClick. The pressed state shows a foreground drawable, and the focused state draws an
 * outline in dispatchDraw. playEnterAnimation and playFocusAnimation run short scale animations
 * through ViewAnimator.
 */
package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.alvilin.common.animation.ViewAnimator;
import com.alvilin.common.animation.preset.ScaleDownAnimation;
import com.alvilin.common.animation.preset.ScaleUpAnimation;
import com.alvilin.ui.ViewScaler;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class ItemView extends FrameLayout
{
    /**
     * Shared by every instance. addView copies it into a fresh LayoutParams each time, so this
     * object is never attached to a child itself.
     */
    private final static FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private Paint paint;
    /**
     * Cached outline rectangle. setItemData resets it, so the next focused draw rebuilds it from
     * the current size.
     */
    private Rect bounds;
    protected ItemData itemData;

    public ItemView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        getContext();
        setClickable(true);
        setFocusable(true);
        // dispatchDraw still runs for a ViewGroup even with drawing skipped, which is why the
        // outline is painted there.
        setWillNotDraw(true);
    }

    public ItemView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public ItemView(Context context)
    {
        this(context, null, 0);
    }

    public void addView(View v)
    {
        addView(v, -1, new LayoutParams((MarginLayoutParams) MATCH_PARENT_PARAMS));
    }

    protected void dispatchSetPressed(boolean pressed)
    {
        // Pressed state is not passed on to child views.
    }

    public boolean performClick()
    {
        // Sound effect 0 is the standard click sound, played even when there is no item data. The
        // return value reports whether the click was handled.
        playSoundEffect(0);
        if (itemData != null)
        {
            itemData.onItemClick(getContext());
            return true;
        } else {
            return false;
        }
    }

    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        // The pressed foreground is removed again when the press ends.
        if (pressed) {
            setForeground(getResources().getDrawable(R.drawable.launcher_item_pressed));
        } else {
            setForeground(null);
        }
        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    final void setItemData(ItemData itemData)
    {
        View child = null;
        // Clearing the old children and the cached bounds comes before binding the new data.
        bounds = null;
        removeAllViewsInLayout();
        this.itemData = itemData;
        try {
            // A null itemData or a failing createView is caught here. The tile then has no child,
            // while itemData keeps the value passed in.
            child = itemData.createView(getContext());
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void playEnterAnimation(Animator.AnimatorListener listener)
    {
        // A 60 ms scale-up. The listener receives the animation's lifecycle events, for example to
        // learn when it ends.
        ViewAnimator.Builder builder = ViewAnimator.builder(ScaleUpAnimation.class).setDuration(60);
        builder.setInterpolator(new DecelerateInterpolator());
        builder.addListener(listener);
        builder.into(this);
    }

    final void playFocusAnimation()
    {
        ViewAnimator.builder(ScaleDownAnimation.class).setDuration(60).setInterpolator(new DecelerateInterpolator()).into(this);
    }

    final void clearItemData()
    {
        itemData = null;
    }

    protected void dispatchDraw(Canvas canvas)
    {
        // Children draw first, so the outline sits on top of them.
        super.dispatchDraw(canvas);
        if (isFocused())
        {
            if (bounds == null)
                bounds = new Rect(0, 0, getWidth(), getHeight());
            if (paint == null)
            {
                paint = new Paint();
                // -1 is opaque white in ARGB. The stroke width is 2 units scaled through
                // ViewScaler.
                paint.setColor(-1);
                paint.setAntiAlias(true);
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(ViewScaler.scaleWidth(2));
            }
            canvas.drawRect(bounds, paint);
        }
    }
}
