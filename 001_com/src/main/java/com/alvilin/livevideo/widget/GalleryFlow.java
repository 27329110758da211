/*
 * Gallery that moves each child in 3D through a Camera according to its distance from the
 * gallery's horizontal centre, and draws the selected child on top. Each constructor enables
 * static transformations so that getChildStaticTransformation is asked for every child. That
 * method derives rotationAngle from the offset, clamps it to maxOffset and hands it to
 * applyTransformation, which builds the matrix about the child's centre. centerX is only set in
 * onSizeChanged, so it is 0 before the first size change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.alvilin.livevideo.R;

public class GalleryFlow extends Gallery {

	private Camera camera = new Camera();
	/**
	 * Bound on the magnitude of rotationAngle; it also scales the offset into that angle.
	 */
	private int maxOffset = 50;
	private int centerX;
	private int cameraDistance = 2000;
	
	public GalleryFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true); 
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true); 
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true); 
	}

	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
        super.getChildStaticTransformation(child, t);

        final int childCenter = child.getLeft() + child.getWidth() / 2;
        final int childWidth = child.getWidth();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        if (childCenter == centerX) {
	         applyTransformation(child, t, 0);
	     }else{
		     // The offset is measured in child widths: a child whose centre is half a width left
		     // of centre gets 25, and integer truncation turns small offsets into 0.
		     int rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxOffset);
		    
		     // Clamp to plus or minus maxOffset: an offset of two widths gives 100, which is cut
		     // to 50.
		     if(Math.abs(rotationAngle) > maxOffset){
		    	 if(rotationAngle < 0){
		    		 rotationAngle = -maxOffset;
		    	 }else{
		    		 rotationAngle = maxOffset;
		    	 }
		     }
		
		     applyTransformation(child, t, rotationAngle);
	     }
        
        // Returning true makes the framework apply t to this child.
        return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centre of the area inside the paddings, in the same parent coordinates as childCenter.
        centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
	}
	
	// 选中项最后绘制，位于其后的子项倒序绘制
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {  
        // Example with 5 children and selectedIndex 1: i 0,1,2,3,4 maps to 0,4,3,2,1. Children
        // after the selection are drawn from the far end back, and the selection is drawn last. A
        // negative selectedIndex leaves the order unchanged.
        int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();  
        if (selectedIndex >= 0) {
            if (i == childCount - 1) {
                i = selectedIndex;
            } else if (i >= selectedIndex) {
                i = childCount - 1 - (i - selectedIndex);
            }
        }
        return i;  
    }    

	private void applyTransformation(View child, Transformation t,
			int rotationAngle) {
		// save and restore bracket the translate, so the shared Camera starts from the same state
		// for every child.
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int height = child.getLayoutParams().height;
		final int width = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);
		// Every child needs a view with id bright; it is shown on offset children and hidden on
		// the centred one.
		View bright = child.findViewById(R.id.bright);
		
		
		if(rotation != 0){
			

			// At the clamp of 50, transX is 37.5 + 160 = 197.5 with y -25 and z 100; at -50 it is
			// 37.5 - 160 = -122.5. Only at the clamp does the sign matter.
			float transX = rotation * 0.75f;
			if(Math.abs(rotationAngle) >= maxOffset){
				transX = transX + 3.2f * rotationAngle;
			}
			

			camera.translate(transX, -rotation * 0.5f, rotation * 2f);
			bright.setVisibility(View.VISIBLE);
		}else {
			bright.setVisibility(View.INVISIBLE);
		}
		camera.getMatrix(imageMatrix);            
		// The pre-translation and post-translation move the origin to the child's centre as given
		// by its layout params, so the camera effect acts about the middle.
		imageMatrix.preTranslate(-(width/2), -(height/2));  
		imageMatrix.postTranslate((width/2), (height/2));
		camera.restore();
  }
	
}
