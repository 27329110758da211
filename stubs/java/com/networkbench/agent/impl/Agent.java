// Stands in for the APM SDK's agent (not in the tree): the device information that each harvest
// batch carries.
package com.networkbench.agent.impl;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public final class Agent {
    private static final Agent INSTANCE = new Agent();

    public static Agent getInstance() {
        return INSTANCE;
    }

    /** [manufacturer, model, Android release, SDK level]. */
    public JsonElement getDeviceInfo() {
        JsonArray device = new JsonArray();
        device.add(Build.MANUFACTURER);
        device.add(Build.MODEL);
        device.add(Build.VERSION.RELEASE);
        device.add(Build.VERSION.SDK_INT);
        return device;
    }
}
