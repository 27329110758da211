/*
 * Shows or hides a "new" badge according to the boolean "state" carried by a chase-drama
 * notification. The view subscribes to that notification when attached to a window and on each
 * setData, and unsubscribes on detach. It keeps the last state in a static flag that every
 * instance reads.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.notification.NotificationListener;
import com.alvilin.base.util.Logger;
import com.alvilin.launcher.model.CombData;
import com.alvilin.livevideo.R;

public class PlayHistoryView extends CombDataView implements NotificationListener {

	/**
	 * Static, so one received state is shared by all instances, and a newly bound view shows the
	 * last known state.
	 */
	private static boolean newState = false;
	private ImageView newIcon;

	public PlayHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayHistoryView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Must run before setData or onReceived, since updateIconVisibility dereferences newIcon.
		newIcon = (ImageView) findViewById(R.id.icon_new);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		NotificationDispatcher.addListener("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationDispatcher.removeListener("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
	}

	@Override
	public final void setData(final CombData data) {
		super.setData(data);
		
		updateIconVisibility();
		
		NotificationDispatcher.addListener("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
	}

	@Override
	public final void onReceived(String action, Bundle data) {
		// A missing bundle reads as state false, which hides the badge.
		if (data == null) {
			data = new Bundle();
		}

		boolean state = data.getBoolean("state", false);

		Logger.log("PlayHistoryView", "&&&&&&&&&&& onNotify: " + action + "  " + state);

		// Redraws only when the received state differs from the shared flag.
		if (state != newState) {
			newState = state;
			updateIconVisibility();
		}
	}

	private void updateIconVisibility() {
		if (newState) {
			newIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's layout space, so neighbouring views do not shift.
			newIcon.setVisibility(View.INVISIBLE);
		}
	}

}
