/*
 * A BitmapDrawable that draws like its parent, except that any Throwable thrown while drawing is
 * printed and swallowed. Drawing a bitmap that has already been recycled, for example, then skips
 * that frame instead of crashing the view. The constructors pass straight to the matching
 * BitmapDrawable ones.
 */
package com.alvilin.base.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class RecycleSafeBitmapDrawable extends BitmapDrawable {

    public RecycleSafeBitmapDrawable() {
        super();
    }

    public RecycleSafeBitmapDrawable(Resources res) {
        super(res);
    }

    public RecycleSafeBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public RecycleSafeBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public RecycleSafeBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public RecycleSafeBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public RecycleSafeBitmapDrawable(InputStream is) {
        super(is);
    }

    public RecycleSafeBitmapDrawable(String filepath) {
        super(filepath);
    }

    /**
     * Catching Throwable here means the canvas is left without this drawable's pixels for the
     * frame when drawing fails.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
