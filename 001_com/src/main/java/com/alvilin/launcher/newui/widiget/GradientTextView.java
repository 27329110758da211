/*
 * Draws a scalable text view's text with a two-color linear gradient shader when it is in gradient
 * mode, and as plain white text otherwise. Colors, direction and the starting mode come from XML
 * attributes in the constructors. The gradient is built lazily and cached. A horizontal gradient
 * cannot be built until the view has a width, so onDraw retries until layout has happened.
 * Switching to plain mode clears both the shader and the cache.
 */
package com.alvilin.launcher.newui.widiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public class GradientTextView extends ScaleTextView {
	
	@SuppressWarnings("unused")
	private static final String TAG = "GradientTextView";
	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;
	
	
	/**
	 * Holds the first and second gradient colors; the HORIZONTAL and VERTICAL constants also serve
	 * as indices 0 and 1 into this array.
	 */
	private int[] gradientColor = new int[] {
			getResources().getColor(R.color.mix_title_bg_low_normal_color),
			getResources().getColor(R.color.mix_title_bg_low_blur_color) 
			};
	
	private int defaultColor = 0xffffffff;
	private float roundRadius = 50;
	private boolean isGradient;
	private int direction;
	private GradientDrawable mDrawable;

	private LinearGradient mLinearGradient;
	
	/**
	 * Returns the cached shader or builds one. A horizontal gradient spans x from 0 to the view
	 * width, for example 0..200 for a 200px view. A vertical one spans y from 0 to the text size.
	 * Returns null while the width is still 0, which is before layout.
	 */
	private LinearGradient getSelectGradient() {
		if(mLinearGradient == null){
			if(direction != VERTICAL){
			    
				int width = getWidth();
				if(width != 0){
					mLinearGradient = new LinearGradient(0.0f, 0.0f, width, 0.0f,
	    					gradientColor, null, Shader.TileMode.CLAMP);
				}
			}else{
				mLinearGradient = new LinearGradient(0.0f, 0.0f, 0.0f,
						getPaint().getTextSize(),
    					gradientColor, null, Shader.TileMode.CLAMP);			
			}
		}
		return mLinearGradient;
	}
	
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		initAttrs(context, attrs,0);
	}
	
    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs,defStyle);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
    	
        // The attributes are read by index, so each index must match the order of the
        // GradientTextView styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView,defStyle, 0);
        if(array == null) {
            return;
        }
       defaultColor= array.getInt(0,	defaultColor);
       int firstColor = array.getInt(5, gradientColor[HORIZONTAL]);
       int secondColor = array.getInt(2, gradientColor[VERTICAL]);
       // Only sets the flag; the shader itself is applied on the first draw through onDraw.
       isGradient = array.getBoolean(4, false);
       gradientColor[HORIZONTAL] = firstColor;
       gradientColor[VERTICAL] = secondColor;
       direction = array.getInt(1, HORIZONTAL);
       array.recycle();
       
    }

    private void setCommonColor(){
    	// Clearing the flag first stops onDraw from building the gradient again.
    	isGradient = false;
    	getPaint().setShader(null);
    	setTextColor(Color.WHITE);
    	postInvalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Covers setGradientColor having run before layout: the first draw with a real width
    	// builds the shader and applies it.
    	if(isGradient && mLinearGradient == null ){
    		setGradientColor();
    	}
    }
    
    public void releaseGradientColor(){
    	// Does nothing when no gradient is cached, so plain mode is only forced after a gradient
    	// was built.
    	if(mLinearGradient != null){
    		mLinearGradient = null;
    		setCommonColor();
    	}
    }
    
	public void setDefaultColor(int defaultColor){
		this.defaultColor = defaultColor;
	}
	
	public void setGradientBackground(int[] backgroundColor){
	    
        // The drawable is created once, so colors passed on later calls are ignored and the first
        // drawable is reused.
        if(mDrawable ==null){
            mDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    backgroundColor);
            mDrawable.setCornerRadius(roundRadius);//这里可以用xml布局中一样
            mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
        setBackgroundDrawable(mDrawable);
    }
    

	public void setGradientColor(int[] colors){
		// A gradient that is already cached is reused as is, so the new colors show only after the
		// cache is cleared.
		this.gradientColor = colors;
		setGradientColor();
	}
    /**
     * 清除已缓存的渐变，按新的颜色重新生成
     * @param colors 渐变颜色
     */
	public void setGradientColorForce(int[] colors) {
		this.mLinearGradient = null;
		this.gradientColor = colors;
		setGradientColor();
	}

	public void setSelect(boolean select){
		if(select){
			setGradientColor();
		}else{
			setCommonColor();
		}
	}

	private void setGradientColor(){
        // The flag is set before the shader lookup, so a null result is retried in onDraw.
        isGradient = true;
        setTextColor(Color.WHITE);
        if(getSelectGradient()!=null){
        	getPaint().setShader(getSelectGradient());
        	postInvalidate();
        }
    }
	
}
