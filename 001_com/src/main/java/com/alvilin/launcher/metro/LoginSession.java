/*
 * Adds a "login" socket event to the QR socket listeners and forwards it to onLoginSuccess, which
 * does nothing here and is overridden by subclasses.
 */
package com.alvilin.launcher.metro;

import org.json.JSONObject;

public class LoginSession extends QrSocketController {

    private io.socket.emitter.Emitter.Listener callback;

    public void onLoginSuccess(JSONObject result) {
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        if (callback == null) {
            callback = new LoginCallback(this);
        }
        addListener("login", callback);
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        removeListener("login", callback);
    }
}
