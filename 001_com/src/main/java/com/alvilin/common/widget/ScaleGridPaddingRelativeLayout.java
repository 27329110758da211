/*
 * After inflation the layout scales itself and its children through ScaleUtil according to a style
 * attribute. It then gives the child with id text_container a fixed size of 285 by 398 pixels,
 * less the corner_focus drawable's insets. The style is read once in the attribute constructors;
 * the context-only constructor keeps the normal style.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

public class ScaleGridPaddingRelativeLayout extends RelativeLayout {

	private static final int					SCALE_STYLE_NORMAL 	= 0;
	private static final int 					SCALE_STYLE_BY_WIDTH = 1;
	private static final int					SCALE_STYLE_BY_HEIGHT = 2;
	private int 								mScaleStyle = SCALE_STYLE_NORMAL;	// 缩放策略
	private static final int WIDTH = 285;
	private static final int HEIGHT = 398;
	private Rect 								mShadowPadding;

	public ScaleGridPaddingRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mShadowPadding = new Rect();
		readScaleConfig(context, attrs);
	}

	public ScaleGridPaddingRelativeLayout(Context context) {
		super(context);
		mShadowPadding = new Rect();
	}

	public ScaleGridPaddingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadowPadding = new Rect();
		readScaleConfig(context, attrs);
	}

	private void readScaleConfig(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LayoutParamsConfig);
		// A value of 1 scales children by width and 2 by height; 0 or any other value uses plain
		// scaling.
		mScaleStyle = a.getInt(0, SCALE_STYLE_NORMAL);
		a.recycle();
	}

	private void scaleLayoutParamsForChildView() {
		ScaleUtil.scaleView(this);
		if (mScaleStyle == 1) {
			ScaleUtil.scaleChildrenByWidth(this);
		} else if(mScaleStyle == 2) {
			ScaleUtil.scaleChildrenByHeight(this);
		} else {
			ScaleUtil.scaleChildren(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		RelativeLayout textContainer = (RelativeLayout) ScaleGridPaddingRelativeLayout.this.
				findViewById(R.id.text_container);
		
		/*
		 * 缩放布局
		 */
		scaleLayoutParamsForChildView();

		Drawable hoverDrawable = getResources().getDrawable(R.drawable.corner_focus); 
		if (hoverDrawable != null) {
			hoverDrawable.getPadding(mShadowPadding);
		}
		
		// The left and top insets are each subtracted twice, standing for both sides: insets of 20
		// and 24 give a 245 by 350 container. These sizes are set after the scaling call above.
		int childWidth = WIDTH - mShadowPadding.left*2;
		int childHeight = HEIGHT - mShadowPadding.top*2;
		
		//text layout params
		if (textContainer != null) {
			RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
			if (textParam != null) {
				textParam.width = childWidth;
				textParam.height = childHeight;
				textContainer.setLayoutParams(textParam);
			}
		}
	}
}
