/*
 * ImageView that avoids drawing a recycled bitmap: when its SafeBitmapDrawable's bitmap has been
 * recycled, it skips the draw and asks the CacheManager stored in its tags to reload the image
 * from the stored URL and resource id. Exceptions and Errors thrown while drawing are printed and
 * not rethrown.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.alvilin.common.image.CacheManager;

public class RecycleSafeImageView extends ImageView {
    public RecycleSafeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecycleSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleSafeImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable d = getDrawable();
            // Drawing a recycled bitmap fails, so the reload request replaces the draw and this
            // frame paints nothing from the drawable.
            if (d instanceof SafeBitmapDrawable && ((SafeBitmapDrawable) d).getBitmap().isRecycled()) {
                redrawRecycled(d);
            } else {
                super.onDraw(canvas);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try {
                // An IllegalArgumentException from the draw also triggers a reload, and any
                // failure there is swallowed. That includes the log line's cast when the drawable
                // is not a SafeBitmapDrawable, which fails after loadImage has already run.
                redrawRecycled(getDrawable());
            } catch (Exception e1) {
            	// ignore here
            }
        } 
        
        catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void redrawRecycled(Drawable d) {
        if (d != null) {
            int resId = -1;
            try {
                // Stays -1 when the tag is absent or not an Integer, because unboxing null or the
                // failed cast throws and is caught.
                resId = (Integer) getTag(-1610612736);
            } catch (Exception e) {
            }
            String url = (String) getTag(Integer.MIN_VALUE);
            CacheManager cc = (CacheManager) getTag(-1342177280);
            // Without a CacheManager tag nothing is reloaded, but the lines below still log.
            if (cc != null) {
                cc.loadImage(url, this, resId);
            }
            Log.v("RecycleSafeImageView", "bitmap: " + ((SafeBitmapDrawable) d).getBitmap() + " is recycled");
            Log.v("RecycleSafeImageView", "redraw recycled bitmap by url: " + url + ", resource id: " + resId);
        }
    }
}
