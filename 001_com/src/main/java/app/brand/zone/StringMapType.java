/*
 * Gson type token for Map<String, String>; the parser argument is ignored.
 */
package app.brand.zone;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapType extends TypeToken<Map<String, String>> {
    StringMapType(PluginConfigParser parser) {
    }
}
