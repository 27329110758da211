/*
 * Turns a JSON script into a JSON result; routing treats a null result as a miss and moves on.
 */
package com.alvilin.urlparser;

import org.json.JSONObject;

public interface IParser {
    public JSONObject parse(JSONObject params);
}
