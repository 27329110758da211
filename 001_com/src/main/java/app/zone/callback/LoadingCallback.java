/*
 * Receives requests to show a loading hint or an empty state.
 */
package app.zone.callback;

public interface LoadingCallback {
    public void showLoading(int type, String hint);
    public void showEmpty(int type);
}
