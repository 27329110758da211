/*
 * Resolves layout and view ids by resource name within the calling context's own package; an
 * unknown name yields 0.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
