/*
 * Callbacks through which page load start, finish and errors are reported.
 */
package com.alvilin.launcher.webview;

public interface WebLoadListener {

    void onLoadStart();

    void onLoadFinish(String url, boolean isError);

    void onError(String url);
}
