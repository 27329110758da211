/*
 * Draws the image as a filled circle of mRadius pixels centered in the view, using a BitmapShader
 * whose matrix stretches the whole bitmap onto the circle's bounding square. The paint is cached
 * together with the drawable and bitmap it was built from, and rebuilt when either changes.
 * Without a usable bitmap, the normal ImageView drawing runs.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

/**
 * 图片圆化
 */
public class RoundImageView extends ImageView {
	private float 	mRadius;
	private Paint   mBitmapPaint;
	private Drawable mPaintDrawable;
	private Bitmap  mPaintBitmap;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		// Attribute index 0 of RoundImageView gives the radius; only the two-argument constructor
		// also passes it through ScaleUtil.scaleSize.
		mRadius = a.getDimension(0, 0);
		a.recycle();
	}
	
	public RoundImageView(Context context) {
		super(context);
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		mRadius = a.getDimension(0, 0);
		mRadius = ScaleUtil.scaleSize((int)mRadius);
		a.recycle();
	}
	
	private void createBitmapPaint(Drawable drawable) {
		Bitmap b = getBitmapFromDrawable(drawable);
		mPaintDrawable = drawable;
		mPaintBitmap = b;
		if (b != null) {
			// The square is centered on integer halves of the view size, so a 101 px wide view
			// centers at x 50.
			RectF rect = new RectF(getWidth() / 2 - mRadius, getHeight() / 2 - mRadius,
					getWidth() / 2 + mRadius, getHeight() / 2 + mRadius);
			BitmapShader shader = new BitmapShader(b,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			RectF bmpRect = new RectF(0f, 0f, b.getWidth(), b.getHeight());
			Matrix matrix = new Matrix();
			// FILL maps the bitmap onto the square without keeping its aspect ratio.
			matrix.setRectToRect(bmpRect, rect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
			mBitmapPaint = new Paint();
			mBitmapPaint.setAntiAlias(true);
			mBitmapPaint.setShader(shader);
		} else {
			mBitmapPaint = null;
		}
	}
	
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
	    }
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Non-bitmap drawables are rasterized at their intrinsic size. A size of zero or less
		// makes createBitmap throw, so null is returned and onDraw falls back to ImageView
		// drawing.
		try {
			Bitmap bitmap = Bitmap.createBitmap(
		            drawable.getIntrinsicWidth(),
		            drawable.getIntrinsicHeight(),
		            Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		    return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The paint is built lazily once the view has a size, then cached until the image
			// changes. If it stays null, the normal ImageView drawing is used.
			Drawable d = getDrawable();
			if (mBitmapPaint == null || d != mPaintDrawable || (d instanceof BitmapDrawable
					&& ((BitmapDrawable) d).getBitmap() != mPaintBitmap)) {
				createBitmapPaint(d);
			}
			if (mBitmapPaint != null) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mBitmapPaint);
			} else {
				super.onDraw(canvas);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Building here needs a laid-out size, so before layout the work is left to onDraw.
		if (getDrawable() != drawable && getWidth() > 0) {
			createBitmapPaint(drawable);
		}
		super.setImageDrawable(drawable);
	}
}
