/*
 * Circular ease-in-out over two quarter circles: from b to b + c/2 in the first half of d, then on
 * to b + c.
 */
package com.alvilin.common.anim.interpolator;

public class CircEaseInOut extends BaseEasingMethod {
	public CircEaseInOut( float duration ) {
		super( duration );
	}
	
	@Override
	public Float calculate(float time, float b, float c, float d) {
		float t = time / ( d / 2 );
		
		if ( t < 1 ) return -c / 2 * ( (float) Math.sqrt( 1 - t * t ) - 1 ) + b;
		// t -= 2 maps the second half onto [-1, 0).
		return c / 2 * ( (float)Math.sqrt( 1 -  (t -= 2) * t ) + 1 ) + b;
	}
}
