/*
 * Writes the first-sign-in flag to a private preferences file off the caller's thread; the write
 * runs only after start() is called, and any failure is printed.
 */
package com.alvilin.launcher.appdownload;

import android.content.Context;

final class FirstSignSaveThread extends Thread {
	final boolean signedIn;
	final Context context;

	FirstSignSaveThread(Context context, boolean signedIn) {
		this.context = context;
		this.signedIn = signedIn;
	}

	@Override
	public void run() {
		try {
			context.getSharedPreferences("first_sign_app_pref",
					Context.MODE_PRIVATE).edit()
					.putBoolean("key_first_sign_in", signedIn).apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
