/*
 * Draws a shadow drawable around this layout's focused child, on top of the children.
 * showShadowView and hideShadow only set one-shot flags and invalidate. The next dispatchDraw uses
 * up a flag and either sizes the shadow to the focused child or collapses it to an empty rect.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class AccountMainRelativeView extends ScaleLayoutParamsRelativeLayout {

	private String TAG = "AccountMainRelativeView";
	private Context mContext;
	private Drawable mShadow;
	/**
	 * Cleared in dispatchDraw on the pass that uses them. When both are set, erase wins.
	 */
	private boolean mEraseShadow;
	private boolean mDrawShadow;
	
	/**
	 * Filled from the shadow drawable's own padding, so the drawn shadow grows outward by that
	 * amount on each side.
	 */
	private Rect mShadownInnerPadding = new Rect();

	public AccountMainRelativeView(Context context) {
		super(context);
		init(context);
	}

	public AccountMainRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AccountMainRelativeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    //****************************
	//
	// Shadow methods
	//
	//****************************
	
	public void showShadowView() {
		mDrawShadow = true;
		invalidate();
	}
	
	public void hideShadow(){
		mEraseShadow = true;
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		
		try{
    		View child = getFocusedChild();
    		// With no focused child this throws. The catch swallows it and no shadow is drawn on
    		// this pass.
    		int id = child.getId();

    		if(mShadow == null){
    			prepareShadow();
    		}
    	
    		if(mEraseShadow){
    			mEraseShadow = false;
    			mShadow.setBounds(0, 0, 0, 0);
    			mShadow.draw(canvas);
    		}else if(mDrawShadow||id == R.id.layout_program_entry_1){
    			mDrawShadow = false;
    			updateShadowBounds();
    			mShadow.draw(canvas);
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateShadowBounds(){
		Rect shadowRect = new Rect();
		View focusChild = getFocusedChild();
		focusChild.getDrawingRect(shadowRect);
		// Converts the child's local rect into this layout's coordinates, so the bounds match this
		// canvas.
		offsetDescendantRectToMyCoords(focusChild, shadowRect);
		// Each side gets half of about a tenth of the child's size. A 200px-wide child gives 200 *
		// 0.100000024 / 2 ≈ 10px left and right, before the drawable's padding is added.
		float scaleWidthPadding = (focusChild.getWidth() * 0.100000024F) / 2;
		float scaleHeightPadding = (focusChild.getHeight() * 0.100000024F) / 2;
		int shadowLeft = (int)(shadowRect.left - scaleWidthPadding - mShadownInnerPadding.left);
		int shadowUp = (int)(shadowRect.top - scaleHeightPadding - mShadownInnerPadding.top);
		int shadowRight = (int)(shadowRect.right + scaleWidthPadding + mShadownInnerPadding.right);
		int shadowButtom = (int)(shadowRect.bottom + scaleHeightPadding + mShadownInnerPadding.bottom);
		LogUtil.t(TAG, "draw shadow rect:" + new Rect(shadowLeft, shadowUp, shadowRight, shadowButtom));
		mShadow.setBounds(shadowLeft, shadowUp, shadowRight, shadowButtom);
	}
	
	private void init(Context context){
		mContext = context;
		prepareShadow();
	}
	
	private void prepareShadow() {
		mShadow = mContext.getResources().getDrawable(R.drawable.program_info_recommend_item_bg);
		mShadow.getPadding(mShadownInnerPadding);
	}
	
}
