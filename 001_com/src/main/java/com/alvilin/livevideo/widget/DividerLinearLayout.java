/*
 * Linear layout that paints a divider drawable at the leading edge of each visible child and,
 * optionally, at the trailing edge of the last child. For vertical orientation the divider spans
 * the padded width; for horizontal orientation it spans the padded height. The constructor reads
 * the drawable, the two thickness values and the two flags. onDraw walks the children and passes
 * each edge to a helper, which resets the drawable's bounds before every draw.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.livevideo.R;

public class DividerLinearLayout extends ScaleLayoutParamsLinearLayout {

	
    private Drawable divider; // Drawable to divide the list items
    private int dividerHeight; // Height of the divider
    private int dividerWidth; // width of the divider
    private boolean showFirstDivider; // flag for first divider
    private boolean showLastDivider; // flag for the last divider
    
	public DividerLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		// Attributes are read by index, so entries 0 to 4 of the styleable are taken as drawable,
		// height, width, first flag and last flag; both sizes are plain integers used as pixels,
		// with a default of 1.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
        divider = a.getDrawable(0);
        dividerHeight = a.getInt(1, 1);
        dividerWidth = a.getInt(2, 1);
        showFirstDivider = a.getBoolean(3, true);
        showLastDivider = a.getBoolean(4, true);
        // ViewGroups skip onDraw unless this flag is cleared, and without it no divider would
        // appear.
        setWillNotDraw(false);
        a.recycle();
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        if (divider == null) {
	        return;
	    }

        if (this.getOrientation() == LinearLayout.VERTICAL) {        	
        	final int count = getChildCount();
        	LayoutParams lp = null;
        	for(int i = 0 ; i < count ; i++){
        		View child = getChildAt(i);
        		if(child != null && child.getVisibility() == VISIBLE){
        			lp = (LayoutParams) child.getLayoutParams();
        			// The divider starts at the outer edge of the child's top margin and extends
        			// dividerHeight pixels downward from there.
        			final int top = child.getTop() - lp.topMargin;
        			// Only index 0 is tested, so when the first child is gone the next visible
        			// child still gets its leading divider.
        			if(i == 0 && !showFirstDivider){
        				continue;
        			}else{
        				drawHorizontalDivider(canvas, top);
        			}
        		}
        		
        		// The trailing divider ends flush with the outer edge of the bottom margin: for a
        		// bottom of 200, a margin of 10 and a height of 2, it spans 208 to 210.
        		if(count-1 == i && showLastDivider && lp != null){
        			drawHorizontalDivider(canvas, child.getBottom() + lp.bottomMargin - dividerHeight);
        		}
        	}
        	
        }else{
        	
        	final int count = getChildCount();
        	LayoutParams lp = null;
        	for(int i = 0 ; i < count ; i++){
        		View child = getChildAt(i);
        		if(child != null && child.getVisibility() == VISIBLE){
        			lp = (LayoutParams) child.getLayoutParams();
        			final int left = child.getLeft() - lp.leftMargin;
        			if(i == 0 && !showFirstDivider){
        				continue;
        			}else{
        				drawVerticalDivider(canvas, left);
        			}
        		}
        		
        		// The same rule applies along x: for a right edge of 300, a margin of 0 and a
        		// width of 2, the divider covers 298 to 300.
        		if(count-1 == i && showLastDivider && lp != null){
        			drawVerticalDivider(canvas, child.getRight() + lp.rightMargin - dividerWidth);
        		}
        	}
        	
        }
    }

    /**
     * top is the upper edge; the divider keeps clear of the left and right padding.
     */
    private void drawHorizontalDivider(Canvas canvas,  int top) {
        divider.setBounds(getPaddingLeft(), top, getWidth() - getPaddingRight(),
        		top + dividerHeight);
        divider.draw(canvas);
    }
    
    /**
     * left is the leading edge; the divider keeps clear of the top and bottom padding.
     */
    private void drawVerticalDivider(Canvas canvas, int left) {
        divider.setBounds(left, getPaddingTop(), left + dividerWidth, 
        		getHeight() - getPaddingBottom());
        divider.draw(canvas);
    }
}
