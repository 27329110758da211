/*
 * Bridges the socket's "login" event to LoginSocketEventController.onLoginSuccess, casting the
 * first argument to a JSONObject and skipping calls the controller judges to have empty arguments.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class LoginEventAdapter implements Emitter.Listener {
    final LoginSocketEventController controller;

    LoginEventAdapter(LoginSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        if (controller.isEmptyArgs(args)) {
            return;
        }
        controller.onLoginSuccess((JSONObject) args[0]);
    }
}
