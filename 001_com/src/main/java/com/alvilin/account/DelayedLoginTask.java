/*
 * When run, calls VideoAccountCenter.loginAccount with entry -1; LoginExpireListener posts it.
 */
package com.alvilin.account;

class DelayedLoginTask implements Runnable {

    DelayedLoginTask(LoginExpireListener listener) {
    }

    public void run() {
        VideoAccountCenter.loginAccount(-1);
    }
}
