package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import org.json.JSONObject;

public class LoginSocketEventController extends QrCodeSocketEventController {
    private a_2.a_3 socketListener;
    @Override
    public void registerErrorListener() {
        super.registerErrorListener();
        // Created once and reused, so unregisterErrorListener passes the same instance for
        // "login".
        if (socketListener == null) {
            socketListener = new LoginEventAdapter(this);
        }
        a_2.a_3 listener = socketListener;
        a_2 emitter = socket;
        if (emitter != null) {
            emitter.b("login", listener);
        }
    }

    @Override
    public void unregisterErrorListener() {
        super.unregisterErrorListener();
        a_2.a_3 listener = socketListener;
        a_2 emitter = socket;
        // Skipped when there is no socket or registration never created the adapter.
        if (emitter != null && listener != null) {
            emitter.a("login", listener);
        }
    }

    public void onLoginSuccess(JSONObject obj) {
        // Implemented by subclasses.
    }
}
