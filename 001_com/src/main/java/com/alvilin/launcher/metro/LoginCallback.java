package com.alvilin.launcher.metro;

import org.json.JSONObject;

final class LoginCallback implements com.a.a.a.a_2.a_3 {
    final LoginSession session;

    LoginCallback(LoginSession session) {
        this.session = session;
    }

    @Override
    public final void a(Object... args) {
        // Empty payloads are ignored; otherwise the first argument must be a JSONObject or the
        // cast throws.
        if (!QrSocketController.isEmptyArgs(args)) {
            session.onLoginSuccess((JSONObject) args[0]);
        }
    }

}
