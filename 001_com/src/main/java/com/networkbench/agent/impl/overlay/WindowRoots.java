/*
 * Lists the visible top-level windows of this process by reading the platform's private
 * WindowManager fields through reflection. Each root's view is paired, by index, with its layout
 * parameters, and the pair is wrapped in a WindowViewInfo.
 */
package com.networkbench.agent.impl.overlay;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.networkbench.agent.impl.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class WindowRoots {

    public static List<WindowViewInfo> getVisibleWindows() {
        List<WindowViewInfo> infos = new ArrayList<>();
        Context context = Util.getContext();
        // "window" is the value of Context.WINDOW_SERVICE.
        Object windowManager = context.getSystemService("window");

        Object windowManagerObject;
        // From API 17 the roots live in the object held in mGlobal; before that they are in the
        // object held in mWindowManager.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManagerObject = getPrivateField("mGlobal", windowManager);
        } else {
            windowManagerObject = getPrivateField("mWindowManager", windowManager);
        }

        Object rootsArrayObj = getPrivateField("mRoots", windowManagerObject);
        Object paramsArrayObj = getPrivateField("mParams", windowManagerObject);

        Object[] roots;
        WindowManager.LayoutParams[] params;
        // From API 19 mRoots and mParams are lists, and before that they are arrays; both are
        // converted to arrays so the loop below can index them alike.
        if (Build.VERSION.SDK_INT >= 19) {
            roots = ((List) rootsArrayObj).toArray();
            List<WindowManager.LayoutParams> layoutParams = (List<WindowManager.LayoutParams>) paramsArrayObj;
            params = layoutParams.toArray(new WindowManager.LayoutParams[layoutParams.size()]);
        } else {
            roots = (Object[]) rootsArrayObj;
            params = (WindowManager.LayoutParams[]) paramsArrayObj;
        }

        // roots[i] and params[i] describe the same window, so both arrays are read with the same
        // index.
        for (int i = 0; i < roots.length; i++) {
            Object object = roots[i];

            View decorView = (View) getPrivateField("mView", object);

            if (decorView.getVisibility() == View.VISIBLE) {
                infos.add(new WindowViewInfo(decorView, params[i]));
            }
        }

        return infos;
    }

    /**
     * Looks the field up only on the object's runtime class, not on its superclasses. On any
     * failure it prints the stack trace and returns null.
     */
    private static Object getPrivateField(String fieldName, Object object) {
        Object obj = null;
        try {
            Class<?> c;
            c = object.getClass();
            Field field = c.getDeclaredField(fieldName);

            field.setAccessible(true);

            obj = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;

    }

}
