/*
 * A ScaleTextView that, while focused, draws a shadow drawable around its visible area after its
 * normal drawing. A text change posts an InvalidateRunnable to the view itself. A focus change
 * asks the parent to invalidate.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alvilin.base.util.LogUtil;
import com.alvilin.ui.widget.ScaleTextView;

public class IntroduceInfoTextView extends ScaleTextView {
	
	private static final String TAG = "IntroduceInfoTextView";
	
	/**
	 * Loaded from resources when the instance is created, before any constructor body runs; the
	 * two rects are reused on every focused draw rather than allocated each time.
	 */
	Drawable mFocusShadowDrawable = getResources().getDrawable(2131231347);
	Rect mFocusShadowPadding = new Rect();
	Rect mDrawingRect = new Rect();
	
	public IntroduceInfoTextView(Context context) {
        super(context, null, 0);
    }
	
	public IntroduceInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public IntroduceInfoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isFocused()) {
			// The shadow covers the visible area, grown by the drawable's own padding.
			getDrawingRect(mDrawingRect);
			mFocusShadowDrawable.getPadding(mFocusShadowPadding);
			// For example, a drawing rect of 0,0,200,50 with padding 10 on each side gives bounds
			// -10,-10,210,60, which reach past the view's own area.
			mFocusShadowDrawable.setBounds(mDrawingRect.left - mFocusShadowPadding.left, mDrawingRect.top - mFocusShadowPadding.top,
					mDrawingRect.right + mFocusShadowPadding.right, mDrawingRect.bottom + mFocusShadowPadding.bottom);
			LogUtil.t(TAG, new StringBuilder().append("onDraw highlight:").append(mFocusShadowDrawable.getBounds()).toString());
			
			mFocusShadowDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		this.post(new InvalidateRunnable(this));
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		LogUtil.d(TAG,"invalidate delay for focus:"+focused);
		// A missing parent, or one that is not a ViewGroup, throws here, and the exception is only
		// printed.
		try {
            ((ViewGroup) getParent()).postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
}
