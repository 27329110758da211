/*
 * Dismiss button of the mobile-network dialog: it closes the shared dialog and drops every queued
 * id.
 */
package com.alvilin.launcher.appdownload;

import android.view.View;

import com.alvilin.base.util.LogUtil;

final class CancelDownloadListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AppBindUtil.mobileDialog.dismiss();
		LogUtil.d("AppBindUtil", "onMobileNetworkCancel download");
		AppBindUtil.pendingDownloads.clear();
	}
}
