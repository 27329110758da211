package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import org.json.JSONObject;

class LoginEventAdapter implements a_2.a_3 {
    final LoginSocketEventController controller;

    LoginEventAdapter(LoginSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void a(Object... args) {
        // Empty arguments are ignored. Otherwise the first one must be a JSONObject, or the cast
        // throws.
        if (controller.isEmptyArgs(args)) {
            return;
        }
        controller.onLoginSuccess((JSONObject) args[0]);
    }
}
