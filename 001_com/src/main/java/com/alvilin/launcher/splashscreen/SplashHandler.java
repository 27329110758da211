package com.alvilin.launcher.splashscreen;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the splash steps on the handler's thread. Codes 1–5 are sent by SplashWorker and by this
 * handler itself.
 */
class SplashHandler extends Handler {
	final SplashWorker worker;
	SplashHandler(SplashWorker worker) {
		this.worker = worker;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// show splash
			worker.showSplashImage();
			break;
		case 2:// request jump to home after show splash done
			worker.ready = true;
			worker.tryJumpToMain();
			break;
		case 3:// finish the splash activity
			worker.view.finishActivity();
			break;
		case 4:// try to jump to main 5s after the splash was shown
			worker.tryJumpToMain();
			break;
		case 5:// jump to main 7s after resume
			if (!worker.mainJumped) {
				worker.mainJumped = true;
				worker.view.jumpToMain();
				// Finishes 5 s after the jump, the same delay tryJumpToMain uses.
				worker.handler.sendEmptyMessageDelayed(3, 5000);
			}
			break;
		}
	}
}
