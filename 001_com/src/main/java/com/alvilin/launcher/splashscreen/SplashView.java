/*
 * Screen-side calls made by SplashWorker and its handler: image view, navigation, finishing and
 * statistics.
 */
package com.alvilin.launcher.splashscreen;

import android.widget.ImageView;

public interface SplashView {
	ImageView getImageView();

	void jumpToMain();

	void finishActivity();

	void statistic(String key, String value);
}
