/*
 * Receives the pause and resume calls that LoadStrategy passes on.
 */
package com.alvilin.launcher.newui.strategy;

public interface LoadImageListener {

    void onLoadImagePause();
    void onLoadImageResume();
}
