/*
 * A BitmapDrawable whose draw catches any Throwable and prints it, such as the exception Canvas
 * raises for a recycled bitmap, so one failed draw skips the frame instead of crashing.
 */
package com.alvilin.common.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public final class SafeBitmapDrawable extends BitmapDrawable {
    public SafeBitmapDrawable() {
        super();
    }

    public SafeBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        try{
            super.draw(canvas);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
