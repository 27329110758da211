/*
 * Stands in for the APM agent's web-view progress hook, which its build-time instrumentation puts
 * into WebChromeClient.onProgressChanged: here a progress report is only logged.
 */
package web.progress.track;

import android.util.Log;
import android.webkit.WebView;

public final class WebProgressTracker {
    private static final WebProgressTracker INSTANCE = new WebProgressTracker();

    public static WebProgressTracker getInstance() {
        return INSTANCE;
    }

    public void trackProgress(WebView view, int progress) {
        Log.v("WebProgressTracker", view.getUrl() + " " + progress + "%");
    }
}
