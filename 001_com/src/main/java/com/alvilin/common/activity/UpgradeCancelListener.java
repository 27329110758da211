package com.alvilin.common.activity;

import android.view.View;

/**
 * Cancel button of the upgrade dialog. It only closes the dialog, so the upgrade notification
 * stays.
 */
class UpgradeCancelListener implements View.OnClickListener {

	final EntranceActivity activity;

	UpgradeCancelListener(EntranceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mUpgradeDialog.dismiss();
	}
}
