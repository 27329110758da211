/*
 * Shows or hides the view held by a static instance, using INVISIBLE so the view keeps its layout
 * space; it does nothing while the instance or its view is null.
 */
package com.alvilin.common.widget;

import android.view.View;

public final class ToastVisibility {
    
    private static ToastVisibility instance;

    private View view;
    
    public static void setVisible(boolean visible) {
        if (instance == null) {
            return;
        }
        if (visible) {
            if (instance.view != null) {
                instance.view.setVisibility(View.VISIBLE);
            }
        } else {
            if (instance.view != null) {
                instance.view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
