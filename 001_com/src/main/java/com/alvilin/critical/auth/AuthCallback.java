/*
 * Reports an authorization attempt's result: success, or an integer error code.
 */
package com.alvilin.critical.auth;

public interface AuthCallback {
    public abstract void onSuccess();
    public abstract void onError(int errorCode);
}
