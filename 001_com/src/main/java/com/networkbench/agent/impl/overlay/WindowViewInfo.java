/*
 * Records a window's view and layout parameters, together with the view's on-screen position.
 */
package com.networkbench.agent.impl.overlay;

import android.view.View;
import android.view.WindowManager;

public final class WindowViewInfo {
	private final View view;
	private final int y;
	private final int x;

	private final WindowManager.LayoutParams layoutParams;

	public WindowViewInfo(View view,
                          WindowManager.LayoutParams layoutParams) {
		super();
		this.view = view;
		// Position is read once, at construction, so it is not updated when the window moves
		// later; location[0] is x and location[1] is y.
		int[] location = new int[2];
		this.view.getLocationOnScreen(location);
		this.x = location[0];
		this.y = location[1];
		this.layoutParams = layoutParams;
	}

	public final View getView() {
		return view;
	}

	public final int getY() {
		return y;
	}

	public final int getX() {
		return x;
	}

	public final WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}
}
