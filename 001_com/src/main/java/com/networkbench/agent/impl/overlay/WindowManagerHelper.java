/*
 * Process-wide wrapper around the system WindowManager that adds, removes and updates overlay
 * views. Each operation swallows its exception and reports success as a boolean.
 */
package com.networkbench.agent.impl.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;

public final class WindowManagerHelper {

    private static WindowManagerHelper instance = null;
    private final static Logger logger = LoggerFactory.getLogger();
    private WindowManager windowManager;
    private Context context;

    /**
     * Created lazily on the first call; later calls return the same instance and ignore their
     * context argument, so the first context passed is the one kept.
     */
    public static WindowManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WindowManagerHelper(context);
        }
        return instance;
    }

    private WindowManagerHelper(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns false instead of throwing, for example when overlay permission is missing or the
     * view is already added.
     */
    protected final boolean addToWindow(View view, WindowManager.LayoutParams layoutParams) {
        boolean success = false;
        try {
            windowManager.addView(view, layoutParams);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    protected final boolean removeFromWindow(View view) {
        boolean success = false;
        try {
            windowManager.removeView(view);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    protected final boolean updateWindow(View view, WindowManager.LayoutParams layoutParams) {
        boolean success = false;
        try {
            windowManager.updateViewLayout(view, layoutParams);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
}
