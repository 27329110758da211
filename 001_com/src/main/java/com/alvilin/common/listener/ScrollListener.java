package com.alvilin.common.listener;

/**
 * Receives scroll position changes and the end of a scroll.
 */
public interface ScrollListener {
	
	/**
	 * scroll position changed
	 * @param l new scroll x position 
	 * @param t new scroll y position
	 * @param oldl old scroll x position
	 * @param oldt old scroll y position
	 */
	public abstract void onScrollChanged(int l, int t, int oldl, int oldt);
	
	public abstract void onScrollStop();
}
