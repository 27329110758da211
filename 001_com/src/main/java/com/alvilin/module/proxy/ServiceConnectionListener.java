/*
 * Callbacks reporting that a bound host service has connected or disconnected.
 */
package com.alvilin.module.proxy;

public interface ServiceConnectionListener {

    void onServiceConnected();

    void onServiceDisconnected();

}
