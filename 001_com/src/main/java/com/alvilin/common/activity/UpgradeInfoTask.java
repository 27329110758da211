package com.alvilin.common.activity;

/**
 * Shows the upgrade on the UI thread: the full-screen dialog with its picture, or the plain
 * dialog. Nothing is shown once the screen is destroyed.
 */
class UpgradeInfoTask implements Runnable {

	final EntranceActivity activity;
	private final boolean isFullScreen;
	private final String versionName;
	private final String picPath;
	private final boolean isForce;
	private final String readme;

	UpgradeInfoTask(EntranceActivity activity, boolean isFullScreen, String versionName,
			String picPath, boolean isForce, String readme) {
		this.activity = activity;
		this.isFullScreen = isFullScreen;
		this.versionName = versionName;
		this.picPath = picPath;
		this.isForce = isForce;
		this.readme = readme;
	}

	@Override
	public void run() {
		if (activity.mActivityDestroyFlag) {
			return;
		}
		if (isFullScreen) {
			activity.showFullScreenUpgradeDialog(versionName, readme, isForce, picPath);
		} else {
			activity.showUpgradeDialog(versionName, readme);
		}
	}
}
