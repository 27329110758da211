package com.alvilin.launcher.appdownload;

/**
 * Declares no methods. The preload thread casts its callback to SplashController.
 */
public interface SplashCallback {
}
