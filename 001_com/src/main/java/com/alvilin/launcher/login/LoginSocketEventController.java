/*
 * Extends the base socket event controller with a "login" event listener, registered and removed
 * alongside the base error listeners, which forwards the login payload to onLoginSuccess for
 * subclasses to handle.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class LoginSocketEventController extends QrCodeSocketEventController {
    private Emitter.Listener socketListener;
    @Override
    public void registerErrorListener() {
        super.registerErrorListener();
        // Created once and kept, so off() later receives the very instance on() registered and can
        // remove it.
        if (socketListener == null) {
            socketListener = new LoginEventAdapter(this);
        }
        Emitter.Listener listener = socketListener;
        Emitter emitter = socket;
        if (emitter != null) {
            emitter.on("login", listener);
        }
    }

    @Override
    public void unregisterErrorListener() {
        super.unregisterErrorListener();
        Emitter.Listener listener = socketListener;
        Emitter emitter = socket;
        // Skips removal when no socket exists or registration never created the listener.
        if (emitter != null && listener != null) {
            emitter.off("login", listener);
        }
    }

    public void onLoginSuccess(JSONObject obj) {
        // Implemented by subclasses.
    }
}
