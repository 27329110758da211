/*
 * Routes the download backend's callbacks for an id to the DownloadListener registered under that
 * id in AppBindUtil. Empty ids and ids with no listener are skipped.
 */
package com.alvilin.launcher.appdownload;

import android.os.RemoteException;
import android.util.Log;

import com.alvilin.backend.FileDownloadCallback;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

final class AppDownloadListener extends FileDownloadCallback.FileDownloadCallbackStub {

	/**
	 * A download request is reported to the listener as onSuccess, and the method returns false in
	 * every case.
	 */
	@Override
	public boolean onDownloadRequest(String id, AppItemInfo file)
			throws RemoteException {
		Log.d("AppBindUtil", "onDownloadSuccess: " + id);
		if (StringUtil.isEmpty(id)) {
			return false;
		}

		AppBindUtil.DownloadListener listener = AppBindUtil.downloadListeners.get(id);
		if (listener != null) {
			listener.onSuccess();
		}

		return false;
	}

	@Override
	public void onDownloadError(String id, int errorCode)
			throws RemoteException {
		Log.d("AppBindUtil", "onDownloadFailed id:" + id + "  errorCode:  "
				+ errorCode);
		if (StringUtil.isEmpty(id)) {
			return;
		}

		AppBindUtil.DownloadListener listener = AppBindUtil.downloadListeners.get(id);
		if (listener != null) {
			listener.onFailed();
		}

	}

	@Override
	public void onDownloadProgress(String id, int progress)
			throws RemoteException {
		Log.d("AppBindUtil", "onDownloadProgress id: " + id + "  progress:  "
				+ progress);
		if (StringUtil.isEmpty(id)) {
			return;
		}

		AppBindUtil.DownloadListener listener = AppBindUtil.downloadListeners.get(id);
		if (listener != null) {
			listener.onProgress(progress);
		}

	}

};
