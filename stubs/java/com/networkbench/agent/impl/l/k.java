// Stands in for the APM SDK's JSONArray instrumentation (shrunk name k), which the SDK's build
// step put in place of `new JSONArray(String)` and `JSONArray.toString()`. It only does the work.
package com.networkbench.agent.impl.l;

import org.json.JSONArray;
import org.json.JSONException;

public class k {

    public static JSONArray a(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String a(JSONArray array) {
        return array.toString();
    }
}
