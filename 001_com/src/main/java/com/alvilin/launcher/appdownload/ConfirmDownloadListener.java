/*
 * Confirm button of the mobile-network dialog: it closes the dialog and passes each queued id, in
 * request order, to downloader.lastIndexOf.
 */
package com.alvilin.launcher.appdownload;

import android.view.View;

import com.alvilin.base.util.LogUtil;

final class ConfirmDownloadListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AppBindUtil.mobileDialog.dismiss();
		LogUtil.d("AppBindUtil", "onMobileNetworkConfirmed start download");
		try {
			for (String id : AppBindUtil.pendingDownloads) {
				AppBindUtil.downloader.lastIndexOf(id);
			}
			// Reached only when no call throws; otherwise the remaining ids stay queued.
			AppBindUtil.pendingDownloads.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
