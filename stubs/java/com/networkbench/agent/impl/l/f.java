// Stands in for the APM SDK's Gson instrumentation (shrunk name f), which the SDK's build step put
// in place of `gson.fromJson(...)` and `gson.toJson(...)`. It only does the work.
package com.networkbench.agent.impl.l;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class f {

    public static <T> T a(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T a(Gson gson, String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T a(Gson gson, JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T a(Gson gson, JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String a(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
