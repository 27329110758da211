/*
 * Draws an image at its intrinsic size. While the nearest ContentView ancestor has focus, it first
 * paints a soft shadow offset two pixels right and down. The shadow is made on each draw by
 * rendering the drawable into a bitmap, extracting its alpha and drawing that with one shared
 * blurred paint. Both bitmaps are recycled before onDraw returns.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class IconImage extends ImageView {

    /**
     * Shared by every instance; the first constructor run builds it as a translucent black paint
     * with a one pixel blur.
     */
    private static Paint shadowPaint = null;

    public IconImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (shadowPaint == null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setColor(0x33000000);
            p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            shadowPaint = p;
        }
    }

    public IconImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImage(Context context) {
        this(context, null, 0);
    }

    @Override
    public void refreshDrawableState() {
        // Any state change just schedules a redraw, since onDraw checks the ancestor's focus
        // itself.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable draw = getDrawable();
        if (draw != null) {
            int width = draw.getIntrinsicWidth();
            int height = draw.getIntrinsicHeight();

            // Bitmap.createBitmap rejects a zero size, so a drawable without intrinsic dimensions
            // is not drawn at all.
            if (width > 0 && height > 0) {

                // The shadow is only drawn while the enclosing ContentView has focus.
                boolean bigDraw = false;
                ViewParent p = getParent();
                while (p != null) {
                    // A non-View parent is the top of the hierarchy, so the search stops there
                    // with bigDraw still false.
                    if (!(p instanceof View))
                        break;

                    if (p instanceof ContentView) {
                        View v = (View) p;
                        bigDraw = v.isFocused();

                        break;
                    }

                    p = p.getParent();
                }
                if (bigDraw) {

                    int original = canvas.getSaveCount();
                    canvas.save();

                    Bitmap shadow = null;
                    try {
                        shadow = extractShadow(draw);
                        if (shadow != null) {
                            canvas.drawBitmap(shadow, 2.0f, 2.0f, shadowPaint);
                        }

                    } finally {
                        // Restoring to the recorded count undoes the save even when extractShadow
                        // throws.
                        canvas.restoreToCount(original);

                        if (shadow != null) {
                            shadow.recycle();
                        }
                    }
                }

                int original = canvas.getSaveCount();
                canvas.save();

                try {
                    canvas.translate(0.0f, 0.0f);
                    draw.draw(canvas);

                } finally {
                    canvas.restoreToCount(original);
                }

            }
        }
    }

    private static Bitmap extractShadow(Drawable draw) {
        Bitmap bitmap = null;
        int width = draw.getIntrinsicWidth();
        int height = draw.getIntrinsicHeight();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }

            Canvas canvas = new Canvas(bitmap);

            // setBounds also changes the bounds the drawable keeps, so the main draw after the
            // shadow uses 0,0 to the intrinsic size.
            draw.setBounds(0, 0, width, height);
            draw.draw(canvas);

            // extractAlpha returns a new alpha-only bitmap. This lets the source be recycled in
            // the finally block while the shadow lives on for the caller to recycle.
            Bitmap shadow = bitmap.extractAlpha(shadowPaint, null);

            return shadow;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

}
