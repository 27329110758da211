// Stands in for the Tencent TV SDK's resource lookup by name: the SDK's screens ship without R, so
// they find their ids, strings, layouts and other resources by name in the app's package.
package com.tencent.ktsdk.common.activity;

import android.content.Context;

import java.lang.reflect.Field;

public class ResHelper {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringResIDByName(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDimenResIDByName(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getColorResIDByName(Context context, String name) {
        return get(context, name, "color");
    }

    /** A declare-styleable's attribute array, read from the app's generated R.styleable. */
    public static int[] getStyleableIntArrayByName(Context context, String name) {
        try {
            Field field = Class.forName(context.getPackageName() + ".R$styleable").getField(name);
            return (int[]) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** An attribute's index in its declare-styleable (R.styleable.NAME_ATTR), 0 when there is none. */
    public static int getSytleableResIDByName(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
