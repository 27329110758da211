// Stands in for the APM SDK's JSONObject instrumentation (shrunk name l), which the SDK's build
// step put in place of `new JSONObject(String)` and `JSONObject.toString()`. It only does the work.
package com.networkbench.agent.impl.l;

import org.json.JSONException;
import org.json.JSONObject;

public class l {

    public static JSONObject a(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String a(JSONObject object) {
        return object.toString();
    }
}
