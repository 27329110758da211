/*
 * Socket listener for the login event: when arguments are present, it passes the first one, cast
 * to JSONObject, to the session's onLoginSuccess.
 */
package com.alvilin.launcher.metro;

import org.json.JSONObject;

final class LoginCallback implements io.socket.emitter.Emitter.Listener {
    final LoginSession session;

    LoginCallback(LoginSession session) {
        this.session = session;
    }

    @Override
    public final void call(Object... args) {
        if (!QrSocketController.isEmptyArgs(args)) {
            session.onLoginSuccess((JSONObject) args[0]);
        }
    }

}
