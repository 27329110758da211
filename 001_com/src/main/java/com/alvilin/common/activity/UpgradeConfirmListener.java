/*
 * Confirm-button handler for EntranceActivity's upgrade dialog. It starts the user upgrade when
 * UpgradeManager exists, dismisses the dialog and clears the sticky upgrade notification, and
 * failures are printed.
 */
package com.alvilin.common.activity;

import android.view.View;

import app.upgrade.UpgradeManager;

class UpgradeConfirmListener implements View.OnClickListener {

	final EntranceActivity activity;
	
	UpgradeConfirmListener(EntranceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			UpgradeManager upgradeManager = UpgradeManager.getInstance(activity);
			if(null != upgradeManager) {
				upgradeManager.startUpgradeByUser();
			}
			this.activity.mUpgradeDialog.dismiss();
			activity.clearUpgradeNotify();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
