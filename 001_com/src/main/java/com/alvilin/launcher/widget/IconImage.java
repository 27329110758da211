/*
 * ImageView that draws its own drawable and adds a soft offset shadow when the nearest ancestor
 * ItemView has focus. When the SafeBitmapDrawable's bitmap has been recycled, it reloads from URLs
 * kept in view tags instead. The shadow is built by rendering the drawable into a temporary ARGB
 * bitmap and extracting its alpha through a shared blurred, translucent black paint. That shadow
 * is drawn 2 pixels down and right, before the drawable itself. Both temporary bitmaps are
 * recycled within the same draw. The paint and fetcher are static and created lazily.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.SafeBitmapDrawable;

public class IconImage extends ImageView {

    private static final String TAG = "IconImage";

    public IconImage(Context context) {
        this(context, null, 0);
    }

    public IconImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Skips super and only schedules a redraw, in which the focus-dependent shadow check runs
     * again.
     */
    public void refreshDrawableState() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable d = getDrawable();
            // Drawables without a positive intrinsic size, such as a ColorDrawable reporting -1,
            // are not drawn.
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                if ((d instanceof SafeBitmapDrawable) && ((SafeBitmapDrawable)d).getBitmap().isRecycled()) {
                    // reload the image from the urls stored in the view tags
                    final String oldId = (String)getTag(Integer.MIN_VALUE);
                    // Both URLs come from view tags under these keys; a non-String tag makes the
                    // cast throw, and the catch below absorbs it.
                    final String newId = (String)getTag(0x90000000);
                    if (sImageFetcher == null) {
                        sImageFetcher = ImageFetcher.getMetroFetcher(getContext());
                    }
                    Log.v(TAG, "bitmap: " + ((SafeBitmapDrawable)d).getBitmap() + " is recycled");
                    // Nothing is drawn this frame; the fetcher is asked to load the image into
                    // this view again.
                    sImageFetcher.loadImage(oldId, newId, this, false);
                } else {
                    // Bounds use the full view size, so the drawable is stretched over the whole
                    // view regardless of padding and scale type.
                    int width = getWidth();
                    int height = getHeight();
                    
                    if (needDrawShadow(this)) {
                        drawShadow(canvas, d, width, height);
                    }
                    drawOrigion(canvas, d, width, height);
                }
            }
        } catch (IllegalArgumentException e) {
            // Any failure while drawing, including an Error such as running out of memory for the
            // shadow bitmaps, is printed and the frame is left partly drawn.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static ImageFetcher sImageFetcher = null;
    /**
     * One paint for all instances: translucent black with a 1-pixel normal blur. It is used both
     * to extract the shadow alpha and to paint it.
     */
    private static Paint SHADOW_PAINT = null;

    private void initView(Context context) {
        // Built by the first instance; later instances reuse it.
        if (SHADOW_PAINT == null) {
            Paint p = new Paint();
            SHADOW_PAINT = p;
            p.setAntiAlias(true);
            p.setDither(true);
            p.setColor(Color.argb(0x33, 0x0, 0x0, 0x0));
            BlurMaskFilter filter = new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL);
            p.setMaskFilter(filter);
        }
    }

    private static final boolean needDrawShadow(View view) {
        ViewParent parent = view.getParent();
        // Walks parents until a non-View parent ends the loop. The nearest ItemView decides, so a
        // focused outer ItemView is ignored when an inner one is not focused.
        while (parent != null && parent instanceof View) {
            if (parent instanceof ItemView) {
                return ((View)parent).isFocused();
            }
            parent = parent.getParent();
        }
        return false;
    }

    private static final void drawOrigion(
            Canvas canvas, Drawable d, int width, int height) {

        // Restoring to the recorded count leaves the canvas state unchanged even if draw throws.
        int saveCount = canvas.getSaveCount();

        canvas.save();
        try {
            canvas.translate(0, 0);
            d.setBounds(0, 0, width, height);
            d.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    private static final void drawShadow(
            Canvas canvas, Drawable d, int width, int height) {

        int saveCount = canvas.getSaveCount();
        canvas.save();
        Bitmap bitmap = null;
        try {
            bitmap = drawableToShadow(d, width, height);
            if (bitmap == null) {
                return;
            }
            // The offset of (2, 2) places the shadow down and right, and drawOrigion then paints
            // the drawable over it.
            canvas.drawBitmap(bitmap, 2, 2, SHADOW_PAINT);

        } finally {
            canvas.restoreToCount(saveCount);
            if (bitmap != null) {
                // Recycled right after use, so a new shadow bitmap is allocated on every focused
                // frame.
                bitmap.recycle();
            }
        }
    }

    private static Bitmap drawableToShadow(Drawable d, int width, int height)  {
        Bitmap originBitmap = null;
        try {
            // A width or height of 0 makes createBitmap throw IllegalArgumentException, which
            // onDraw catches.
            originBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (originBitmap == null) {
                return null;
            }
            
            Canvas c = new Canvas(originBitmap);
            d.setBounds(0, 0, width, height);
            d.draw(c);

            // The blur paint softens the alpha-only result; the null offset array discards the
            // offset the blur may introduce.
            Bitmap bitmap = originBitmap.extractAlpha(SHADOW_PAINT, null);

            return bitmap;
        }  finally {
            if (originBitmap != null) {
                // The source bitmap is recycled even when drawing throws; the returned alpha
                // bitmap is separate from it.
                originBitmap.recycle();
            }
        }
    }
}
