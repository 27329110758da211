package support.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to and from org.json objects.
 */
public class JsonHelper {

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toJsonString(JSONObject json) {
        return json == null ? null : json.toString();
    }
}
