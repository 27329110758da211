/*
 * ImageView that draws a BitmapDrawable through a clamped BitmapShader stretched over the whole
 * view. It paints that shader as a rounded rectangle whose corner radii come from the
 * RoundedImageView styleable.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.alvilin.livevideo.R;

/**
 * Stretches the bitmap to the view (aspect not kept) and clips it to a rounded rectangle.
 * For bitmaps super.onDraw is not called, so scaleType and the recycled-bitmap reload do not apply.
 */
public class RoundedImageView extends RecycleSafeImageView {
    private float cornerRadiusX;
    private float cornerRadiusY;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radii are read only in this constructor; the other two leave both at 0, which draws
        // square corners.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadiusX = typedArray.getDimension(0, 0);
        cornerRadiusY = typedArray.getDimension(1, 0);
        typedArray.recycle();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable is rounded; anything else is drawn by super.onDraw.
        if (!(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // CLAMP would repeat edge pixels past the bitmap, but the FILL matrix below makes the
        // bitmap cover the view exactly.
        BitmapShader shader = new BitmapShader(drawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        int bitmapWidth = drawable.getBitmap().getWidth();
        int bitmapHeight = drawable.getBitmap().getHeight();
        RectF bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        
        Matrix matrix = new Matrix();
        // FILL scales each axis independently: a 100x50 bitmap in a 200x200 view is scaled 2x
        // horizontally and 4x vertically.
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        
        // A new shader, matrix and paint are allocated on every draw.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        
        // Padding is ignored; the rounded rectangle spans the full view from 0,0 to width,height.
        canvas.drawRoundRect(viewRect, cornerRadiusX, cornerRadiusY, paint);
    }
}
