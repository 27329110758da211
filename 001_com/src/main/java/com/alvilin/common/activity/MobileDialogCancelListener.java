/*
 * Click handler for the mobile-data dialog's OK button that closes the dialog and then runs the
 * activity's cancel hook.
 */
package com.alvilin.common.activity;

import android.view.View;

class MobileDialogCancelListener implements View.OnClickListener {

	final AlvilinActivity activity;
	
	MobileDialogCancelListener(AlvilinActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.mMobileDialog.dismiss();
		activity.onMobileNetworkNoticeCancel();
	}
	
}
