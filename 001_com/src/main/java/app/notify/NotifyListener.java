/*
 * Callback pair reporting a notification's success object or error code, keyed by an integer what.
 */
package app.notify;

public interface NotifyListener {
	public void onNotifySuccess(int what, Object obj);

	public void onNotifyError(int what, int errorCode);
}
