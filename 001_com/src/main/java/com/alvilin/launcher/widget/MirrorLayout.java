/*
 * FrameLayout that draws its content view and then, directly below it, a fading upside-down copy
 * of the content's bottom strip. setContentView must be called before the first draw, because
 * dispatchDraw reads the content view without a null check. Each frame renders the reflection into
 * a new bitmap, which is recycled once it has been drawn.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 绘制带倒影的ItemLayout
 *
 */
public class MirrorLayout extends FrameLayout {

    public static final int REFLECTION_HEIGHT = app.display.scale.ScaleUtil.scaleHeight(76);
    public static final Paint REF_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private View mContentView;
    private PaintFlagsDrawFilter mDrawFilter;
    private HashMap<String, WeakReference<Bitmap>> hashMap;

    static{
        // The gradient runs from alpha 0x40 at the top of the strip to fully transparent at 90% of
        // its height. With MULTIPLY, the alpha of the reflected pixels is scaled by it, so the
        // copy fades out downwards and is clamped clear below that point.
        REF_PAINT.setShader(new LinearGradient(0, 0, 0, REFLECTION_HEIGHT,
                new int[] {0x40ffffff, 0x00000000},new float[]{0,0.9f},
                Shader.TileMode.CLAMP));

        REF_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public MirrorLayout(Context context) {
        super(context);
        this.setClickable(true);
        hashMap = new HashMap<String, WeakReference<Bitmap>>();
    }

    /**
     * 设置内容View
     *
     * @param view   内容View
     * @param params 布局参数
     */
    public void setContentView(View view, LayoutParams params) {
        this.mContentView = view;
        addView(view, params);
    }

    public View getContentView() {
        return mContentView;
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if (mDrawFilter == null) {
            // The filter sets anti-aliasing, bitmap filtering and dithering on every later draw to
            // this canvas; it is built once and reused.
            mDrawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                            | Paint.DITHER_FLAG);
        }    
            canvas.setDrawFilter(mDrawFilter);
            Bitmap refBitmap = null;
    
            try{
                int layWidth = mContentView.getWidth();
                // Bitmap.createBitmap throws for a zero width, so nothing is drawn before the
                // content is laid out; the finally block still runs.
                if(layWidth <= 0){
                    return;
                }
                
                refBitmap = Bitmap.createBitmap(layWidth,REFLECTION_HEIGHT, Bitmap.Config.ARGB_8888);
    
                WeakReference<Bitmap> preRef = new WeakReference<Bitmap>(refBitmap);
                drawReflection(new Canvas(preRef.get()),mContentView);
                
                canvas.save();
                int b = mContentView.getBottom();
                // Places the strip directly under the content view, in this layout's coordinates.
                canvas.translate(mContentView.getLeft(), b);
                canvas.drawBitmap(preRef.get(), 0, 0, null);
                canvas.restore();

            }catch(Throwable e){
                e.printStackTrace();
            }finally{
                // The bitmap is recycled every frame, so its pixels are freed right after use.
                if(refBitmap != null && !refBitmap.isRecycled()){
                    refBitmap.recycle();
                }
            }
    }

    private void drawReflection(Canvas canvas, View reflectionView){
        canvas.save();
        canvas.clipRect(0,0,reflectionView.getWidth(),REFLECTION_HEIGHT);
        canvas.save();
        // After scale(1,-1) and this translate, a content row y lands at h+2-y. For a height h of
        // 200, row 200 lands at 2 and row 199 at 3, so the bottom edge is mirrored to the top of
        // the strip, 2 pixels down.
        canvas.scale(1,-1);
        canvas.translate(0, -reflectionView.getHeight()-2);
        reflectionView.draw(canvas);
        canvas.restore();
        canvas.drawRect(0,0,reflectionView.getWidth(),REFLECTION_HEIGHT, REF_PAINT);
        canvas.restore(); 
    }
}
