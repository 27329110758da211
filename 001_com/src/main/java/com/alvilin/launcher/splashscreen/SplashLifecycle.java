/*
 * Declares no members; SplashWorker implements it only as a type.
 */
package com.alvilin.launcher.splashscreen;

public interface SplashLifecycle {
}
