/*
 * Draws bitmaps only while they are usable. Every plain BitmapDrawable passed in is wrapped in a
 * RecycleSafeBitmapDrawable. onDraw draws only a BitmapDrawable whose bitmap is present and not
 * recycled, or a GifDrawable.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.base.widget.RecycleSafeBitmapDrawable;

public class RecycleSafeImageView extends ImageView {

	public RecycleSafeImageView(Context context) {
		super(context);
	}
	public RecycleSafeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycleSafeImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			Drawable drawable = getDrawable() ;
			// Any other drawable, or none, is not drawn at all. Anything thrown while drawing is
			// printed rather than passed on.
			if ( drawable instanceof BitmapDrawable ) {
				BitmapDrawable ddrawable = (BitmapDrawable) drawable ;
				Bitmap bitmap = ddrawable.getBitmap() ;
				if (bitmap != null && !bitmap.isRecycled() ) 
					super.onDraw(canvas);
			}else if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable ) {
				super.onDraw(canvas);
			}
		} catch (Throwable re) {
			re.printStackTrace();
		}
	}
	
	
	@Override 
	public void setImageDrawable(Drawable drawable) {
		try {
			// Checked before the BitmapDrawable branch, so a drawable that is already a
			// RecycleSafeBitmapDrawable is passed through instead of being wrapped again. The
			// wrapper is built from the bitmap alone.
			if ( drawable instanceof RecycleSafeBitmapDrawable ) 
			 	super.setImageDrawable(drawable); 
			 else if ( drawable instanceof BitmapDrawable ){ 
				BitmapDrawable bitmap = (BitmapDrawable) drawable ;
				super.setImageDrawable(new RecycleSafeBitmapDrawable (bitmap.getBitmap() )); 
			 } else {
				super.setImageDrawable(drawable); 
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
