/*
 * Creates the five floating buttons for an activity and keeps them in a list that the buttons
 * themselves read to change one another's visibility. show replaces the list with new instances
 * and attaches each one, both to the activity's decor view and, through BaseFloatBtn.show, to its
 * own overlay window. removeButtons undoes both steps and needs show to have run first, since it
 * reads the stored activity reference.
 */
package com.networkbench.agent.impl.overlay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FloatBtnManager {

    private final Logger logger = LoggerFactory.getLogger();

    private List<BaseFloatBtn> buttons = new ArrayList<BaseFloatBtn>();

    private WeakReference<Activity> activityRef;

    public final List<BaseFloatBtn> getButtons() {
        return buttons;
    }

    public final void show(WeakReference<Activity> activityWeakReference) {
        if (buttons != null) {
            buttons = null;
        }
        Activity activity = activityWeakReference.get();
        // Fixed order: main, secondary, handle, extra, exit. Code that walks getButtons sees the
        // buttons in this order.
        List<BaseFloatBtn> list = new ArrayList<BaseFloatBtn>();
        list.add(new MainFloatBtn(activity, this));
        list.add(new SecondaryFloatBtn(activity, this));
        list.add(new HandleFloatBtn(activity, this));
        list.add(new ExtraFloatBtn(activity, this));
        list.add(new ExitFloatBtn(activity, this));
        this.buttons = list;

        // Only a weak reference is kept, so the activity can be garbage collected; attachButtons
        // and removeButtons need it to still be alive.
        this.activityRef = activityWeakReference;
        attachButtons();
    }

    private void attachButtons() {
        View view = activityRef.get().getWindow().getDecorView();
        for (BaseFloatBtn button : buttons) {
            // The layout is added only when the decor view is a FrameLayout, but button.show still
            // adds the overlay window in either case.
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).addView(button, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            button.show();
        }
    }

    public final void removeButtons() {
        // Each overlay window is removed first, and then the layout is taken off the decor view.
        View view = activityRef.get().getWindow().getDecorView();
        for (BaseFloatBtn button : buttons) {
            button.hide();
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).removeView(button);
            }
        }
    }
}
