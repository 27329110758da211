/*
 * Describes one launchable app entry with its label, an icon redrawn into a square bitmap, an
 * intent and a component name. fromResolveInfo builds an entry from a ResolveInfo. It sizes icons
 * from a dimension resource that is read on the first call and then cached in static fields. Every
 * icon is drawn through a single static Canvas. Entries compare equal by component name and sort
 * by title, ignoring case.
 */
package com.alvilin.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvilin.livevideo.R;

import java.util.Comparator;

public final class AppInfo {

    public CharSequence title = "";

    public Drawable icon = null;

    public Intent intent = null;

    public ComponentName componentName = null;

    /**
     * Equal only when this entry has a non-null componentName that equals the other's, so two
     * entries that both lack a component are unequal; title, icon and intent play no part.
     */
    public final boolean equals(Object object) {
        boolean result = (object == this);
        if (!result) {
            if (object instanceof AppInfo) {
                AppInfo info = (AppInfo) object;
                result = componentName != null && componentName.equals(info.componentName);
            }
        }
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("title:").append(title);
        sb.append(" cpnName:").append(componentName);
        return sb.toString();
    }

    /**
     * Compares label text ignoring case, so "camera" sorts before "Clock". A null title throws,
     * but titles start as "".
     */
    public static final Comparator<AppInfo> TITLE_COMPARATOR = new Comparator<AppInfo>() {
        public final int compare(AppInfo a, AppInfo b) {
            return a.title.toString().compareToIgnoreCase(b.title.toString());
        }
    };

    public static AppInfo fromResolveInfo(Context context, PackageManager pm, ResolveInfo info) {
        final AppInfo application = new AppInfo();

        application.title = info.loadLabel(pm);

        final Drawable drawable = info.loadIcon(pm);
        // Until this first resolution both sizes are -1. Afterwards they hold the IconSize
        // dimension, truncated to int, and icons are always square.
        if (AppInfo.iconWidth <= 0 || AppInfo.iconHeight <= 0) {
            AppInfo.iconWidth = AppInfo.iconHeight = (int) context.getResources().getDimension(R.dimen.IconSize);
        }
        final Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = AppInfo.canvas;
        canvas.setBitmap(bitmap);
        final Rect oldBounds = drawable.getBounds();
        // Forcing the bounds to the cached size makes draw() scale the icon to fill the whole
        // bitmap, whatever its intrinsic size.
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        application.icon = new BitmapDrawable(context.getResources(), bitmap);

        return application;
    }

    /**
     * Shared by every fromResolveInfo call; each call points it at a fresh bitmap with setBitmap
     * before drawing.
     */
    private static Canvas canvas = new Canvas();

    private static int iconWidth = -1;

    private static int iconHeight = -1;

}
