package com.alvilin.launcher.model;

import android.graphics.drawable.Drawable;

/**
 * An icon with its label, as a grid item shows it.
 */
public class IconLabelItem {
    public Drawable icon;
    public CharSequence label;
}
